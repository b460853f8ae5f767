/*
 * When run, removes dialog 3 from the owner and shows a long toast reporting that track info could
 * not be got.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596550379_7fe07fdf30$19
    implements Runnable
{

    Audioplayer_1596550379_7fe07fdf30$19(Audioplayer_1596550379_7fe07fdf30 audioplayer)
    {
        owner = audioplayer;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        // Dialog 3 is closed first.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    /**
     * The owner also serves as the Context the toast needs.
     */
    final Audioplayer_1596550379_7fe07fdf30 owner;
}
