/*
 * Handles a track-info reply for one audio item. It closes dialog 3 and copies the item's name and
 * URL into the activity's track fields, along with the reply's title, artist and album. It then
 * marks the info as requested and opens dialog 2. A null reply blanks the three tag fields instead
 * of leaving earlier values, and the comment field is cleared in both cases.
 */
package com.brirenex.lguyesleofln;

final class AudioplayerActivity$17 implements TrackInfoListener
{
    final AudioplayerActivity activity;
    final AudioItem mItem;
    
    AudioplayerActivity$17(final AudioplayerActivity activity, final AudioItem mItem) {
        this.activity = activity;
        this.mItem = mItem;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        AudioplayerActivity.access$5300(this.activity);
        this.activity.trackName = this.mItem.name;
        if (trackInfo != null) {
            this.activity.trackTitle = trackInfo.title;
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
        }
        else {
            this.activity.trackTitle = "";
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
        }
        this.activity.trackComment = "";
        this.activity.trackUrl = this.mItem.url;
        AudioplayerActivity.access$5100(this.activity);
        this.activity.trackInfoRequested = true;
        AudioplayerActivity.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
