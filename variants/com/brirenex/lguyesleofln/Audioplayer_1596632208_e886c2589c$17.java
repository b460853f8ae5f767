/*
 * Fills the activity's track fields for one AudioItem when track info arrives, then removes dialog
 * 3 and shows dialog 2. Title and description always come from the item; artist, album and year
 * come from trackInfo, or become empty strings when it is null.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596632208_e886c2589c$17 implements TrackInfoListener {
   
   final Audioplayer_1596632208_e886c2589c activity;
   final AudioItem item;
   
   Audioplayer_1596632208_e886c2589c$17(Audioplayer_1596632208_e886c2589c audioplayer_e886c2589c, AudioItem val) {
      this.activity = audioplayer_e886c2589c;
      this.item = val;
   }
   
   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
            this.activity.removeDialog(3);
            Audioplayer_1596632208_e886c2589c.access$5300(this.activity);
            this.activity.trackTitle = this.item.title;
            if (trackInfo != null) {
               this.activity.trackArtist = trackInfo.artist;
               this.activity.trackAlbum = trackInfo.album;
               this.activity.trackYear = trackInfo.year;
            } else {
               this.activity.trackArtist = "";
               this.activity.trackAlbum = "";
               this.activity.trackYear = "";
            }
            // Comment is cleared in both cases, so a value left from an earlier track never shows.
            this.activity.trackComment = "";
            this.activity.trackDescription = this.item.description;
            Audioplayer_1596632208_e886c2589c.access$5100(this.activity);
            this.activity.trackInfoDialogShown = true;
            Audioplayer_1596632208_e886c2589c.access$5500(this.activity);
            this.activity.showDialog(2);

         
   }
}
