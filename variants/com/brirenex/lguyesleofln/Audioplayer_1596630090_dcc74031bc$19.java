/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, so the user
 * learns the track info could not be fetched.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596630090_dcc74031bc$19
        implements Runnable {
    final Audioplayer_1596630090_dcc74031bc activity;

    Audioplayer_1596630090_dcc74031bc$19(Audioplayer_1596630090_dcc74031bc activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}
