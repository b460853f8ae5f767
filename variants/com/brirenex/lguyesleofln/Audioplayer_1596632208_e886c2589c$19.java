/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string; unlike $18, it
 * shows no track dialog.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596632208_e886c2589c$19 implements Runnable {
   
   final Audioplayer_1596632208_e886c2589c activity;
   
   Audioplayer_1596632208_e886c2589c$19(Audioplayer_1596632208_e886c2589c audioplayer_e886c2589c) {
      this.activity = audioplayer_e886c2589c;
   }
   
   @Override
   public final void run() {
            this.activity.removeDialog(3);
            Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
         
   }
}
