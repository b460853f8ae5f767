/*
 * Fills the activity's info fields from the captured item and the received track info, then
 * replaces dialog 3 with dialog 2. Steps run in order: clear dialog 3 and call access$5300, set
 * the fields, call access$5100, raise showingInfo, call access$5500, and show the dialog.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_PlayerActivity$17 implements TrackInfoListener {
    Audioplayer_PlayerActivity$17(Audioplayer_PlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    private final Audioplayer_PlayerActivity activity;
    private final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audioplayer_PlayerActivity.access$5300(activity);

        activity.infoTitle = item.title;

        // A null trackInfo gives empty strings for artist, album and year. Title and location
        // always come from the item, whatever the track info holds.
        if (trackInfo == null) {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        } else {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoYear = trackInfo.year;
        }

        activity.infoComment = "";
        activity.infoLocation = item.location;

        Audioplayer_PlayerActivity.access$5100(activity);

        // The flag is raised before access$5500 and showDialog(2), so both run with showingInfo
        // already true.
        activity.showingInfo = true;
        Audioplayer_PlayerActivity.access$5500(activity);
        activity.showDialog(2);
    }
}
