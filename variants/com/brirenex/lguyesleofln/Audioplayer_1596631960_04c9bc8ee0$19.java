/*
 * Runnable that removes dialog 3 from the held activity and then shows a long toast saying the
 * track info could not be obtained.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596631960_04c9bc8ee0$19 implements Runnable {
    
    /**
     * The activity whose dialog is removed and which serves as the toast's context.
     */
    final Audioplayer_1596631960_04c9bc8ee0 activity;
    
    Audioplayer_1596631960_04c9bc8ee0$19(final Audioplayer_1596631960_04c9bc8ee0 audioplayer)
    {
        activity = audioplayer;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // Dialog 3 is removed first, and no info dialog follows.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
