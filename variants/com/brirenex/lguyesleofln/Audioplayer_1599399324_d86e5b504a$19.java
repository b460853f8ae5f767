/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string; it touches the
 * activity's UI, so it must run on the main thread.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1599399324_d86e5b504a$19 implements Runnable {
		Audioplayer_1599399324_d86e5b504a$19(Audioplayer_1599399324_d86e5b504a audioplayer_1599399324_d86e5b504a) {
			outer = audioplayer_1599399324_d86e5b504a;
		}
		final Audioplayer_1599399324_d86e5b504a outer;
        
        public void run() {
        	outer.removeDialog(3);
    
        	Toast.makeText(outer, R.string.unable_to_get_track_info, 
        			Toast.LENGTH_LONG).show();
        }
}
