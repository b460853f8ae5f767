/*
 * Runs on the activity when track info cannot be obtained: removes dialog 3 and shows the
 * unable_to_get_track_info message as a long toast.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596550657_14a8e48763$19 implements Runnable
{
    final Audioplayer_1596550657_14a8e48763 activity;
    
    Audioplayer_1596550657_14a8e48763$19(final Audioplayer_1596550657_14a8e48763 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
