package com.brirenex.lguyesleofln;

/**
 * Fills the track fields from the returned info, then shows dialog 2 in place of dialog 3.
 */
final class Audioplayer_1596632208_e886c2589c$17 implements TrackInfoListener {
   
   final Audioplayer_1596632208_e886c2589c this$0;
   final AudioItem val$a;
   
   Audioplayer_1596632208_e886c2589c$17(Audioplayer_1596632208_e886c2589c audioplayer_e886c2589c, AudioItem val) {
      this.this$0 = audioplayer_e886c2589c;
      this.val$a = val;
   }
   
   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
            this.this$0.removeDialog(3);
            Audioplayer_1596632208_e886c2589c.access$5300(this.this$0);
            this.this$0.trackTitle = this.val$a.title;
            // Null info clears artist, album and year, so no values from the previous track
            // remain.
            if (trackInfo != null) {
               this.this$0.trackArtist = trackInfo.artist;
               this.this$0.trackAlbum = trackInfo.album;
               this.this$0.trackYear = trackInfo.year;
            } else {
               this.this$0.trackArtist = "";
               this.this$0.trackAlbum = "";
               this.this$0.trackYear = "";
            }
            // The comment is always cleared. Title and description come from the item, not the
            // info.
            this.this$0.trackComment = "";
            this.this$0.trackDescription = this.val$a.description;
            Audioplayer_1596632208_e886c2589c.access$5100(this.this$0);
            this.this$0.trackInfoDialogShown = true;
            Audioplayer_1596632208_e886c2589c.access$5500(this.this$0);
            this.this$0.showDialog(2);

         
   }
}
