/*
 * Listener tied to one activity and audio item: it passes a load result with the item to the
 * activity's access$3300, and on error stores the message in the activity only for codes -3 and
 * -1.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596630090_dcc74031bc$16
        implements ResultLoader.ResultListener {
    final Audioplayer_1596630090_dcc74031bc activity;
    final AudioItem item;

    Audioplayer_1596630090_dcc74031bc$16(Audioplayer_1596630090_dcc74031bc activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1596630090_dcc74031bc.access$3300(activity, item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Any other code leaves errorMessage unchanged.
        if ((code == -3) || (code == -1)) {
            activity.errorMessage = message;
        }
    }
}
