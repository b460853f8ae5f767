package com.brirenex.lguyesleofln;

/**
 * Forwards results to access$3300 together with the item it was created for.
 */
final class Audioplayer_1596632208_e886c2589c$16 implements LoadTask.ResultListener {
   
   final Audioplayer_1596632208_e886c2589c this$0;
   final AudioItem val$a;
   
   Audioplayer_1596632208_e886c2589c$16(Audioplayer_1596632208_e886c2589c activity, AudioItem val) {
      this.this$0 = activity;
      this.val$a = val;      
   }
   
   @Override
   public final void onResult(LoadResult loadResult) {
            Audioplayer_1596632208_e886c2589c.access$3300(this.this$0, this.val$a, loadResult);
         
   }

   
   @Override
   public final void onError(String string, int errorType) {
            // Only error types -3 and -1 set loadErrorMessage. Other errors leave it unchanged.
            if (errorType == -3 || errorType == -1) {
               this.this$0.loadErrorMessage = string;
            }
         
   }
   
}
