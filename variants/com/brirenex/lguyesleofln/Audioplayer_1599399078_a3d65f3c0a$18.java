package com.brirenex.lguyesleofln;

final class Audioplayer_1599399078_a3d65f3c0a$18
    implements Runnable
{

    final Audioplayer_1599399078_a3d65f3c0a this$0;
    final AudioItem item;

    /**
     * Fallback path that shows only the item's title and location. Every other field is blank.
     */
    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1599399078_a3d65f3c0a.access$5300(this$0);
        this$0.infoTitle = item.title;
        this$0.infoAlbum = "";
        this$0.infoArtist = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoLocation = item.location;
        Audioplayer_1599399078_a3d65f3c0a.access$5100(this$0);
        this$0.trackInfoReady = true;
        Audioplayer_1599399078_a3d65f3c0a.access$5500(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1599399078_a3d65f3c0a$18(Audioplayer_1599399078_a3d65f3c0a audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        item = audioitem;
    }
}
