package com.brirenex.lguyesleofln;

/**
 * Fills the activity's track info from one audio item, using only its title and path and clearing
 * the artist, album, genre and comment. It then closes dialog 3 and shows dialog 2 with the new
 * values.
 */
final class TrackInfoRunnable implements Runnable
{
    final AudioItem item;
    final Audioplayer_1596549850_fcbe23c489 activity;
    
    TrackInfoRunnable(final Audioplayer_1596549850_fcbe23c489 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1596549850_fcbe23c489.access$5300(this.activity);
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackPath = this.item.path;
        Audioplayer_1596549850_fcbe23c489.access$5100(this.activity);
        // The ready flag and fields are set before showDialog(2), so the dialog finds complete
        // data when it is built.
        this.activity.trackInfoReady = true;
        Audioplayer_1596549850_fcbe23c489.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
