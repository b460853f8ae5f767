/*
 * Hands each LoadResult to the activity through access$3300, paired with the bound item. Error
 * reports write the activity's errorMessage field, depending on the code.
 */
package com.brirenex.lguyesleofln;

/**
 * Passes a load result for one item back to the activity.
 */
final class AudioplayerActivity$16 implements AudioItemSource.ResultListener
{
    final AudioplayerActivity activity;
    final AudioItem item;
    
    AudioplayerActivity$16(final AudioplayerActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onResult(final LoadResult loadResult) {
        AudioplayerActivity.access$3300(activity, item, loadResult);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // Only error codes -3 and -1 keep the message. All other codes are ignored.
        if (code == -3 || code == -1) {
            activity.errorMessage = message;
        }
    }
}
