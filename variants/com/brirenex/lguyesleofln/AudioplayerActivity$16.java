/*
 * Receives the outcome of loading one audio item. onResult hands the result, together with the
 * item captured at construction, back to the activity. onMessage may keep the message as the
 * activity's error text.
 */
package com.brirenex.lguyesleofln;

final class AudioplayerActivity$16 implements AudioItemSource.ResultListener
{
    final AudioplayerActivity activity;
    final AudioItem mItem;
    
    AudioplayerActivity$16(final AudioplayerActivity activity, final AudioItem mItem) {
        this.activity = activity;
        this.mItem = mItem;
    }
    
    @Override
    public final void onResult(final LoadResult loadResult) {
        AudioplayerActivity.access$3300(this.activity, this.mItem, loadResult);
    }
    
    @Override
    public final void onMessage(final String message, final int code) {
        // Only codes -3 and -1 are kept as the activity'message error message. Other codes are ignored.
        if (code == -3 || code == -1) {
            this.activity.errorMessage = message;
        }
    }
}
