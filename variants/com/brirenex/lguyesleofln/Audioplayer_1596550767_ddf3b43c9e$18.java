package com.brirenex.lguyesleofln;

final class Audioplayer_1596550767_ddf3b43c9e$18 implements Runnable {
    final /* synthetic */ Audioplayer_1596550767_ddf3b43c9e this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1596550767_ddf3b43c9e$18(final Audioplayer_1596550767_ddf3b43c9e this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        // This shows dialog 2 the same way, but without track info. Only title and location are
        // filled, and every other field is blanked so earlier values do not remain.
        this.this$0.removeDialog(3);
        Audioplayer_1596550767_ddf3b43c9e.access$5300(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoExtra = "";
        this.this$0.infoLocation = this.val$item.location;
        Audioplayer_1596550767_ddf3b43c9e.access$5100(this.this$0);
        this.this$0.showingTrackInfo = true;
        Audioplayer_1596550767_ddf3b43c9e.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
