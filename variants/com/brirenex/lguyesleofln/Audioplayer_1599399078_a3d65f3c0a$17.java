/*
 * When track info arrives for one audio item, fills in the activity's info fields, marks them
 * ready and shows dialog 2.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1599399078_a3d65f3c0a$17
    implements TrackInfoListener
{

    final Audioplayer_1599399078_a3d65f3c0a activity;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        Audioplayer_1599399078_a3d65f3c0a.access$5300(activity);
        activity.infoTitle = item.title;
        // Without track info, album, artist and genre are set to empty strings rather than null.
        // The title and location always come from the item.
        if (trackInfo != null)
        {
            activity.infoAlbum = trackInfo.album;
            activity.infoArtist = trackInfo.artist;
            activity.infoGenre = trackInfo.genre;
        } else
        {
            activity.infoGenre = "";
            activity.infoArtist = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoLocation = item.location;
        Audioplayer_1599399078_a3d65f3c0a.access$5100(activity);
        // The ready flag is set only after every info field has been filled, and before the
        // activity helper call and the dialog display.
        activity.trackInfoReady = true;
        Audioplayer_1599399078_a3d65f3c0a.access$5500(activity);
        activity.showDialog(2);
    }

    Audioplayer_1599399078_a3d65f3c0a$17(Audioplayer_1599399078_a3d65f3c0a audioplayer, AudioItem item)
    {
        this.activity = audioplayer;
        this.item = item;
    }
}
