/*
 * Removes dialog 3 from the given activity, then shows the unable_to_get_track_info string as a
 * long toast whenever this Runnable runs.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
    final Audioplayer_1596551686_6ba09d8c33 activity;

    ToastErrorRunnable(Audioplayer_1596551686_6ba09d8c33 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
