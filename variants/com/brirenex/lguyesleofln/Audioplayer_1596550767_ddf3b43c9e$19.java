/*
 * Removes dialog 3 and shows a long toast saying that the track info could not be fetched.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596550767_ddf3b43c9e$19 implements Runnable {
    final Audioplayer_1596550767_ddf3b43c9e activity;

    Audioplayer_1596550767_ddf3b43c9e$19(final Audioplayer_1596550767_ddf3b43c9e activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
