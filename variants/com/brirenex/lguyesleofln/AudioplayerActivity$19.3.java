/*
 * Runnable that dismisses the activity's managed dialog 3 and shows a long toast reporting that
 * track info could not be fetched.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
    final AudioplayerActivity activity;

    AudioplayerActivity$19(final AudioplayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Must run on the UI thread, since it touches a dialog and shows a toast.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
