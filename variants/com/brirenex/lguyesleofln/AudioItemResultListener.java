package com.brirenex.lguyesleofln;

// Forwards the load result of an audio item to the player and
// remembers the source of failed loads
final class AudioItemResultListener implements AudioItemSource.ResultListener {
    private final Audioplayer owner;
    private final AudioItem item;

    AudioItemResultListener(Audioplayer aOwner, AudioItem aItem) {
        owner = aOwner;
        item = aItem;
    }

    @Override
    public final void onResult(LoadResult result) {
        owner.handleItemResult(item, result);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Handle errors
        if ((errorCode == -3) ||
                (errorCode == -1)) {
            // Only codes -3 and -1 record the url in owner.lastErrorUrl. Every other code is
            // dropped.
            owner.lastErrorUrl = url;
        }
    }
}
