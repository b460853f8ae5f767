package com.brirenex.lguyesleofln;

/**
 * Shows dialog 2 without fetched info. Only title and description are set, and the other fields
 * are cleared so the previous track's values do not show.
 */
final class Audioplayer_1596632208_e886c2589c$18 implements Runnable {
   
   final Audioplayer_1596632208_e886c2589c this$0;
   final AudioItem val$a;
   
   Audioplayer_1596632208_e886c2589c$18(Audioplayer_1596632208_e886c2589c audioplayer_e886c2589c, AudioItem val) {
      this.this$0 = audioplayer_e886c2589c;
      this.val$a = val;      
   }
   
   @Override
   public final void run() {
            this.this$0.removeDialog(3);
            Audioplayer_1596632208_e886c2589c.access$5300(this.this$0);
            this.this$0.trackTitle = this.val$a.title;
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackYear = "";
            this.this$0.trackComment = "";
            this.this$0.trackDescription = this.val$a.description;
            Audioplayer_1596632208_e886c2589c.access$5100(this.this$0);
            this.this$0.trackInfoDialogShown = true;
            Audioplayer_1596632208_e886c2589c.access$5500(this.this$0);
            this.this$0.showDialog(2);
         
   }
}
