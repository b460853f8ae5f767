/*
 * Fills the player's info fields for one audio item when track details arrive, then shows dialog
 * 2. Title and path come from the item; artist, album and year come from the track info. Between
 * these steps the player's access$5300, access$5100 and access$5500 run in that fixed order, and
 * showTrackInfo is set before the dialog opens.
 */
package com.brirenex.lguyesleofln;

final class ItemTrackInfoListener
        implements TrackInfoListener {

    private final Audioplayer_1596549915_6414854386 player;

    private final AudioItem item;

    ItemTrackInfoListener(Audioplayer_1596549915_6414854386 player,
                          AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);

        Audioplayer_1596549915_6414854386.access$5300(player);

        player.infoTitle = item.title;

        // A null trackInfo leaves artist, album and year as empty strings rather than null; the
        // comment is blanked in every case.
        if (trackInfo != null) {
            player.infoArtist = trackInfo.artist;
            player.infoAlbum = trackInfo.album;
            player.infoYear = trackInfo.year;
        }
        else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }

        player.infoComment = "";
        player.infoPath = item.path;

        Audioplayer_1596549915_6414854386.access$5100(player);

        player.showTrackInfo = true;

        Audioplayer_1596549915_6414854386.access$5500(player);

        player.showDialog(2);
    }
}
