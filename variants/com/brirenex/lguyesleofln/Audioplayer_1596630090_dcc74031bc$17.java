package com.brirenex.lguyesleofln;

/**
 * Fills the player's info fields for the item given at construction once its track info arrives,
 * then shows dialog 2.
 */
final class Audioplayer_1596630090_dcc74031bc$17
        implements TrackInfoListener {
    final Audioplayer_1596630090_dcc74031bc this$0;
    final AudioItem val$a;

    Audioplayer_1596630090_dcc74031bc$17(Audioplayer_1596630090_dcc74031bc paramAudioPlayer, AudioItem paramAudioItem) {
        this$0 = paramAudioPlayer;
        val$a = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
        // Dialog 3 is removed first. Every info field is set before showDialog(2) so the dialog
        // shows this item's values.
        this$0.removeDialog(3);

        Audioplayer_1596630090_dcc74031bc.access$5300(this$0);
        this$0.infoTitle = val$a.title;

        if (paramTrackInfo != null) {
            this$0.infoArtist = paramTrackInfo.artist;
            this$0.infoAlbum = paramTrackInfo.album;
            this$0.infoYear = paramTrackInfo.year;
        } else {
            // With no track info, artist, album and year are blanked so values from an earlier
            // item do not show.
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }

        this$0.infoComment = "";
        this$0.infoPath = val$a.path;
        Audioplayer_1596630090_dcc74031bc.access$5100(this$0);
        this$0.trackInfoShown = true;

        Audioplayer_1596630090_dcc74031bc.access$5500(this$0);
        this$0.showDialog(2);
    }
}
