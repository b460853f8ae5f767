/*
 * Receives track info for one audio item, fills the activity's info fields from it and the item,
 * then replaces dialog 3 with dialog 2 to show them.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596550657_14a8e48763$17 implements TrackInfoCallback
{
    final Audioplayer_1596550657_14a8e48763 activity;
    final AudioItem item;
    
    Audioplayer_1596550657_14a8e48763$17(final Audioplayer_1596550657_14a8e48763 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1596550657_14a8e48763.finishTrackInfoRequest(this.activity);
        this.activity.infoTitle = this.item.title;
        // A null result still opens the dialog, with artist, album and genre set to empty strings
        // so that values from an earlier item do not remain.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoLocation = this.item.location;
        Audioplayer_1596550657_14a8e48763.applyTrackInfo(this.activity);
        // The flag is set only after the fields are filled and applied, and before dialog 2 is
        // prepared and shown.
        this.activity.trackInfoShown = true;
        Audioplayer_1596550657_14a8e48763.prepareTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
