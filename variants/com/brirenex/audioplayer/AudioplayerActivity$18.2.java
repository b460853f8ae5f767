package com.brirenex.audioplayer;

final class AudioplayerActivity$18 implements Runnable {

	final AudioplayerActivity this$0;
    final AudioItem val$item;

    AudioplayerActivity$18(AudioplayerActivity outer, AudioItem audioitem)
    {
        this$0 = outer;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.closeStream();
        // Fallback without track info.
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        this$0.setupUI();
        this$0.trackInfoLoaded = true;
        this$0.setupService();
        this$0.showDialog(2);
    }
}
