/*
 * Fills in the activity's track fields once track info for one item arrives, then shows dialog 2.
 * Dialog 3 is removed and the pending state cleared first. When trackInfo is null, artist, album
 * and genre become empty strings; the title and path always come from the item, and the comment is
 * always cleared. refreshDisplay runs before showingTrackInfo is set and the progress indicator is
 * dismissed.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596550123_772b855c23$17 implements TrackInfoListener
{
    
    private final  Audioplayer_1596550123_772b855c23  activity;
    private final  AudioItem  item;
    
    Audioplayer_1596550123_772b855c23$17(  Audioplayer_1596550123_772b855c23  activity,  AudioItem  item )
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo( TrackInfo  trackInfo )
    {
        activity.removeDialog( 3 );
        Audioplayer_1596550123_772b855c23.clearPendingState(activity);
        activity.trackTitle = item.title;
        if ( trackInfo != null )
        {
            activity.trackArtist = trackInfo.artist;
            activity.trackAlbum = trackInfo.album;
            activity.trackGenre = trackInfo.genre;
        }
        else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        activity.trackPath = (item).path;
        Audioplayer_1596550123_772b855c23.refreshDisplay(activity);
        activity.showingTrackInfo = true;
        Audioplayer_1596550123_772b855c23.dismissProgress(activity);
        activity.showDialog( 2 );
    }
}
