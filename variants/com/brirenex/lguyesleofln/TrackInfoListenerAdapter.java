/*
 * Adapts the item-source result callback to the parent player, forwarding each result to
 * handleLoadResult together with the item bound at construction.
 */
package com.brirenex.lguyesleofln;

/**
 * Remote track info query result listener.
 */
final class TrackInfoListenerAdapter implements AudioItemSource.ResultListener {

    final Audioplayer_1596630244_e8008c70e3 audioPlayer;
    final AudioItem item;

    TrackInfoListenerAdapter(Audioplayer_1596630244_e8008c70e3 parent, AudioItem item)
    {
        this.audioPlayer = parent;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        audioPlayer.handleLoadResult(item, result);
    }

    @Override
    public final void onError(String errorMsg, int errorCode)
    {
        // Only error codes -3 and -1 store the message in lastErrorMessage; any other code is
        // ignored.
        if (-3 == errorCode ||
                -1 == errorCode) {
            audioPlayer.lastErrorMessage = errorMsg;
        }
    }
}
