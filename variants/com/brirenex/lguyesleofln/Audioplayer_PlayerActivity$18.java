package com.brirenex.lguyesleofln;

final class Audioplayer_PlayerActivity$18 implements Runnable {
    Audioplayer_PlayerActivity$18(Audioplayer_PlayerActivity this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    private final Audioplayer_PlayerActivity this$0;
    private final AudioItem item;

    @Override
    public final void run() {
        // Runs the same steps as the track-info listener with no trackInfo, so artist, album and
        // year end up empty.
        this$0.removeDialog(3);
        Audioplayer_PlayerActivity.access$5300(this$0);

        this$0.infoTitle    = item.title;
        this$0.infoArtist   = "";
        this$0.infoAlbum    = "";
        this$0.infoYear     = "";

        this$0.infoComment  = "";
        this$0.infoLocation = item.location;

        Audioplayer_PlayerActivity.access$5100(this$0);

        this$0.showingInfo	= true;
        Audioplayer_PlayerActivity.access$5500(this$0);
        this$0.showDialog(2);
    }
}
