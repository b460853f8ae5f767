/*
 * Closes dialog 3 on the outer activity and shows a long toast from a string resource, leaving
 * every track field unchanged.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596551382_166e2ee57c$19
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // Dialog 3 is dismissed before the message shows.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1596551382_166e2ee57c$19(Audioplayer_1596551382_166e2ee57c audioplayer)
    {
        outer = audioplayer;
    }

    final Audioplayer_1596551382_166e2ee57c outer;
}
