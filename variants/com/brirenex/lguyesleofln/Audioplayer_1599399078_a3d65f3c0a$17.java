package com.brirenex.lguyesleofln;

final class Audioplayer_1599399078_a3d65f3c0a$17
    implements TrackInfoListener
{

    final Audioplayer_1599399078_a3d65f3c0a this$0;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before any fields are filled in.
        this$0.removeDialog(3);
        Audioplayer_1599399078_a3d65f3c0a.access$5300(this$0);
        this$0.infoTitle = item.title;
        // Without track info, album, artist and genre are cleared. The comment is always cleared
        // and location always comes from the item.
        if (trackinfo != null)
        {
            this$0.infoAlbum = trackinfo.album;
            this$0.infoArtist = trackinfo.artist;
            this$0.infoGenre = trackinfo.genre;
        } else
        {
            this$0.infoGenre = "";
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
        }
        this$0.infoComment = "";
        this$0.infoLocation = item.location;
        Audioplayer_1599399078_a3d65f3c0a.access$5100(this$0);
        // The fields and the ready flag are set before showDialog(2), so the dialog sees filled-in
        // data.
        this$0.trackInfoReady = true;
        Audioplayer_1599399078_a3d65f3c0a.access$5500(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1599399078_a3d65f3c0a$17(Audioplayer_1599399078_a3d65f3c0a audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        item = audioitem;
    }
}
