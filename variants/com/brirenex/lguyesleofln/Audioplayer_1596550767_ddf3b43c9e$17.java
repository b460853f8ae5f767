package com.brirenex.lguyesleofln;

final class Audioplayer_1596550767_ddf3b43c9e$17 implements TrackInfoListener {
    final /* synthetic */ Audioplayer_1596550767_ddf3b43c9e this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1596550767_ddf3b43c9e$17(final Audioplayer_1596550767_ddf3b43c9e this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Closes dialog 3 and opens dialog 2 with the details. Title and location always come from
        // the item. When trackInfo is null, artist, album and genre are blanked so values from an
        // earlier item are not shown.
        this.this$0.removeDialog(3);
        Audioplayer_1596550767_ddf3b43c9e.access$5300(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        }
        else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoExtra = "";
        this.this$0.infoLocation = this.val$item.location;
        Audioplayer_1596550767_ddf3b43c9e.access$5100(this.this$0);
        this.this$0.showingTrackInfo = true;
        Audioplayer_1596550767_ddf3b43c9e.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
