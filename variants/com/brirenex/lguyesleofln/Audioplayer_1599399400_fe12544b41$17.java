package com.brirenex.lguyesleofln;

/**
 * Removes dialog 3, fills the info fields for val$item and shows dialog 2. A null trackinfo gives
 * an empty title, artist and album, and the comment is cleared in every case. trackInfoShown is
 * set before the dialog is shown.
 */
final class TrackInfoCallback
    implements TrackInfoListener
{
    final Audioplayer_1599399400_fe12544b41 this$0;
    final AudioItem val$item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1599399400_fe12544b41.access$5300(this$0);
        this$0.infoPath = val$item.path;
        if (trackinfo != null)
        {
            this$0.infoTitle = trackinfo.title;
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
        } else
        {
            this$0.infoTitle = "";
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        Audioplayer_1599399400_fe12544b41.access$5100(this$0);
        this$0.trackInfoShown = true;
        Audioplayer_1599399400_fe12544b41.access$5500(this$0);
        this$0.showDialog(2);
    }

    TrackInfoCallback(Audioplayer_1599399400_fe12544b41 audioplayer_1599399400_fe12544b41, AudioItem audioitem)
    {
        this$0 = audioplayer_1599399400_fe12544b41;
        val$item = audioitem;
    }
}
