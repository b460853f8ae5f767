/*
 * Fills the activity's track fields for one item from the fetched track info, then shows dialog 2.
 * The handler keeps the activity and item it was built with. onTrackInfo removes dialog 3 before
 * writing any field, and shows dialog 2 only after every field and the trackInfoReady flag are
 * set.
 */
package com.brirenex.lguyesleofln;

final class TrackInfoHandler implements TrackInfoListener
{
    final AudioItem item;
    final Audioplayer_1596549850_fcbe23c489 activity;
    
    TrackInfoHandler(final Audioplayer_1596549850_fcbe23c489 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    /**
     * Artist, album and genre come from trackInfo, or are blanked when it is null; the comment is
     * always cleared. trackInfoReady is set before dialog 2 is shown.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1596549850_fcbe23c489.access$5300(this.activity);
        // Title and path always come from the item and never from trackInfo, so a null trackInfo
        // still shows both.
        this.activity.trackTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackGenre = trackInfo.genre;
        }
        else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        this.activity.trackComment = "";
        this.activity.trackPath = this.item.path;
        Audioplayer_1596549850_fcbe23c489.access$5100(this.activity);
        this.activity.trackInfoReady = true;
        Audioplayer_1596549850_fcbe23c489.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
