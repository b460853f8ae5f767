/*
 * Runnable that shows the track details dialog for one captured item when no track info is
 * available, following the same steps in the same order as the null branch of onTrackInfo in
 * Audioplayer_1596550123_772b855c23$17.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596550123_772b855c23$18 implements Runnable
{
    
    private final  Audioplayer_1596550123_772b855c23  activity;
    private final  AudioItem  item;
    
    Audioplayer_1596550123_772b855c23$18(  Audioplayer_1596550123_772b855c23  activity,  AudioItem  item )
    {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and path; every other field is emptied.
     */
    @Override
    public final void run()
    {
        // Dialog 3 is removed before any field changes, as in the listener path.
        activity.removeDialog( 3 );
        Audioplayer_1596550123_772b855c23.clearPendingState(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackPath = (item).path;
        // The display is refreshed only after all six track fields hold their new values.
        Audioplayer_1596550123_772b855c23.refreshDisplay(activity);
        activity.showingTrackInfo = true;
        Audioplayer_1596550123_772b855c23.dismissProgress(activity);
        activity.showDialog( 2 );
    }
}
