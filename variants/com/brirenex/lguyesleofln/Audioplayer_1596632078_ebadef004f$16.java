/*
 * Load callback for one activity and one audio item: a result is passed to the activity through
 * access$3300, and an error only stores its message when the code is -3 or -1.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596632078_ebadef004f$16 implements AudioItemSource.ResultListener
{
    final Audioplayer_1596632078_ebadef004f activity;
    final AudioItem item;
    
    Audioplayer_1596632078_ebadef004f$16(final Audioplayer_1596632078_ebadef004f activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onLoadResult(final LoadResult loadResult) {
        Audioplayer_1596632078_ebadef004f.access$3300(this.activity, this.item, loadResult);
    }
    
    @Override
    public final void onLoadError(final String message, final int code) {
        // Errors with any other code are dropped, and lastErrorMessage keeps its earlier value.
        if (code == -3 || code == -1) {
            this.activity.lastErrorMessage = message;
        }
    }
}
