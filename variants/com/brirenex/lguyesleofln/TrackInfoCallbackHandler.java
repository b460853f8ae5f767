/*
 * Track-info callback that runs the same dialog and metadata sequence as TrackInfoApplier, but
 * takes artist, album and genre from the delivered TrackInfo; comment is always cleared.
 */
package com.brirenex.lguyesleofln;

/**
 * Track information callback implementation.
 */
final class TrackInfoCallbackHandler implements TrackInfoListener {

    final Audioplayer_1596630244_e8008c70e3 audioPlayer;
    final AudioItem                      item;

    TrackInfoCallbackHandler(Audioplayer_1596630244_e8008c70e3 parent, AudioItem item)
    {
        this.audioPlayer = parent;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        audioPlayer.removeDialog(3);
        audioPlayer.endTrackInfoRequest();
        audioPlayer.metaTitle = item.title;
        // A null info still completes the sequence, with those three fields set to empty strings,
        // so dialog 2 is shown either way.
        if (null != info) {
            audioPlayer.metaArtist = info.artist;
            audioPlayer.metaAlbum = info.album;
            audioPlayer.metaGenre = info.genre;
        } else {
            audioPlayer.metaArtist = "";
            audioPlayer.metaAlbum = "";
            audioPlayer.metaGenre = "";
        }
        audioPlayer.metaComment = "";
        audioPlayer.metaDescription = item.description;
        audioPlayer.updateTrackInformation();
        audioPlayer.metaDataReady = true;
        audioPlayer.refreshTrackInformationDialog();
        // invoke the dialog
        audioPlayer.showDialog(2);
    }
}
