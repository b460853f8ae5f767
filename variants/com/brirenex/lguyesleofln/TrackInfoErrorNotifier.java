/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info text. Unlike the other
 * track-info delegates, it neither ends the track-info request nor touches the metadata fields.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

/**
 * Delegate for track information ERROR notification.
 */
final class TrackInfoErrorNotifier implements Runnable {

    final Audioplayer_1596630244_e8008c70e3 audioPlayer;

    TrackInfoErrorNotifier(Audioplayer_1596630244_e8008c70e3 parent)
    {
        this.audioPlayer = parent;
    }

    @Override
    public final void run()
    {
        audioPlayer.removeDialog(3);
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
