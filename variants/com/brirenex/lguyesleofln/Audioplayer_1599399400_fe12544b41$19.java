package com.brirenex.lguyesleofln;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a toast; the 1 passed to makeText equals Toast.LENGTH_LONG.
 */
final class ShowTrackErrorTask
    implements Runnable
{
    final Audioplayer_1599399400_fe12544b41 this$0;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    ShowTrackErrorTask(Audioplayer_1599399400_fe12544b41 audioplayer_1599399400_fe12544b41)
    {
        this$0 = audioplayer_1599399400_fe12544b41;
    }
}
