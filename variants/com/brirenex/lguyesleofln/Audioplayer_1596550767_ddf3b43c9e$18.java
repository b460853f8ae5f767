/*
 * Shows dialog 2 for one AudioItem without fetched details: it removes dialog 3, takes title and
 * location from the item, blanks the other info fields and sets showingTrackInfo before showing
 * the dialog.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596550767_ddf3b43c9e$18 implements Runnable {
    final Audioplayer_1596550767_ddf3b43c9e activity;
    final AudioItem item;

    Audioplayer_1596550767_ddf3b43c9e$18(final Audioplayer_1596550767_ddf3b43c9e activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1596550767_ddf3b43c9e.access$5300(this.activity);
        this.activity.infoTitle = this.item.title;
        // Field for field, this matches what the TrackInfoListener in $17 does when it receives a
        // null TrackInfo.
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoExtra = "";
        this.activity.infoLocation = this.item.location;
        Audioplayer_1596550767_ddf3b43c9e.access$5100(this.activity);
        this.activity.showingTrackInfo = true;
        Audioplayer_1596550767_ddf3b43c9e.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
