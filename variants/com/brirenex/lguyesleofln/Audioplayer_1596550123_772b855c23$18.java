package com.brirenex.lguyesleofln;

final class Audioplayer_1596550123_772b855c23$18 implements Runnable
{
    
    private final  Audioplayer_1596550123_772b855c23  this$0;
    private final  AudioItem  val$item;
    
    Audioplayer_1596550123_772b855c23$18(  Audioplayer_1596550123_772b855c23  this$0,  AudioItem  paramAudioItem )
    {
        this.this$0 = this$0;
        val$item = paramAudioItem;
    }

    /**
     * Shows dialog 2 with only the item's title and path; every other field is emptied.
     */
    @Override
    public final void run()
    {
        this$0.removeDialog( 3 );
        Audioplayer_1596550123_772b855c23.clearPendingState(this$0);
        this$0.trackTitle = val$item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackPath = (val$item).path;
        Audioplayer_1596550123_772b855c23.refreshDisplay(this$0);
        this$0.showingTrackInfo = true;
        Audioplayer_1596550123_772b855c23.dismissProgress(this$0);
        this$0.showDialog( 2 );
    }
}
