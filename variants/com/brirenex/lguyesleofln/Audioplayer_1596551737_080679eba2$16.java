package com.brirenex.lguyesleofln;

/**
 * Load callback for one item. Results are passed on with the item captured at creation.
 */
final class Audioplayer_1596551737_080679eba2$16 implements AudioItemLoader.Listener {

    final Audioplayer_1596551737_080679eba2 this$0;
    final AudioItem val$item;

    Audioplayer_1596551737_080679eba2$16(Audioplayer_1596551737_080679eba2 this$0, AudioItem paramAudioItem)
    {
        this.this$0 = this$0;
        val$item = paramAudioItem;
    }

    @Override
    public final void onResult(LoadResult loadResult)
    {
        Audioplayer_1596551737_080679eba2.access$3300(this$0, val$item, loadResult);
    }

    @Override
    public final void onError(String err, int loadType)
    {
            // Only load types -3 and -1 record the message; other errors are dropped.
            if ((loadType == -3)||(loadType == -1)) {this$0.lastErrorMessage = err;}
    }

}
