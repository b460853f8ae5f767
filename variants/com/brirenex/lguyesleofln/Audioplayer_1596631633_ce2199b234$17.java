package com.brirenex.lguyesleofln;

/**
 * Closes dialog 3, fills the track fields, then shows dialog 2.
 */
final class Audioplayer_1596631633_ce2199b234$17 implements TrackInfoListener
{

    final AudioItem val$a;
    final Audioplayer_1596631633_ce2199b234 this$0;

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1596631633_ce2199b234.access$5300(this$0);
        this$0.trackPath = val$a.path;
        // Without track info, artist, album and genre are blanked, so values from an earlier track
        // never show.
        if (trackinfo != null)
        {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
            this$0.trackGenre = trackinfo.genre;
        } else
        {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
        }
        // The comment is always cleared, since TrackInfo supplies none here.
        this$0.trackComment = "";
        this$0.trackTitle = val$a.title;
        Audioplayer_1596631633_ce2199b234.access$5100(this$0);
        this$0.trackInfoShown = true;
        Audioplayer_1596631633_ce2199b234.access$5500(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1596631633_ce2199b234$17(Audioplayer_1596631633_ce2199b234 audioplayer_1596631633_ce2199b234, AudioItem audioitem)
    {
        this$0 = audioplayer_1596631633_ce2199b234;
        val$a = audioitem;
    }
}
