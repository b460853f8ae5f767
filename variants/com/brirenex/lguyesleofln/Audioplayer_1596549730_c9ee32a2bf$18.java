/*
 * Fills the activity's track fields from the captured item, leaving artist, album, genre and
 * comment blank, then marks track info ready and opens dialog 2; it is the no-metadata counterpart
 * of the track-info listener.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596549730_c9ee32a2bf$18 implements Runnable {
    final Audioplayer_1596549730_c9ee32a2bf activity;
    final AudioItem item;

    Audioplayer_1596549730_c9ee32a2bf$18(Audioplayer_1596549730_c9ee32a2bf activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fills the same fields as a null result in Audioplayer_1596549730_c9ee32a2bf$17.
        activity.removeDialog(3);
        Audioplayer_1596549730_c9ee32a2bf.access$5300(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackUri = item.uri;
        Audioplayer_1596549730_c9ee32a2bf.access$5100(activity);
        // Set only after every track field holds a value, so dialog 2 never opens on a partly
        // filled set.
        activity.trackInfoReady = true;
        Audioplayer_1596549730_c9ee32a2bf.access$5500(activity);
        activity.showDialog(2);
    }
}
