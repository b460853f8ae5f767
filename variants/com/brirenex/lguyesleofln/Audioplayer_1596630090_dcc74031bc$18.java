/*
 * Shows the track-info dialog with only the item's title and path and every other field blank. It
 * uses the same order of steps as the track-info listener: close dialog 3, call access$5300, fill
 * the fields, call access$5100, mark shown, call access$5500, then open dialog 2.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596630090_dcc74031bc$18
        implements Runnable {
    final Audioplayer_1596630090_dcc74031bc activity;
    final AudioItem item;

    Audioplayer_1596630090_dcc74031bc$18(Audioplayer_1596630090_dcc74031bc activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1596630090_dcc74031bc.access$5300(activity);

        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoPath = item.path;

        Audioplayer_1596630090_dcc74031bc.access$5100(activity);

        // Marked shown even though no metadata was found.
        activity.trackInfoShown = true;
        Audioplayer_1596630090_dcc74031bc.access$5500(activity);
        activity.showDialog(2);
    }
}
