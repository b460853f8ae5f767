/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, ending a
 * track-info request that produced nothing.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_PlayerActivity$19 implements Runnable {
    Audioplayer_PlayerActivity$19(Audioplayer_PlayerActivity activity) {
        this.activity = activity;
    }

    private final Audioplayer_PlayerActivity activity;

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
