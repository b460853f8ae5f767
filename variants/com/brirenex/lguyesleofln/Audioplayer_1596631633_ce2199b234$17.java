/*
 * Fills the activity's track detail fields when track info for one item arrives, then shows dialog
 * 2. Dialog 3 is removed first. The path and title always come from the item; the artist, album
 * and genre come from the info, or are set to empty strings when the info is null. The comment is
 * always cleared, and trackInfoShown is set before the dialog is shown.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596631633_ce2199b234$17 implements TrackInfoListener
{

    final AudioItem item;
    final Audioplayer_1596631633_ce2199b234 activity;

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        Audioplayer_1596631633_ce2199b234.access$5300(activity);
        activity.trackPath = item.path;
        // A null trackInfo still opens the dialog, with blank fields.
        if (trackInfo != null)
        {
            activity.trackArtist = trackInfo.artist;
            activity.trackAlbum = trackInfo.album;
            activity.trackGenre = trackInfo.genre;
        } else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        activity.trackTitle = item.title;
        Audioplayer_1596631633_ce2199b234.access$5100(activity);
        activity.trackInfoShown = true;
        Audioplayer_1596631633_ce2199b234.access$5500(activity);
        activity.showDialog(2);
    }

    Audioplayer_1596631633_ce2199b234$17(Audioplayer_1596631633_ce2199b234 audioplayer_1596631633_ce2199b234, AudioItem item)
    {
        this.activity = audioplayer_1596631633_ce2199b234;
        this.item = item;
    }
}
