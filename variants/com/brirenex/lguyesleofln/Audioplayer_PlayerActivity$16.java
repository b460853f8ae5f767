package com.brirenex.lguyesleofln;

final class Audioplayer_PlayerActivity$16 implements AudioItemSource.ResultListener {


    Audioplayer_PlayerActivity$16(Audioplayer_PlayerActivity this$0, AudioItem item) {
        this.this$0 = this$0;

        this.item = item;
    }

    private final Audioplayer_PlayerActivity this$0;
    private final AudioItem item;

    @Override
    public final void onResult(LoadResult result) {
        // The item is the one captured when this listener was created, not whatever is current
        // when the result arrives.
        Audioplayer_PlayerActivity.access$3300(this$0, item, result);
    }

    @Override
    public final void onStatus(String message, int requestId) {
        // The message is only kept for the codes -3 and -1
        if (requestId == -3 ||
                requestId == -1) {
            this$0.errorMessage = message;
        }
    }

}
