/*
 * Removes dialog 3 and shows a long toast saying that track info could not be obtained, using the
 * activity as the context for the toast.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596631633_ce2199b234$19
    implements Runnable
{

    final Audioplayer_1596631633_ce2199b234 activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1596631633_ce2199b234$19(Audioplayer_1596631633_ce2199b234 audioplayer_1596631633_ce2199b234)
    {
        this.activity = audioplayer_1596631633_ce2199b234;
    }
}
