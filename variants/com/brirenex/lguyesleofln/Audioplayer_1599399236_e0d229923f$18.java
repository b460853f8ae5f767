package com.brirenex.lguyesleofln;

final class Audioplayer_1599399236_e0d229923f$18 implements Runnable {
    final Audioplayer_1599399236_e0d229923f this$0;
    final AudioItem val$item;
    
    Audioplayer_1599399236_e0d229923f$18(final Audioplayer_1599399236_e0d229923f this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        // This is the fallback when no track info is available. Only title and description come
        // from the item; the other fields are cleared.
        this.this$0.removeDialog(3);
        this.this$0.hideProgress();
        this.this$0.trackTitle = this.val$item.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackGenre = "";
        this.this$0.trackComment = "";
        this.this$0.trackDescription = this.val$item.description;
        this.this$0.opponentmove();
        this.this$0.trackInfoReady = true;
        this.this$0.updateTrackViews();
        this.this$0.showDialog(2);
    }
}
