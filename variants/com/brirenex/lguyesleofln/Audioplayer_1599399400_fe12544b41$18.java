package com.brirenex.lguyesleofln;

/**
 * Gives the same result as TrackInfoCallback with no track info: all tag fields empty, path and
 * description from val$item.
 */
final class ShowTrackDialogTask
    implements Runnable
{
    final Audioplayer_1599399400_fe12544b41 this$0;
    final AudioItem val$item;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1599399400_fe12544b41.access$5300(this$0);
        this$0.infoPath = val$item.path;
        this$0.infoTitle = "";
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        Audioplayer_1599399400_fe12544b41.access$5100(this$0);
        this$0.trackInfoShown = true;
        Audioplayer_1599399400_fe12544b41.access$5500(this$0);
        this$0.showDialog(2);
    }

    ShowTrackDialogTask(Audioplayer_1599399400_fe12544b41 audioplayer_1599399400_fe12544b41, AudioItem audioitem)
    {
        this$0 = audioplayer_1599399400_fe12544b41;
        val$item = audioitem;
    }
}
