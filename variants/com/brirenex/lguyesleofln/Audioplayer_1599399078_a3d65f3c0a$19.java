/*
 * Runnable tied only to the activity, with no AudioItem, that tells the user through a long toast
 * that track info could not be fetched.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1599399078_a3d65f3c0a$19
    implements Runnable
{

    final Audioplayer_1599399078_a3d65f3c0a activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // This path removes dialog 3 and does not open dialog 2.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1599399078_a3d65f3c0a$19(Audioplayer_1599399078_a3d65f3c0a audioplayer)
    {
        this.activity = audioplayer;
    }
}
