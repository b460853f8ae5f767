/*
 * Closes the progress dialog and shows the unable_to_get_track_info string as a long toast on the
 * owner activity.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class ToastRunnable implements Runnable {

    ToastRunnable(Audioplayer_1596550436_e07e89a0fe owner) {
        mOwner = owner;
    }

    @Override
    public final void run() {
        // Dialog 3 is the progress dialog.
        mOwner.removeDialog(3);
        Toast.makeText(mOwner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1596550436_e07e89a0fe mOwner;
}
