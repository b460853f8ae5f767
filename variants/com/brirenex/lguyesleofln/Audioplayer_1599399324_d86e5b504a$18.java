/*
 * Falls back to the item's own url and name when track info is abandoned: it cancels the pending
 * request, clears the tag fields, shows the track dialog, then marks the info ready and checks
 * buffering on the outer instance.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1599399324_d86e5b504a$18 implements Runnable {
		private final Audioplayer_1599399324_d86e5b504a outer;
		private final AudioItem item;
		Audioplayer_1599399324_d86e5b504a$18(final Audioplayer_1599399324_d86e5b504a outer, final AudioItem item) {
			this.outer = outer;
			this.item=item;
		}
		
        public void run() {
            outer.removeDialog(3);
                    
            outer.cancelTrackInfoRequest();
            
            // Same outcome as a null result in the track info listener.
            
            outer.trackUrl = item.url;
            
            // Empty strings overwrite any tags left from an earlier track.
            outer.trackTitle = "";
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackComment = "";
            outer.trackName = item.name;
        
            outer.showTrackDialog();
            
            outer.trackInfoReady = true;
            
            outer.readyCheckBuffering();
            outer.showDialog(2); 
        }
};
