/*
 * Shows dialog 2 for one item using only its path and title. It removes dialog 3, clears the
 * artist, album, genre and comment, sets trackInfoShown, and calls the same activity helpers in
 * the same order as the listener in $17 does when it receives null info.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596631633_ce2199b234$18
    implements Runnable
{

    final AudioItem item;
    final Audioplayer_1596631633_ce2199b234 activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audioplayer_1596631633_ce2199b234.access$5300(activity);
        activity.trackPath = item.path;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackTitle = item.title;
        Audioplayer_1596631633_ce2199b234.access$5100(activity);
        activity.trackInfoShown = true;
        Audioplayer_1596631633_ce2199b234.access$5500(activity);
        activity.showDialog(2);
    }

    Audioplayer_1596631633_ce2199b234$18(Audioplayer_1596631633_ce2199b234 audioplayer_1596631633_ce2199b234, AudioItem item)
    {
        this.activity = audioplayer_1596631633_ce2199b234;
        this.item = item;
    }
}
