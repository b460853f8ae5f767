/*
 * Passes a finished load of one audio item on to the activity's static onItemLoaded. On an error
 * it stores the message in the activity only for codes -3 and -1 and ignores any other code.
 */
package com.brirenex.lguyesleofln;

final class ItemResultListener implements AudioItemSource.ResultListener {
    final Audioplayer_1596551686_6ba09d8c33 activity;
    final AudioItem item;

    ItemResultListener(Audioplayer_1596551686_6ba09d8c33 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1596551686_6ba09d8c33.onItemLoaded(this.activity, this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        if (code == -3 || code == -1) {
            this.activity.lastErrorMessage = message;
        }

    }
}
