/*
 * Runnable that fills the activity's track fields for one AudioItem with no track info. Artist,
 * album, genre and comment become empty strings, and title and description come from the item.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1599399236_e0d229923f$18 implements Runnable {
    final Audioplayer_1599399236_e0d229923f activity;
    final AudioItem item;
    
    Audioplayer_1599399236_e0d229923f$18(final Audioplayer_1599399236_e0d229923f activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Follows the same steps, in the same order, as Audioplayer_1599399236_e0d229923f$17 when
        // its trackInfo is null.
        this.activity.removeDialog(3);
        this.activity.hideProgress();
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackDescription = this.item.description;
        this.activity.opponentmove();
        this.activity.trackInfoReady = true;
        this.activity.updateTrackViews();
        this.activity.showDialog(2);
    }
}
