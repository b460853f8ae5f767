package com.brirenex.audioplayer;

final class AudioplayerActivity$17 implements TrackInfoCallback {

    final AudioplayerActivity this$0;
    final AudioItem          val$a;

    AudioplayerActivity$17 (AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        val$a = audioitem;

    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        // Dialog 3 is removed before any fields are filled.
        this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this$0);
        this$0.infoTitle = val$a.title;
        // A null info gives empty strings rather than nulls. Comment is always cleared, and title
        // and path always come from the item.
        if(info != null)
        {
            this$0.infoArtist = info.artist;
            this$0.infoAlbum = info.album;
            this$0.infoYear = info.year;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        this$0.infoComment = "";
        this$0.infoPath = val$a.path;
        AudioplayerActivity.access$5100(this$0);
        this$0.showTrackInfo = true;
        AudioplayerActivity.access$5500(this$0);
        // Runs last, after every info field and showTrackInfo are set.
        this$0.showDialog(2);

    }

}
