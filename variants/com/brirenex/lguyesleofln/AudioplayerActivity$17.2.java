package com.brirenex.lguyesleofln;

/**
 * Fills the track info fields for one item, then shows dialog 2 in place of dialog 3.
 */
final class AudioplayerActivity$17 implements TrackInfoListener
{
    final AudioplayerActivity this$0;
    final AudioItem val$item;
    
    AudioplayerActivity$17(final AudioplayerActivity activity, final AudioItem item) {
        this$0 = activity;
        val$item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this$0);
        this$0.infoTitle = val$item.title;
        // With no trackInfo, artist, album and year become empty strings instead of keeping the
        // previous item's values.
        if (trackInfo != null) {
            this$0.infoArtist = trackInfo.artist;
            this$0.infoAlbum = trackInfo.album;
            this$0.infoYear = trackInfo.year;
        }
        else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        this$0.infoComment = "";
        this$0.infoSource = val$item.source;
        AudioplayerActivity.access$5100(this$0);
        // infoAvailable is set to true before showDialog(2) is called.
        this$0.infoAvailable = true;
        AudioplayerActivity.access$5500(this$0);
        this$0.showDialog(2);
    }
}
