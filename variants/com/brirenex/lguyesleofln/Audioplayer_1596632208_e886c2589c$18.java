/*
 * Shows the track dialog for one AudioItem without fetched track info: it removes dialog 3, fills
 * the activity's title and description from the item, clears artist, album, year and comment, and
 * shows dialog 2.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596632208_e886c2589c$18 implements Runnable {
   
   final Audioplayer_1596632208_e886c2589c activity;
   final AudioItem item;
   
   Audioplayer_1596632208_e886c2589c$18(Audioplayer_1596632208_e886c2589c audioplayer_e886c2589c, AudioItem val) {
      this.activity = audioplayer_e886c2589c;
      this.item = val;
   }
   
   @Override
   public final void run() {
            this.activity.removeDialog(3);
            Audioplayer_1596632208_e886c2589c.access$5300(this.activity);
            this.activity.trackTitle = this.item.title;
            // These are the same steps $17 takes for a null trackInfo, so the two must change
            // together.
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackYear = "";
            this.activity.trackComment = "";
            this.activity.trackDescription = this.item.description;
            Audioplayer_1596632208_e886c2589c.access$5100(this.activity);
            this.activity.trackInfoDialogShown = true;
            Audioplayer_1596632208_e886c2589c.access$5500(this.activity);
            this.activity.showDialog(2);
         
   }
}
