package com.brirenex.lguyesleofln;

final class Audioplayer_1596550767_ddf3b43c9e$16 implements AudioItemSource.ResultListener {
    final /* synthetic */ Audioplayer_1596550767_ddf3b43c9e this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1596550767_ddf3b43c9e$16(final Audioplayer_1596550767_ddf3b43c9e this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onResult(final LoadResult loadResult) {
        // Passes the result to the outer class together with the item it was requested for.
        Audioplayer_1596550767_ddf3b43c9e.access$3300(this.this$0, this.val$item, loadResult);
    }

    @Override
    public final void onFailure(final String message, final int n) {
        // Only codes -1 and -3 record the message in lastError. Any other failure code is ignored.
        switch (n) {
            case -1:
            case -3: {
                this.this$0.lastError = message;
            }
        }
    }
}
