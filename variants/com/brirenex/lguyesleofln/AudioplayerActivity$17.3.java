/*
 * TrackInfoListener that finishes the streaming step for one item. Dialog 3 is dropped and
 * access$5300 runs first. itemTitle and itemDescription then come from the bound item, trackTitle,
 * trackArtist and trackAlbum come from the info or become empty strings, and trackComment is
 * cleared. access$5100 runs only after these fields are set, then showStreamInfo is raised,
 * access$5500 runs and dialog 2 is shown last.
 */
package com.brirenex.lguyesleofln;

/**
 * Fills in the streaming dialog with the audio item and the downloaded track info, if any.
 */
final class AudioplayerActivity$17 implements TrackInfoListener {
    final AudioplayerActivity activity;

    final AudioItem audioItem;

    AudioplayerActivity$17(final AudioplayerActivity activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    /**
     * Called when we're done downloading track info
     *
     * @param trackInfo Downloaded track info, or {@code null}
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown, as in the path without track info.
        activity.removeDialog(3);
        AudioplayerActivity.access$5300(activity);
        // Item fields are taken from the bound item in both branches, so a null trackInfo still
        // sets this item's title and description.
        activity.itemTitle = audioItem.title;
        if (trackInfo != null) {
            activity.trackTitle = trackInfo.title;
            activity.trackArtist = trackInfo.artist;
            activity.trackAlbum = trackInfo.album;
        } else {
            activity.trackTitle = "";
            activity.trackArtist = "";
            activity.trackAlbum = "";
        }
        // The comment is always cleared; track info does not supply it.
        activity.trackComment = "";
        activity.itemDescription = audioItem.description;
        AudioplayerActivity.access$5100(activity);
        // Set before dialog 2 is shown so the dialog includes the stream info.
        activity.showStreamInfo = true;
        AudioplayerActivity.access$5500(activity);
        activity.showDialog(2);
    }
}
