/*
 * Closes dialog 3, the same one the track info listener closes, and shows a long toast saying
 * track info could not be obtained.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596549730_c9ee32a2bf$19 implements Runnable {
    final Audioplayer_1596549730_c9ee32a2bf activity;

    Audioplayer_1596549730_c9ee32a2bf$19(Audioplayer_1596549730_c9ee32a2bf activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
