/*
 * Runnable that closes dialog 3 and opens dialog 2 on the activity, after writing the audio item's
 * title and description into the activity's fields. Its only state is the two references passed to
 * the constructor, and all of the work happens when run is called.
 */
package com.brirenex.lguyesleofln;

/**
 * Fills in the streaming dialog with the audio item only, without track info.
 */
final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem audioItem;

    AudioplayerActivity$18(final AudioplayerActivity activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown, as in the track-info path.
        activity.removeDialog(3);
        AudioplayerActivity.access$5300(activity);
        activity.itemTitle = audioItem.title;
        // All track fields are cleared so nothing from a previous item shows in the dialog.
        activity.trackTitle = "";
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackComment = "";
        activity.itemDescription = audioItem.description;
        AudioplayerActivity.access$5100(activity);
        // The flag is raised only after every field has been written, just before access$5500 and
        // showDialog(2).
        activity.showStreamInfo = true;
        AudioplayerActivity.access$5500(activity);
        activity.showDialog(2);
    }
}
