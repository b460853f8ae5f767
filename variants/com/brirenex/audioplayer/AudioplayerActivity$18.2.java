/*
 * Runnable that finishes the track-info flow without any info. It runs the same steps as the
 * listener in AudioplayerActivity$17, takes title and description from the bound item and leaves
 * artist, album, genre and comment empty.
 */
package com.brirenex.audioplayer;

final class AudioplayerActivity$18 implements Runnable {

	final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity outer, AudioItem item)
    {
        this.activity = outer;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.closeStream();
        // Fallback without track info.
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.setupUI();
        activity.trackInfoLoaded = true;
        activity.setupService();
        activity.showDialog(2);
    }
}
