/*
 * Fills the activity's track-info fields once track info arrives. It closes dialog 3 and calls
 * access$5300 first, then sets the title and path from the item and the artist, album and year
 * from trackInfo. It finishes with access$5100, marks the info as shown, calls access$5500 and
 * opens dialog 2.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596630090_dcc74031bc$17
        implements TrackInfoListener {
    final Audioplayer_1596630090_dcc74031bc activity;
    final AudioItem item;

    Audioplayer_1596630090_dcc74031bc$17(Audioplayer_1596630090_dcc74031bc activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);

        Audioplayer_1596630090_dcc74031bc.access$5300(activity);
        activity.infoTitle = item.title;

        // A null trackInfo blanks artist, album and year, so the dialog still shows the item's
        // title and path.
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoYear = trackInfo.year;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }

        // The comment field is always cleared, since nothing here supplies a value for it.
        activity.infoComment = "";
        activity.infoPath = item.path;
        Audioplayer_1596630090_dcc74031bc.access$5100(activity);
        activity.trackInfoShown = true;

        Audioplayer_1596630090_dcc74031bc.access$5500(activity);
        activity.showDialog(2);
    }
}
