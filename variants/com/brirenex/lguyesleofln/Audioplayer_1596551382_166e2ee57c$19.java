package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596551382_166e2ee57c$19
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // 1 is Toast.LENGTH_LONG. Dialog 3 is dismissed before the message shows.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1596551382_166e2ee57c$19(Audioplayer_1596551382_166e2ee57c audioplayer)
    {
        outer = audioplayer;
    }

    final Audioplayer_1596551382_166e2ee57c outer;
}
