/*
 * Runs the same steps as the track-info listener but with no track info. Title and location come
 * from the item, the other info fields are blanked, and dialog 3 is swapped for dialog 2.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_PlayerActivity$18 implements Runnable {
    Audioplayer_PlayerActivity$18(Audioplayer_PlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    private final Audioplayer_PlayerActivity activity;
    private final AudioItem item;

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_PlayerActivity.access$5300(activity);

        activity.infoTitle    = item.title;
        // Artist, album and year are always empty on this path, matching the null-trackInfo branch
        // of the listener.
        activity.infoArtist   = "";
        activity.infoAlbum    = "";
        activity.infoYear     = "";

        activity.infoComment  = "";
        activity.infoLocation = item.location;

        Audioplayer_PlayerActivity.access$5100(activity);

        activity.showingInfo	= true;
        Audioplayer_PlayerActivity.access$5500(activity);
        activity.showDialog(2);
    }
}
