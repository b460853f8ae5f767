/*
 * Does the same track-info dialog setup as the info callback, but with no fetched info: only the
 * title and path come from the item, and every other info field is emptied before dialog 2 is
 * shown.
 */
package com.brirenex.audioplayer;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity activity;

    final AudioItem          item;

    AudioplayerActivity$18 (AudioplayerActivity audioplayer, AudioItem item)
    {
        this.activity = audioplayer;
        this.item = item;

    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        AudioplayerActivity.access$5300(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoPath = item.path;
        AudioplayerActivity.access$5100(activity);
        activity.showTrackInfo = true;
        AudioplayerActivity.access$5500(activity);
        activity.showDialog(2);
    }
}
