package com.brirenex.audioplayer;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {

	final AudioplayerActivity this$0;

    AudioplayerActivity$19(AudioplayerActivity outer)
    {
        this$0 = outer;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // 1 is Toast.LENGTH_LONG. The dialog is removed before the message shows.
        Toast toast = Toast.makeText(this$0, R.string.unable_to_get_track_info, 1);
        toast.show();
    }
}
