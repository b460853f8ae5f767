/*
 * Runs as a Runnable for one captured owner and audio item, closing dialog 3, clearing the pending
 * request and showing dialog 2 instead.
 */
package com.brirenex.lguyesleofln;

/**
 * This fallback shows the info dialog with only title and location. All other fields are blank.
 */
final class Audioplayer_1596550379_7fe07fdf30$18
    implements Runnable
{

    Audioplayer_1596550379_7fe07fdf30$18(Audioplayer_1596550379_7fe07fdf30 audioplayer, AudioItem audioItem)
    {
        owner = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        owner.clearTrackInfoRequest();
        owner.infoTitle = audioItem.title;
        // Blanking these stops artist, album and year left from an earlier track from showing.
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoDetails = "";
        owner.infoLocation = audioItem.location;
        // Refreshing before prepareInfoDialog and showDialog(2) makes the dialog open with these
        // values.
        owner.refreshInfoFields();
        owner.showingTrackInfo = true;
        owner.prepareInfoDialog();
        owner.showDialog(2);
    }

    final Audioplayer_1596550379_7fe07fdf30 owner;
    private final AudioItem audioItem;
}
