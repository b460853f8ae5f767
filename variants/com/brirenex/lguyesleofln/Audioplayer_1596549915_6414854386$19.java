/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * player as the toast's context.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class TrackInfoErrorRunnable
        implements Runnable {

    private final Audioplayer_1596549915_6414854386 player;

    TrackInfoErrorRunnable(Audioplayer_1596549915_6414854386 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);

        Toast.makeText(
                player,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
