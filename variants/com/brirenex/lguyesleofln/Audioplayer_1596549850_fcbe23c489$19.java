package com.brirenex.lguyesleofln;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
final class ToastRunnable implements Runnable
{
    final Audioplayer_1596549850_fcbe23c489 activity;
    
    ToastRunnable(final Audioplayer_1596549850_fcbe23c489 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
