/*
 * Track-info callback for one AudioItem: it closes dialog 3, fills the activity's track fields
 * from the item and the returned TrackInfo, marks the info as loaded, and then opens dialog 2.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596551737_080679eba2$17 implements TrackInfoListener {

    final Audioplayer_1596551737_080679eba2 activity;
    final AudioItem item;

    Audioplayer_1596551737_080679eba2$17(Audioplayer_1596551737_080679eba2 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        Audioplayer_1596551737_080679eba2.access$5300(activity);
        activity.trackTitle = item.title;
        // A null TrackInfo still leads to dialog 2, with artist, album and genre set to empty
        // strings rather than kept from an earlier track.
        if (trackInfo != null)
        {
            activity.trackArtist = trackInfo.artist;
            activity.trackAlbum = trackInfo.album;
            activity.trackGenre = trackInfo.genre;
        }
        else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        activity.trackPath = item.path;
        Audioplayer_1596551737_080679eba2.access$5100(activity);
        activity.trackInfoLoaded = true;
        Audioplayer_1596551737_080679eba2.access$5500(activity);
        activity.showDialog(2);
    }

}
