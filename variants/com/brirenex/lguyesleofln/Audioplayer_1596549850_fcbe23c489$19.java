package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class ToastRunnable implements Runnable
{
    final Audioplayer_1596549850_fcbe23c489 this$0;
    
    ToastRunnable(final Audioplayer_1596549850_fcbe23c489 this$0) {
        this.this$0 = this$0;
    }
    
    /**
     * Closes dialog 3 and tells the user the track info could not be fetched.
     */
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
