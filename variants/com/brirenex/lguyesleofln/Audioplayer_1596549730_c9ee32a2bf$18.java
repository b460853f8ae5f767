package com.brirenex.lguyesleofln;

final class Audioplayer_1596549730_c9ee32a2bf$18 implements Runnable {
    final Audioplayer_1596549730_c9ee32a2bf this$0;
    final AudioItem val$a;

    Audioplayer_1596549730_c9ee32a2bf$18(Audioplayer_1596549730_c9ee32a2bf activity, AudioItem item) {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void run() {
        // Fills the same fields as a null result in Audioplayer_1596549730_c9ee32a2bf$17.
        this$0.removeDialog(3);
        Audioplayer_1596549730_c9ee32a2bf.access$5300(this$0);
        this$0.trackTitle = val$a.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackUri = val$a.uri;
        Audioplayer_1596549730_c9ee32a2bf.access$5100(this$0);
        this$0.trackInfoReady = true;
        Audioplayer_1596549730_c9ee32a2bf.access$5500(this$0);
        this$0.showDialog(2);
    }
}
