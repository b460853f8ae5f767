package com.brirenex.audioplayer;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity this$0;

    final AudioItem          val$a;

    AudioplayerActivity$18 (AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        val$a = audioitem;

    }

    @Override
    public final void run()
    {
        // Same outcome as a null TrackInfo: only title and path are filled, and the rest are empty
        // strings.
        this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this$0);
        this$0.infoTitle = val$a.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoComment = "";
        this$0.infoPath = val$a.path;
        AudioplayerActivity.access$5100(this$0);
        this$0.showTrackInfo = true;
        // Runs after all fields and showTrackInfo are set.
        AudioplayerActivity.access$5500(this$0);
        this$0.showDialog(2);
    }
}
