/*
 * Runnable that, when run, closes dialog 3 and opens dialog 2 for one AudioItem after writing the
 * activity's info fields from that item.
 */
package com.brirenex.lguyesleofln;

/**
 * Gives the same result as TrackInfoCallback with no track info: all tag fields empty, path and
 * description from item.
 */
final class ShowTrackDialogTask
    implements Runnable
{
    final Audioplayer_1599399400_fe12544b41 activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audioplayer_1599399400_fe12544b41.access$5300(activity);
        activity.infoPath = item.path;
        // Title, artist and album are blanked rather than left holding values from an earlier
        // track, since no tag data reaches this task.
        activity.infoTitle = "";
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Audioplayer_1599399400_fe12544b41.access$5100(activity);
        // Set before access$5500 and showDialog(2), in the same order TrackInfoCallback uses.
        activity.trackInfoShown = true;
        Audioplayer_1599399400_fe12544b41.access$5500(activity);
        activity.showDialog(2);
    }

    ShowTrackDialogTask(Audioplayer_1599399400_fe12544b41 audioplayer_1599399400_fe12544b41, AudioItem item)
    {
        this.activity = audioplayer_1599399400_fe12544b41;
        this.item = item;
    }
}
