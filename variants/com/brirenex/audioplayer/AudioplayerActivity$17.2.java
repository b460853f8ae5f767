/*
 * Completes the track-info step for one AudioItem, whether or not info arrived. It drops dialog 3
 * and closes the stream, then fills the activity's info fields: title and description from the
 * item, and artist, album and genre from the info. It then rebuilds the UI, sets trackInfoLoaded,
 * runs setupService and opens dialog 2. AudioplayerActivity$18 repeats this sequence for the case
 * with no info.
 */
package com.brirenex.audioplayer;

final class AudioplayerActivity$17
    implements TrackInfoListener
{

    final AudioplayerActivity activity;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // The dialog is removed and the stream closed before the info fields and UI are filled.
        activity.removeDialog(3);
        activity.closeStream();
        activity.infoTitle = item.title;
        // A null result still completes the flow, with artist, album and genre set to empty
        // strings.
        if (trackInfo != null)
        {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoGenre = trackInfo.genre;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        // Cleared in both branches, because TrackInfo supplies no comment here.
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.setupUI();
        // Set after setupUI and before setupService runs.
        activity.trackInfoLoaded = true;
        activity.setupService();
        activity.showDialog(2);
    }

    AudioplayerActivity$17(AudioplayerActivity outer, AudioItem item)
    {
        this.activity = outer;
        this.item = item;
    }
}
