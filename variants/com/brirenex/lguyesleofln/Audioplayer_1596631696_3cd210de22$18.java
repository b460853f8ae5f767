/*
 * Runs the same steps as the listener in Audioplayer_1596631696_3cd210de22$17 as if no track info
 * had arrived: dialog 3 is removed, title and location come from the item, every other info field
 * is blank, trackInfoReady is set and dialog 2 is shown.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596631696_3cd210de22$18 implements Runnable
{
    final Audioplayer_1596631696_3cd210de22 outer;
    final AudioItem item;
    
    Audioplayer_1596631696_3cd210de22$18(final Audioplayer_1596631696_3cd210de22 outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1596631696_3cd210de22.access$5300(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoLocation = this.item.location;
        Audioplayer_1596631696_3cd210de22.access$5100(this.outer);
        this.outer.trackInfoReady = true;
        Audioplayer_1596631696_3cd210de22.access$5500(this.outer);
        this.outer.showDialog(2);
    }
}
