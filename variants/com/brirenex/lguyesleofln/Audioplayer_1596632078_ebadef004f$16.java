package com.brirenex.lguyesleofln;

final class Audioplayer_1596632078_ebadef004f$16 implements AudioItemSource.ResultListener
{
    final Audioplayer_1596632078_ebadef004f this$0;
    final AudioItem val$mAudio;
    
    Audioplayer_1596632078_ebadef004f$16(final Audioplayer_1596632078_ebadef004f this$0, final AudioItem val$mAudio) {
        this.this$0 = this$0;
        this.val$mAudio = val$mAudio;
    }
    
    @Override
    public final void onLoadResult(final LoadResult loadResult) {
        // Hands the result on together with the item captured when this listener was made.
        Audioplayer_1596632078_ebadef004f.access$3300(this.this$0, this.val$mAudio, loadResult);
    }
    
    @Override
    public final void onLoadError(final String message, final int n) {
        // Only codes -3 and -1 keep the message; other codes are ignored.
        if (n == -3 || n == -1) {
            this.this$0.lastErrorMessage = message;
        }
    }
}
