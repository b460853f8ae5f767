package com.brirenex.lguyesleofln;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports that track info could not be fetched.
 */
final class Audioplayer_1596630090_dcc74031bc$19
        implements Runnable {
    final Audioplayer_1596630090_dcc74031bc this$0;

    Audioplayer_1596630090_dcc74031bc$19(Audioplayer_1596630090_dcc74031bc paramAudioPlayer) {
        this$0 = paramAudioPlayer;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);

        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1)
                .show();
    }
}
