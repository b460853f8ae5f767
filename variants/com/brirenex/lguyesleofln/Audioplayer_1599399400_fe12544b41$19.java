/*
 * Runnable that closes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a toast.
 */
final class ShowTrackErrorTask
    implements Runnable
{
    final Audioplayer_1599399400_fe12544b41 activity;

    @Override
    public final void run()
    {
        // Unlike ShowTrackDialogTask, no info fields are written and dialog 2 is not opened.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    ShowTrackErrorTask(Audioplayer_1599399400_fe12544b41 audioplayer_1599399400_fe12544b41)
    {
        this.activity = audioplayer_1599399400_fe12544b41;
    }
}
