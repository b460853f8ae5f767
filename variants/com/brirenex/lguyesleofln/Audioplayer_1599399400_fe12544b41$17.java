package com.brirenex.lguyesleofln;

/**
 * Removes dialog 3, fills the info fields for item and shows dialog 2. A null trackInfo gives
 * an empty title, artist and album, and the comment is cleared in every case. trackInfoShown is
 * set before the dialog is shown.
 */
final class TrackInfoCallback
    implements TrackInfoListener
{
    final Audioplayer_1599399400_fe12544b41 activity;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        Audioplayer_1599399400_fe12544b41.access$5300(activity);
        activity.infoPath = item.path;
        if (trackInfo != null)
        {
            activity.infoTitle = trackInfo.title;
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
        } else
        {
            activity.infoTitle = "";
            activity.infoArtist = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Audioplayer_1599399400_fe12544b41.access$5100(activity);
        activity.trackInfoShown = true;
        Audioplayer_1599399400_fe12544b41.access$5500(activity);
        activity.showDialog(2);
    }

    TrackInfoCallback(Audioplayer_1599399400_fe12544b41 audioplayer_1599399400_fe12544b41, AudioItem item)
    {
        this.activity = audioplayer_1599399400_fe12544b41;
        this.item = item;
    }
}
