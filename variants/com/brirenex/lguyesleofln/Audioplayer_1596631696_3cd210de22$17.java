/*
 * Fills the outer object's track-info fields when info for one item arrives, then swaps dialog 3
 * for dialog 2. Title and location come from the item; artist, album and genre come from
 * trackInfo, or are blank when it is null, and the comment is always blank.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596631696_3cd210de22$17 implements TrackInfoListener
{
    final Audioplayer_1596631696_3cd210de22 outer;
    final AudioItem item;
    
    Audioplayer_1596631696_3cd210de22$17(final Audioplayer_1596631696_3cd210de22 outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1596631696_3cd210de22.access$5300(this.outer);
        this.outer.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        }
        else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        this.outer.infoComment = "";
        this.outer.infoLocation = this.item.location;
        Audioplayer_1596631696_3cd210de22.access$5100(this.outer);
        // Set only after every field and access$5100, and before access$5500 and showDialog(2)
        // run.
        this.outer.trackInfoReady = true;
        Audioplayer_1596631696_3cd210de22.access$5500(this.outer);
        this.outer.showDialog(2);
    }
}
