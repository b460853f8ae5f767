package com.brirenex.lguyesleofln;

final class TrackInfoRunnable implements Runnable
{
    final AudioItem item;
    final Audioplayer_1596549850_fcbe23c489 this$0;
    
    TrackInfoRunnable(final Audioplayer_1596549850_fcbe23c489 this$0, final AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }
    
    /**
     * Shows dialog 2 with only the item's title and path. Artist, album, genre and comment are
     * blank, and trackInfoReady is set before the dialog opens.
     */
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1596549850_fcbe23c489.access$5300(this.this$0);
        this.this$0.trackTitle = this.item.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackGenre = "";
        this.this$0.trackComment = "";
        this.this$0.trackPath = this.item.path;
        Audioplayer_1596549850_fcbe23c489.access$5100(this.this$0);
        this.this$0.trackInfoReady = true;
        Audioplayer_1596549850_fcbe23c489.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
