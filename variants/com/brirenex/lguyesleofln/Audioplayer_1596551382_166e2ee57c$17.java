/*
 * Listener that acts when track info arrives for one audio item. It closes dialog 3, copies the
 * item's source and URL into the player's track fields, and fills title, artist and album from the
 * info. A null trackInfo leaves those three as empty strings, and the description is always
 * cleared. The player's access$ methods run between these steps in the order shown. Finally it
 * marks the info ready and shows dialog 2.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596551382_166e2ee57c$17
    implements TrackInfoListener
{

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        outer.removeDialog(3);
        Audioplayer_1596551382_166e2ee57c.access$5300(outer);
        outer.trackSource = item.source;
        if (trackInfo != null)
        {
            outer.trackTitle = trackInfo.title;
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
        } else
        {
            outer.trackTitle = "";
            outer.trackArtist = "";
            outer.trackAlbum = "";
        }
        outer.trackDescription = "";
        outer.trackUrl = item.url;
        Audioplayer_1596551382_166e2ee57c.access$5100(outer);
        outer.trackInfoReady = true;
        Audioplayer_1596551382_166e2ee57c.access$5500(outer);
        outer.showDialog(2);
    }

    Audioplayer_1596551382_166e2ee57c$17(Audioplayer_1596551382_166e2ee57c audioplayer, AudioItem item)
    {
        outer = audioplayer;
        this.item = item;
    }

    final Audioplayer_1596551382_166e2ee57c outer;
    final AudioItem item;
}
