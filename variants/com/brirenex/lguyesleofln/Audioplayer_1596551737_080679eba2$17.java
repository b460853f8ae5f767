package com.brirenex.lguyesleofln;

final class Audioplayer_1596551737_080679eba2$17 implements TrackInfoListener {

    final Audioplayer_1596551737_080679eba2 this$0;
    final AudioItem val$item;

    Audioplayer_1596551737_080679eba2$17(Audioplayer_1596551737_080679eba2 this$0, AudioItem paramAudioItem)
    {
        this.this$0 = this$0;
        val$item = paramAudioItem;
    }

    /**
     * Dialog 3 is removed before the fields are filled. When trackInfo is null, artist, album and
     * genre become empty strings.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1596551737_080679eba2.access$5300(this$0);
        this$0.trackTitle = val$item.title;
        if (trackInfo != null)
        {
            this$0.trackArtist = trackInfo.artist;
            this$0.trackAlbum = trackInfo.album;
            this$0.trackGenre = trackInfo.genre;
        }
        else
        {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
        }
        // The comment is always cleared, whatever trackInfo holds.
        this$0.trackComment = "";
        this$0.trackPath = val$item.path;
        Audioplayer_1596551737_080679eba2.access$5100(this$0);
        // Set after every track field and only then followed by access$5500 and dialog 2.
        this$0.trackInfoLoaded = true;
        Audioplayer_1596551737_080679eba2.access$5500(this$0);
        this$0.showDialog(2);
    }

}
