/*
 * Runnable that holds only an activity reference. When run, it drops dialog 3 first and then shows
 * the unable_to_get_track_info string as a long toast.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

/**
 * Failure path: removes dialog 3 and shows a toast, with no info dialog.
 */
final class AudioplayerActivity$19 implements Runnable
{
    final AudioplayerActivity activity;
    
    AudioplayerActivity$19(final AudioplayerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
