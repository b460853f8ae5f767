/*
 * Receives track info for one AudioItem, fills the activity's info fields from it and from the
 * item, and then replaces dialog 3 with dialog 2. Title and location always come from the item,
 * and infoExtra is always cleared.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596550767_ddf3b43c9e$17 implements TrackInfoListener {
    final Audioplayer_1596550767_ddf3b43c9e activity;
    final AudioItem item;

    Audioplayer_1596550767_ddf3b43c9e$17(final Audioplayer_1596550767_ddf3b43c9e activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1596550767_ddf3b43c9e.access$5300(this.activity);
        this.activity.infoTitle = this.item.title;
        // A null TrackInfo still opens the dialog, with empty artist, album and genre instead of
        // leaving the earlier values in place.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoExtra = "";
        this.activity.infoLocation = this.item.location;
        Audioplayer_1596550767_ddf3b43c9e.access$5100(this.activity);
        // The flag is set after the info fields are filled and before access$5500 and
        // showDialog(2) run.
        this.activity.showingTrackInfo = true;
        Audioplayer_1596550767_ddf3b43c9e.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
