/*
 * Forwards a load result for one AudioItem to the activity through access$3300, and on error
 * stores the message in loadErrorMessage only for error types -3 and -1, ignoring all others.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596632208_e886c2589c$16 implements LoadTask.ResultListener {
   
   final Audioplayer_1596632208_e886c2589c activity;
   final AudioItem item;
   
   Audioplayer_1596632208_e886c2589c$16(Audioplayer_1596632208_e886c2589c activity, AudioItem val) {
      this.activity = activity;
      this.item = val;
   }
   
   @Override
   public final void onResult(LoadResult loadResult) {
            Audioplayer_1596632208_e886c2589c.access$3300(this.activity, this.item, loadResult);
         
   }

   
   @Override
   public final void onError(String string, int errorType) {
            if (errorType == -3 || errorType == -1) {
               this.activity.loadErrorMessage = string;
            }
         
   }
   
}
