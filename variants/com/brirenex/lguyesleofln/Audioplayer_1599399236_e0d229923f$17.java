package com.brirenex.lguyesleofln;

final class Audioplayer_1599399236_e0d229923f$17 implements TrackInfoListener {
    final Audioplayer_1599399236_e0d229923f this$0;
    final AudioItem val$item;
    
    Audioplayer_1599399236_e0d229923f$17(final Audioplayer_1599399236_e0d229923f this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.hideProgress();
        this.this$0.trackTitle = this.val$item.title;
        // A null trackInfo clears artist, album and genre, so values from the previous track are
        // not shown.
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
            this.this$0.trackGenre = trackInfo.genre;
        }
        else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackGenre = "";
        }
        this.this$0.trackComment = "";
        this.this$0.trackDescription = this.val$item.description;
        this.this$0.opponentmove();
        // Every field is set before trackInfoReady and updateTrackViews, so the views and dialog 2
        // read complete data.
        this.this$0.trackInfoReady = true;
        this.this$0.updateTrackViews();
        this.this$0.showDialog(2);
    }
}
