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
        // The dialog is refreshed before the fields below are set, so it still shows the previous
        // values.
        audioPlayer.refreshTrackInformationDialog();
        audioPlayer.metaTitle = item.title;
        // The fields are cleared as TrackInfoCallbackHandler does for null info.
        audioPlayer.metaArtist = "";
        audioPlayer.metaAlbum = "";
        audioPlayer.metaGenre = "";
        audioPlayer.metaComment = "";
        audioPlayer.metaDescription = item.description;
        audioPlayer.updateTrackInformation();
        audioPlayer.metaDataReady = true;
        // invoke the dialog
        audioPlayer.showDialog(2);
    }
}
