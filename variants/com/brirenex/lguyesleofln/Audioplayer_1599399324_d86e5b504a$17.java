/*
 * Takes track info for one captured item and fills the player's track fields from it, using empty
 * strings when the result is null. It then shows the track dialog and dialog 2.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1599399324_d86e5b504a$17 implements TrackInfoListener {
            final AudioItem item;
            final  Audioplayer_1599399324_d86e5b504a outer;
            Audioplayer_1599399324_d86e5b504a$17(final  Audioplayer_1599399324_d86e5b504a outer, final AudioItem item) {
                this.outer = outer;
                this.item = item;
            }
            
            @Override
			public void onTrackInfo(final TrackInfo result) {	
				
                outer.removeDialog(3);
              
                outer.cancelTrackInfoRequest();
                
                outer.trackUrl = item.url;
                if (result != null) {
                	outer.trackTitle = result.title;
                	outer.trackArtist = result.artist;
                	outer.trackAlbum = result.album;
                	
                } else {
                	 outer.trackTitle = "";
                     outer.trackArtist = "";
                     outer.trackAlbum = "";
                }
                
                // The comment is cleared in both cases, and the name and URL always come from the
                // item, not from the result.
                outer.trackComment = "";
                
                outer.trackName = item.name;
                
                outer.showTrackDialog(); 
                
                // The flag is set before readyCheckBuffering runs, so that check already sees the
                // info as ready.
                outer.trackInfoReady = true;
                outer.readyCheckBuffering();
                outer.showDialog(2); 
			}
};
