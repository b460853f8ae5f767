package com.brirenex.lguyesleofln;

final class Audioplayer_1596549730_c9ee32a2bf$17 implements TrackInfoListener {
    final Audioplayer_1596549730_c9ee32a2bf this$0;
    final AudioItem val$a;

    Audioplayer_1596549730_c9ee32a2bf$17(Audioplayer_1596549730_c9ee32a2bf activity, AudioItem item) {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo result) {
        this$0.removeDialog(3);
        Audioplayer_1596549730_c9ee32a2bf.access$5300(this$0);
        this$0.trackTitle = val$a.title;
        // A null result leaves artist, album and genre blank. Title and uri always come from the
        // captured item, and the comment is always blank.
        if (result != null) {
            this$0.trackArtist = result.artist;
            this$0.trackAlbum = result.album;
            this$0.trackGenre = result.genre;
        } else {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
        }
        this$0.trackComment = "";
        this$0.trackUri = val$a.uri;
        Audioplayer_1596549730_c9ee32a2bf.access$5100(this$0);
        // Set before showDialog(2), after the fields are filled.
        this$0.trackInfoReady = true;
        Audioplayer_1596549730_c9ee32a2bf.access$5500(this$0);
        this$0.showDialog(2);
    }
}
