package com.brirenex.lguyesleofln;

import android.widget.Toast;

/**
 * Failure path: closes dialog 3 and reports that track info could not be read.
 */
final class Audioplayer_1596631633_ce2199b234$19
    implements Runnable
{

    final Audioplayer_1596631633_ce2199b234 this$0;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1596631633_ce2199b234$19(Audioplayer_1596631633_ce2199b234 audioplayer_1596631633_ce2199b234)
    {
        this$0 = audioplayer_1596631633_ce2199b234;
    }
}
