/*
 * Runnable bound to one activity and one AudioItem that fills the activity's info fields from the
 * item alone, then shows dialog 2, matching the null track-info branch of the track info listener.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1599399078_a3d65f3c0a$18
    implements Runnable
{

    final Audioplayer_1599399078_a3d65f3c0a activity;
    final AudioItem item;

    /**
     * Fallback path that shows only the item's title and location. Every other field is blank.
     */
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audioplayer_1599399078_a3d65f3c0a.access$5300(activity);
        activity.infoTitle = item.title;
        activity.infoAlbum = "";
        activity.infoArtist = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoLocation = item.location;
        Audioplayer_1599399078_a3d65f3c0a.access$5100(activity);
        // The flag is raised only after every info field and access$5100 have run, and before
        // showDialog(2).
        activity.trackInfoReady = true;
        Audioplayer_1599399078_a3d65f3c0a.access$5500(activity);
        activity.showDialog(2);
    }

    Audioplayer_1599399078_a3d65f3c0a$18(Audioplayer_1599399078_a3d65f3c0a audioplayer, AudioItem item)
    {
        this.activity = audioplayer;
        this.item = item;
    }
}
