package com.brirenex.lguyesleofln;

final class Audioplayer_1599399236_e0d229923f$16 implements AudioItemSource.ResultListener {
    final Audioplayer_1599399236_e0d229923f this$0;
    final AudioItem val$item;
    
    Audioplayer_1599399236_e0d229923f$16(final Audioplayer_1599399236_e0d229923f this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onResult(final LoadResult loadResult) {
        this.this$0.onItemLoaded(this.val$item, loadResult);
    }
    
    @Override
    public final void onMessage(final String opponentexplanation, final int n) {
        // Only codes -3 and -1 store the message. -3 falls through to -1 on purpose, and every
        // other code is ignored.
        switch (n) {
            case -3:
            case -1: {
                this.this$0.opponentexplanation = opponentexplanation;
            }
        }
    }
}
