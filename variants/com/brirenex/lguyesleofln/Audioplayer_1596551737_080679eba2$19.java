/*
 * Closes the activity's dialog 3 and shows a long toast saying that track info could not be
 * fetched; because it touches the UI, it must run on the main thread.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596551737_080679eba2$19 implements Runnable {

    final Audioplayer_1596551737_080679eba2 activity;

    Audioplayer_1596551737_080679eba2$19(Audioplayer_1596551737_080679eba2 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity,
                                R.string.unable_to_get_track_info,
                                Toast.LENGTH_LONG).show();
    }

}
