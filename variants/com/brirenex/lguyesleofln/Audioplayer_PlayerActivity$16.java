/*
 * Adapts an AudioItemSource.ResultListener for one audio item: a result is handed to the
 * activity's access$3300 together with the item captured at construction, and status messages are
 * stored on the activity's errorMessage field.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_PlayerActivity$16 implements AudioItemSource.ResultListener {


    Audioplayer_PlayerActivity$16(Audioplayer_PlayerActivity activity, AudioItem item) {
        this.activity = activity;

        this.item = item;
    }

    private final Audioplayer_PlayerActivity activity;
    private final AudioItem item;

    @Override
    public final void onResult(LoadResult result) {
        // Passing the captured item with the result ties this listener instance to exactly one
        // item.
        Audioplayer_PlayerActivity.access$3300(activity, item, result);
    }

    @Override
    public final void onStatus(String message, int code) {
        // The message is only kept for the codes -3 and -1
        if (code == -3 ||
                code == -1) {
            activity.errorMessage = message;
        }
    }

}
