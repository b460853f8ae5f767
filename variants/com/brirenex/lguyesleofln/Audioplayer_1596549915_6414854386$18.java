/*
 * Runs the same display steps as ItemTrackInfoListener, but with no track details. Only the title
 * and path come from the item; artist, album, year and comment are set to empty strings. The
 * player's accessor calls keep the same order before dialog 2 is shown.
 */
package com.brirenex.lguyesleofln;

final class ItemTrackInfoRunnable
        implements Runnable {

    private final Audioplayer_1596549915_6414854386 player;

    private final AudioItem item;

    ItemTrackInfoRunnable(Audioplayer_1596549915_6414854386 player,
                          AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);

        Audioplayer_1596549915_6414854386.access$5300(player);

        player.infoTitle = item.title;

        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";

        player.infoComment = "";
        player.infoPath = item.path;

        Audioplayer_1596549915_6414854386.access$5100(player);

        player.showTrackInfo = true;

        Audioplayer_1596549915_6414854386.access$5500(player);
        player.showDialog(2);
    }
}
