/*
 * Receives the outcome of a stream load for one audio item and routes it back to the player. A
 * result is passed, together with the item, to access$3300. An error only records the playlist id
 * on the player, and only for error codes -3 and -1.
 */
package com.brirenex.lguyesleofln;

final class ItemResultListener
        implements StreamLoader.ResultListener {

    private final Audioplayer_1596549915_6414854386 player;

    private final AudioItem item;

    ItemResultListener(Audioplayer_1596549915_6414854386 player,
                       AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult streamItem) {
        Audioplayer_1596549915_6414854386.access$3300(
                player,
                item,
                streamItem);
    }

    @Override
    public final void onError(String playlistId,
                              int errorCode) {
        // Any other error code leaves failedPlaylistId unchanged.
        if (errorCode == -3 || errorCode == -1) {
            player.failedPlaylistId = playlistId;
        }
    }
}
