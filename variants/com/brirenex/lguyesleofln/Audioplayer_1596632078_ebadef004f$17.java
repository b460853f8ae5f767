package com.brirenex.lguyesleofln;

final class Audioplayer_1596632078_ebadef004f$17 implements TrackInfoListener
{
    final Audioplayer_1596632078_ebadef004f this$0;
    final AudioItem val$mAudio;
    
    Audioplayer_1596632078_ebadef004f$17(final Audioplayer_1596632078_ebadef004f this$0, final AudioItem val$mAudio) {
        this.this$0 = this$0;
        this.val$mAudio = val$mAudio;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed before the fields are filled.
        this.this$0.removeDialog(3);
        Audioplayer_1596632078_ebadef004f.access$5300(this.this$0);
        this.this$0.trackName = this.val$mAudio.name;
        // Without track info, the artist, title and album fields are set to empty strings, so the
        // previous track's values are not shown.
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackTitle = trackInfo.title;
            this.this$0.trackAlbum = trackInfo.album;
        }
        else {
            this.this$0.trackTitle = "";
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
        }
        this.this$0.trackComment = "";
        this.this$0.trackLocation = this.val$mAudio.location;
        Audioplayer_1596632078_ebadef004f.access$5100(this.this$0);
        // All fields are set before dialog 2 is shown.
        this.this$0.showTrackInfo = true;
        Audioplayer_1596632078_ebadef004f.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
