package com.brirenex.lguyesleofln;

import android.widget.Toast;

/**
 * Failure path: removes dialog 3 and shows a toast, with no info dialog.
 */
final class AudioplayerActivity$19 implements Runnable
{
    final AudioplayerActivity this$0;
    
    AudioplayerActivity$19(final AudioplayerActivity activity) {
        this$0 = activity;
    }
    
    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
