/*
 * Fills the outer activity's track fields for one item when no track info is available: source and
 * URL come from the item, the text fields are emptied, and then dialog 2 is shown.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596551382_166e2ee57c$18
    implements Runnable
{

    @Override
    public final void run()
    {
        // Same field values as the null-info path of the track info listener.
        outer.removeDialog(3);
        Audioplayer_1596551382_166e2ee57c.access$5300(outer);
        outer.trackSource = item.source;
        outer.trackTitle = "";
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackDescription = "";
        outer.trackUrl = item.url;
        Audioplayer_1596551382_166e2ee57c.access$5100(outer);
        // Set before dialog 2 is shown, in the same order as the track info listener.
        outer.trackInfoReady = true;
        Audioplayer_1596551382_166e2ee57c.access$5500(outer);
        outer.showDialog(2);
    }

    Audioplayer_1596551382_166e2ee57c$18(Audioplayer_1596551382_166e2ee57c audioplayer, AudioItem item)
    {
        outer = audioplayer;
        this.item = item;
    }

    final Audioplayer_1596551382_166e2ee57c outer;
    final AudioItem item;
}
