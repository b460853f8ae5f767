/*
 * Runnable holding the activity and one item; when run it closes dialog 3, sets the activity's
 * track fields and shows dialog 2, taking the same steps as the track-info callback when it
 * receives null info.
 */
package com.brirenex.lguyesleofln;

/**
 * Fills the track fields from the item alone, with artist, album, genre and comment empty.
 */
final class Audioplayer_1596551737_080679eba2$18 implements Runnable {

    final Audioplayer_1596551737_080679eba2 activity;
    final AudioItem item;

    Audioplayer_1596551737_080679eba2$18(Audioplayer_1596551737_080679eba2 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audioplayer_1596551737_080679eba2.access$5300(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackPath = item.path;
        Audioplayer_1596551737_080679eba2.access$5100(activity);
        // The flag is set only after every track field and access$5100, and before access$5500 and
        // dialog 2.
        activity.trackInfoLoaded = true;
        Audioplayer_1596551737_080679eba2.access$5500(activity);
        activity.showDialog(2);
    }

}
