/*
 * Completes the track-info step for one item. It drops dialog 3 and calls access$5300, then sets
 * infoTitle and infoSource from the item and artist, album and year from the info or empty
 * strings, and clears infoComment. Then access$5100 runs, infoAvailable is raised, access$5500
 * runs and dialog 2 is shown. All info fields are written before access$5100 is called.
 */
package com.brirenex.lguyesleofln;

/**
 * Fills the track info fields for one item, then shows dialog 2 in place of dialog 3.
 */
final class AudioplayerActivity$17 implements TrackInfoListener
{
    final AudioplayerActivity activity;
    final AudioItem item;
    
    AudioplayerActivity$17(final AudioplayerActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(3);
        AudioplayerActivity.access$5300(activity);
        activity.infoTitle = item.title;
        // With no trackInfo, artist, album and year become empty strings instead of keeping the
        // previous item's values.
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoYear = trackInfo.year;
        }
        else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        // Cleared in both branches, because TrackInfo supplies no comment here.
        activity.infoComment = "";
        activity.infoSource = item.source;
        AudioplayerActivity.access$5100(activity);
        // infoAvailable is set to true before showDialog(2) is called.
        activity.infoAvailable = true;
        AudioplayerActivity.access$5500(activity);
        activity.showDialog(2);
    }
}
