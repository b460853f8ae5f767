/*
 * Copies the track info delivered for one audio item into the player's track fields and then shows
 * the details dialog; the title and description always come from the item itself, not the info.
 */
package com.brirenex.lguyesleofln;

final class AudioItemTrackInfoListener implements TrackInfoListener {
    private final Audioplayer owner;
    private final AudioItem item;

    AudioItemTrackInfoListener(Audioplayer aOwner, AudioItem aItem) {
        owner = aOwner;
        item = aItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo aInfo) {
        // First, hide the track info in progress dialog
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.trackTitle = item.title;
        // A null info leaves artist, album and genre as empty strings rather than null.
        if (null != aInfo) {
            owner.trackArtist = aInfo.artist;
            owner.trackAlbum = aInfo.album;
            owner.trackGenre = aInfo.genre;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }
        owner.trackComment = "";
        owner.trackDescription = item.description;
        // This runs only after every track field has been assigned.
        owner.applyTrackInfo();
        owner.showTrackDetails = true;
        owner.prepareTrackInfoDialog();
        owner.showDialog(2);
    }
}
