/*
 * A Runnable that takes down dialog 3 on the activity and then reports, in a long toast, that
 * track info could not be obtained.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596632078_ebadef004f$19 implements Runnable
{
    final Audioplayer_1596632078_ebadef004f activity;
    
    Audioplayer_1596632078_ebadef004f$19(final Audioplayer_1596632078_ebadef004f activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
