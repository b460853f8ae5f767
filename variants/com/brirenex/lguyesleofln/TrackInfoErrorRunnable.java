package com.brirenex.lguyesleofln;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast. The owner serves as the toast's Context.
 */
final class TrackInfoErrorRunnable implements Runnable {

    private final Audioplayer owner;

    TrackInfoErrorRunnable(Audioplayer aOwner) {
        owner = aOwner;
    }

    @Override
    public final void run() {
        // Just remove the progress dialog anyway and warn the user
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
