/*
 * Passes load results for one AudioItem on to the owner's applyLoadResult; errors with any other
 * code are dropped and nothing else happens.
 */
package com.brirenex.lguyesleofln;

final class PlaylistLoadCallback implements AudioItemSource.ResultListener {

    PlaylistLoadCallback(Audioplayer_1596550436_e07e89a0fe owner, AudioItem item) {
        mOwner = owner;
        mItem = item;
    }

    @Override
    public final void onError(String errorText, int errorCode) {
        // The message is kept only for these two error codes.
        if (errorCode == -3 || errorCode == -1)
            mOwner.lastErrorText = errorText;
    }

    @Override
    public final void onDataLoaded(LoadResult result) {
        // The item given at construction goes along with the result, tying it to its request.
        Audioplayer_1596550436_e07e89a0fe.applyLoadResult(mOwner, mItem, result);
    }

    final Audioplayer_1596550436_e07e89a0fe mOwner;
    final AudioItem mItem;
}
