/*
 * When track info for an item arrives, closes dialog 3, fills the activity's track fields from the
 * item and the result, and then shows dialog 2.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596549730_c9ee32a2bf$17 implements TrackInfoListener {
    final Audioplayer_1596549730_c9ee32a2bf activity;
    final AudioItem item;

    Audioplayer_1596549730_c9ee32a2bf$17(Audioplayer_1596549730_c9ee32a2bf activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo result) {
        activity.removeDialog(3);
        Audioplayer_1596549730_c9ee32a2bf.access$5300(activity);
        // Title and uri always come from the item; artist, album and genre come from the result or
        // become empty strings when it is null, and the comment is always cleared.
        activity.trackTitle = item.title;
        if (result != null) {
            activity.trackArtist = result.artist;
            activity.trackAlbum = result.album;
            activity.trackGenre = result.genre;
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        activity.trackUri = item.uri;
        Audioplayer_1596549730_c9ee32a2bf.access$5100(activity);
        // Set after access$5100 runs and before access$5500, so only the second helper sees the
        // flag as true.
        activity.trackInfoReady = true;
        Audioplayer_1596549730_c9ee32a2bf.access$5500(activity);
        activity.showDialog(2);
    }
}
