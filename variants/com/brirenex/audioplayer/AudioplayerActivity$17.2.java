package com.brirenex.audioplayer;

final class AudioplayerActivity$17
    implements TrackInfoListener
{

    final AudioplayerActivity this$0;
    final AudioItem val$item;

    @Override
    public final void onTrackInfo(TrackInfo track_info)
    {
        // The dialog is removed and the stream closed before the info fields and UI are filled.
        this$0.removeDialog(3);
        this$0.closeStream();
        this$0.infoTitle = val$item.title;
        // A null result still completes the flow, with artist, album and genre set to empty
        // strings.
        if (track_info != null)
        {
            this$0.infoArtist = track_info.artist;
            this$0.infoAlbum = track_info.album;
            this$0.infoGenre = track_info.genre;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        this$0.setupUI();
        // Set after setupUI and before setupService runs.
        this$0.trackInfoLoaded = true;
        this$0.setupService();
        this$0.showDialog(2);
    }

    AudioplayerActivity$17(AudioplayerActivity outer, AudioItem audioitem)
    {
        this$0 = outer;
        val$item = audioitem;
    }
}
