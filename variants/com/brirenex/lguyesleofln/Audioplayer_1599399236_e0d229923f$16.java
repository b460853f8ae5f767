/*
 * Passes the results of loading one AudioItem back to the activity. Each result goes to
 * onItemLoaded with the captured item, and some messages are stored in the activity's
 * opponentexplanation field.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1599399236_e0d229923f$16 implements AudioItemSource.ResultListener {
    final Audioplayer_1599399236_e0d229923f activity;
    final AudioItem item;
    
    Audioplayer_1599399236_e0d229923f$16(final Audioplayer_1599399236_e0d229923f activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onResult(final LoadResult loadResult) {
        this.activity.onItemLoaded(this.item, loadResult);
    }
    
    @Override
    public final void onMessage(final String message, final int code) {
        // Only codes -3 and -1 store the message. With no default case, any other code is dropped.
        switch (code) {
            case -3:
            case -1: {
                this.activity.opponentexplanation = message;
            }
        }
    }
}
