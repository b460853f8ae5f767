/*
 * Updates the activity's track info from an AudioItem alone: it removes dialog 3 and dismisses
 * loading, sets itemName and itemDescription from the item, blanks title, artist, album and genre,
 * refreshes the fields, sets hasTrackInfo, shows the details and opens dialog 2.
 */
package com.brirenex.lguyesleofln;

final class ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1596551686_6ba09d8c33 activity;
    final AudioItem item;

    ShowTrackInfoRunnable(Audioplayer_1596551686_6ba09d8c33 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1596551686_6ba09d8c33.dismissLoading(this.activity);
        this.activity.itemName = this.item.name;
        this.activity.trackTitle = "";
        this.activity.artist = "";
        this.activity.album = "";
        this.activity.genre = "";
        this.activity.itemDescription = this.item.description;
        Audioplayer_1596551686_6ba09d8c33.refreshTrackFields(this.activity);
        this.activity.hasTrackInfo = true;
        Audioplayer_1596551686_6ba09d8c33.showTrackDetails(this.activity);
        this.activity.showDialog(2);
    }
}
