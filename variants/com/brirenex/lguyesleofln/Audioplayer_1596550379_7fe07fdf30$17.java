/*
 * Handles a track info answer for one audio item: it clears the pending request, copies title and
 * location from the item and artist, album and year from the answer into the owner, then shows the
 * info dialog.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596550379_7fe07fdf30$17
    implements TrackInfoListener
{

    Audioplayer_1596550379_7fe07fdf30$17(Audioplayer_1596550379_7fe07fdf30 audioplayer, AudioItem audioItem)
    {
        owner = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dialog 3 is removed before dialog 2 is shown at the end.
        owner.removeDialog(3);
        owner.clearTrackInfoRequest();
        owner.infoTitle = audioItem.title;
        // A null trackInfo leaves artist, album and year empty, so values from a previous track
        // are not shown.
        if(trackInfo != null)
        {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoYear = trackInfo.year;
        } else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        // Details are always blank here, whatever trackInfo holds.
        owner.infoDetails = "";
        owner.infoLocation = audioItem.location;
        owner.refreshInfoFields();
        owner.showingTrackInfo = true;
        owner.prepareInfoDialog();
        owner.showDialog(2);
    }

    final Audioplayer_1596550379_7fe07fdf30 owner;
    private final AudioItem audioItem;
}
