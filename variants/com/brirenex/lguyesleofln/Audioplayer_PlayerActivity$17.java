package com.brirenex.lguyesleofln;

final class Audioplayer_PlayerActivity$17 implements TrackInfoListener {
    Audioplayer_PlayerActivity$17(Audioplayer_PlayerActivity this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    private final Audioplayer_PlayerActivity this$0;
    private final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this$0.removeDialog(3);
        Audioplayer_PlayerActivity.access$5300(this$0);

        // Title and location always come from the item. Only artist, album and year come from
        // trackInfo.
        this$0.infoTitle = item.title;

        // A null trackInfo leaves artist, album and year empty rather than null.
        if (trackInfo == null) {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        } else {
            this$0.infoArtist = trackInfo.artist;
            this$0.infoAlbum = trackInfo.album;
            this$0.infoYear = trackInfo.year;
        }

        // The comment is always cleared, even when trackInfo is available.
        this$0.infoComment = "";
        this$0.infoLocation = item.location;

        Audioplayer_PlayerActivity.access$5100(this$0);

        this$0.showingInfo = true;
        Audioplayer_PlayerActivity.access$5500(this$0);
        this$0.showDialog(2);
    }
}
