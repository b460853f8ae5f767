/*
 * Handles a track-info result for one item. It removes dialog 3 and dismisses loading, then copies
 * the item's name and description and the info's title, artist and album into the activity, using
 * empty strings when info is null. Genre is always cleared. It then refreshes the fields, sets
 * hasTrackInfo, shows the details and opens dialog 2.
 */
package com.brirenex.lguyesleofln;

final class TrackInfoFetchListener implements TrackInfoListener {
    final Audioplayer_1596551686_6ba09d8c33 activity;
    final AudioItem item;

    TrackInfoFetchListener(Audioplayer_1596551686_6ba09d8c33 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        Audioplayer_1596551686_6ba09d8c33.dismissLoading(this.activity);
        this.activity.itemName = this.item.name;
        if (info != null) {
            this.activity.trackTitle = info.title;
            this.activity.artist = info.artist;
            this.activity.album = info.album;
        } else {
            this.activity.trackTitle = "";
            this.activity.artist = "";
            this.activity.album = "";
        }

        this.activity.genre = "";
        this.activity.itemDescription = this.item.description;
        Audioplayer_1596551686_6ba09d8c33.refreshTrackFields(this.activity);
        this.activity.hasTrackInfo = true;
        Audioplayer_1596551686_6ba09d8c33.showTrackDetails(this.activity);
        this.activity.showDialog(2);
    }
}
