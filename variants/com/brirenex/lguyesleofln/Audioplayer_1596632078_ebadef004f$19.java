package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596632078_ebadef004f$19 implements Runnable
{
    final Audioplayer_1596632078_ebadef004f this$0;
    
    Audioplayer_1596632078_ebadef004f$19(final Audioplayer_1596632078_ebadef004f this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
