package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1599399236_e0d229923f$19 implements Runnable {
    final Audioplayer_1599399236_e0d229923f this$0;
    
    Audioplayer_1599399236_e0d229923f$19(final Audioplayer_1599399236_e0d229923f this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG. Dialog 3 is removed before the message is shown.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
