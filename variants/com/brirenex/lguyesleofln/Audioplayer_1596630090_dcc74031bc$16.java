package com.brirenex.lguyesleofln;

/**
 * Hands each load result to the outer player together with the AudioItem given at construction.
 */
final class Audioplayer_1596630090_dcc74031bc$16
        implements ResultLoader.ResultListener {
    final Audioplayer_1596630090_dcc74031bc this$0;
    final AudioItem val$a;

    Audioplayer_1596630090_dcc74031bc$16(Audioplayer_1596630090_dcc74031bc paramAudioPlayer, AudioItem paramAudioItem) {
        this$0 = paramAudioPlayer;
        val$a = paramAudioItem;
    }

    @Override
    public final void onResult(LoadResult paramLoadResult) {
        Audioplayer_1596630090_dcc74031bc.access$3300(this$0, val$a, paramLoadResult);
    }

    @Override
    public final void onError(String paramString, int paramInt) {
        // Only error codes -3 and -1 store the message on the player; all other codes are ignored.
        if ((paramInt == -3) || (paramInt == -1)) {
            this$0.errorMessage = paramString;
        }
    }
}
