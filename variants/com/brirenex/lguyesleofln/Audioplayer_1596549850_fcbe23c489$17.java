package com.brirenex.lguyesleofln;

final class TrackInfoHandler implements TrackInfoListener
{
    final AudioItem item;
    final Audioplayer_1596549850_fcbe23c489 this$0;
    
    TrackInfoHandler(final Audioplayer_1596549850_fcbe23c489 this$0, final AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }
    
    /**
     * Artist, album and genre come from trackInfo, or are blanked when it is null; the comment is
     * always cleared. trackInfoReady is set before dialog 2 is shown.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1596549850_fcbe23c489.access$5300(this.this$0);
        this.this$0.trackTitle = this.item.title;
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
        this.this$0.trackPath = this.item.path;
        Audioplayer_1596549850_fcbe23c489.access$5100(this.this$0);
        this.this$0.trackInfoReady = true;
        Audioplayer_1596549850_fcbe23c489.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
