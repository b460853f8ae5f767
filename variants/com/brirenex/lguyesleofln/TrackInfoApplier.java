/*
 * Runnable that fills the parent's track metadata from the audio item alone: title and description
 * come from the item, while artist, album, genre and comment are cleared. It first removes dialog
 * 3 and ends the pending track-info request, and it shows dialog 2 last, after metaDataReady is
 * set.
 */
package com.brirenex.lguyesleofln;

/**
 * Delegate for showing the meta data dialog with cleared
 * track information fields.
 */
final class TrackInfoApplier implements Runnable {

    final Audioplayer_1596630244_e8008c70e3 audioPlayer;
    final AudioItem                            item;

    TrackInfoApplier(Audioplayer_1596630244_e8008c70e3 parent, AudioItem item)
    {
        this.audioPlayer = parent;
        this.item = item;
    }

    @Override
    public final void run()
    {
        audioPlayer.removeDialog(3);
        audioPlayer.endTrackInfoRequest();
        audioPlayer.metaTitle = item.title;
        audioPlayer.metaArtist = "";
        audioPlayer.metaAlbum = "";
        audioPlayer.metaGenre = "";
        audioPlayer.metaComment = "";
        audioPlayer.metaDescription = item.description;
        audioPlayer.updateTrackInformation();
        // Set only after every field is assigned and updateTrackInformation has run, and before
        // the dialog is refreshed and shown.
        audioPlayer.metaDataReady = true;
        audioPlayer.refreshTrackInformationDialog();
        // invoke the dialog
        audioPlayer.showDialog(2);
    }
}
