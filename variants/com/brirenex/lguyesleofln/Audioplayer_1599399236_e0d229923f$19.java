/*
 * Closes dialog 3 on the held activity, then shows the unable_to_get_track_info string as a long
 * toast.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1599399236_e0d229923f$19 implements Runnable {
    /**
     * The activity also serves as the Context the toast is made with.
     */
    final Audioplayer_1599399236_e0d229923f activity;
    
    Audioplayer_1599399236_e0d229923f$19(final Audioplayer_1599399236_e0d229923f activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is removed before the message is shown.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
