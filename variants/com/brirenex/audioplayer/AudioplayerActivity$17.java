/*
 * Fills the activity's track-info fields from a fixed audio item and the fetched info, then shows
 * dialog 2 with showTrackInfo set.
 */
package com.brirenex.audioplayer;

final class AudioplayerActivity$17 implements TrackInfoCallback {

    final AudioplayerActivity activity;
    final AudioItem          item;

    AudioplayerActivity$17 (AudioplayerActivity audioplayer, AudioItem item)
    {
        this.activity = audioplayer;
        this.item = item;

    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        // Dialog 3 is removed before dialog 2 is shown.
        activity.removeDialog(3);
        AudioplayerActivity.access$5300(activity);
        activity.infoTitle = item.title;
        // With null info, artist, album and year become empty strings. The title and path always
        // come from the item, and the comment is always cleared.
        if(info != null)
        {
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.album;
            activity.infoYear = info.year;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoComment = "";
        activity.infoPath = item.path;
        AudioplayerActivity.access$5100(activity);
        activity.showTrackInfo = true;
        AudioplayerActivity.access$5500(activity);
        activity.showDialog(2);

    }

}
