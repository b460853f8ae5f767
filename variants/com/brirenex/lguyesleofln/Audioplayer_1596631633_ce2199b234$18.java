package com.brirenex.lguyesleofln;

/**
 * Fallback for when no track info is available. It fills only path and title, blanks the rest,
 * then shows dialog 2.
 */
final class Audioplayer_1596631633_ce2199b234$18
    implements Runnable
{

    final AudioItem val$a;
    final Audioplayer_1596631633_ce2199b234 this$0;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1596631633_ce2199b234.access$5300(this$0);
        this$0.trackPath = val$a.path;
        // Blanking stops values from a previously shown track from carrying over.
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackTitle = val$a.title;
        Audioplayer_1596631633_ce2199b234.access$5100(this$0);
        this$0.trackInfoShown = true;
        Audioplayer_1596631633_ce2199b234.access$5500(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1596631633_ce2199b234$18(Audioplayer_1596631633_ce2199b234 audioplayer_1596631633_ce2199b234, AudioItem audioitem)
    {
        this$0 = audioplayer_1596631633_ce2199b234;
        val$a = audioitem;
    }
}
