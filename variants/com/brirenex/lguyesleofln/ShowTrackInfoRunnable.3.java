/*
 * Copies an AudioItem's title and description into the owner, blanks the other track fields, and
 * opens dialog 2.
 */
package com.brirenex.lguyesleofln;

// Shows the track info dialog using only the details of the audio item
final class ShowTrackInfoRunnable implements Runnable {
    private final Audioplayer owner;
    private final AudioItem item;

    ShowTrackInfoRunnable(Audioplayer aOwner, AudioItem aItem) {
        owner = aOwner;
        item = aItem;
    }

    @Override
    public final void run() {
        // First, hide the track info in progress dialog
        owner.removeDialog(3);
        owner.clearTrackInfo();
        // No fetched info is used: artist, album, genre and comment are always empty. Only title
        // and description come from the item.
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackDescription = item.description;
        // applyTrackInfo runs after clearTrackInfo and after every field is assigned, so it sees
        // only the item's values and the blanks; showTrackDetails is set before the dialog is
        // prepared.
        owner.applyTrackInfo();
        owner.showTrackDetails = true;
        owner.prepareTrackInfoDialog();
        owner.showDialog(2);
    }
}
