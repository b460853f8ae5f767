package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1599399078_a3d65f3c0a$19
    implements Runnable
{

    final Audioplayer_1599399078_a3d65f3c0a this$0;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // The 1 is Toast.LENGTH_LONG. This path removes dialog 3 and does not open dialog 2.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1599399078_a3d65f3c0a$19(Audioplayer_1599399078_a3d65f3c0a audioplayer)
    {
        this$0 = audioplayer;
    }
}
