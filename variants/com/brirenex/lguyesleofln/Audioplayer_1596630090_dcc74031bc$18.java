package com.brirenex.lguyesleofln;

/**
 * Shows the same dialog as the track info path with only the item's title and path, and all other
 * fields blank.
 */
final class Audioplayer_1596630090_dcc74031bc$18
        implements Runnable {
    final Audioplayer_1596630090_dcc74031bc this$0;
    final AudioItem val$a;

    Audioplayer_1596630090_dcc74031bc$18(Audioplayer_1596630090_dcc74031bc paramAudioPlayer, AudioItem paramAudioItem) {
        this$0 = paramAudioPlayer;
        val$a = paramAudioItem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1596630090_dcc74031bc.access$5300(this$0);

        this$0.infoTitle = val$a.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoComment = "";
        this$0.infoPath = val$a.path;

        Audioplayer_1596630090_dcc74031bc.access$5100(this$0);

        // trackInfoShown is set before showDialog(2), as in the track info path.
        this$0.trackInfoShown = true;
        Audioplayer_1596630090_dcc74031bc.access$5500(this$0);
        this$0.showDialog(2);
    }
}
