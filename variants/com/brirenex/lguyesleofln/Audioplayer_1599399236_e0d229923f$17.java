/*
 * Fills the activity's track fields for one AudioItem once its TrackInfo arrives. Dialog 3 and the
 * progress display are taken down, the fields are set, opponentmove runs, and dialog 2 is shown.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1599399236_e0d229923f$17 implements TrackInfoListener {
    final Audioplayer_1599399236_e0d229923f activity;
    final AudioItem item;
    
    Audioplayer_1599399236_e0d229923f$17(final Audioplayer_1599399236_e0d229923f activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.hideProgress();
        this.activity.trackTitle = this.item.title;
        // A null trackInfo blanks artist, album and genre to empty strings rather than leaving the
        // previous track's values.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackGenre = trackInfo.genre;
        }
        else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        // The comment is always cleared. Title and description always come from the captured item,
        // never from trackInfo.
        this.activity.trackComment = "";
        this.activity.trackDescription = this.item.description;
        this.activity.opponentmove();
        // The flag is set before updateTrackViews and showDialog(2) run.
        this.activity.trackInfoReady = true;
        this.activity.updateTrackViews();
        this.activity.showDialog(2);
    }
}
