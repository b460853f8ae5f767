package com.brirenex.lguyesleofln;

/**
 * Passes fetch results for one item to the player. Status messages are kept only for codes -3 and
 * -1.
 */
final class FetchResultHandler implements AudioItemSource.ResultListener
{
    final AudioItem item;
    final Audioplayer_1596549850_fcbe23c489 this$0;
    
    FetchResultHandler(final Audioplayer_1596549850_fcbe23c489 this$0, final AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }
    
    @Override
    public final void onResult(final LoadResult loadResult) {
        Audioplayer_1596549850_fcbe23c489.access$3300(this.this$0, this.item, loadResult);
    }
    
    @Override
    public final void onStatus(final String message, final int n) {
        if (n == -3 || n == -1) {
            this.this$0.statusMessage = message;
        }
    }
}
