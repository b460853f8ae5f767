package com.brirenex.lguyesleofln;

final class Audioplayer_1596550123_772b855c23$17 implements TrackInfoListener
{
    
    private final  Audioplayer_1596550123_772b855c23  this$0;
    private final  AudioItem  val$item;
    
    Audioplayer_1596550123_772b855c23$17(  Audioplayer_1596550123_772b855c23  this$0,  AudioItem  paramAudioItem )
    {
        this.this$0 = this$0;
        val$item = paramAudioItem;
    }

    /**
     * Dialog 3 is removed before anything else. Fields fall back to empty strings when trackInfo
     * is null, and dialog 2 is shown last.
     */
    @Override
    public final void onTrackInfo( TrackInfo  trackInfo )
    {
        this$0.removeDialog( 3 );
        Audioplayer_1596550123_772b855c23.clearPendingState(this$0);
        this$0.trackTitle = val$item.title;
        if ( trackInfo != null )
        {
            this$0.trackArtist = trackInfo.artist;
            this$0.trackAlbum = trackInfo.album;
            this$0.trackGenre = trackInfo.genre;
        }
        else
        {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
        }
        // The comment is cleared whether or not trackInfo arrived.
        this$0.trackComment = "";
        this$0.trackPath = (val$item).path;
        Audioplayer_1596550123_772b855c23.refreshDisplay(this$0);
        this$0.showingTrackInfo = true;
        Audioplayer_1596550123_772b855c23.dismissProgress(this$0);
        this$0.showDialog( 2 );
    }
}
