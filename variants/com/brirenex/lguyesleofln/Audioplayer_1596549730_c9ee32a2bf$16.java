/*
 * Receives the outcome of a ResultLoader request for one audio item, handing a loaded result and
 * the item back to the activity and keeping the error message only for some codes.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596549730_c9ee32a2bf$16 implements ResultLoader.ResultListener {
    final Audioplayer_1596549730_c9ee32a2bf activity;
    final AudioItem item;

    Audioplayer_1596549730_c9ee32a2bf$16(Audioplayer_1596549730_c9ee32a2bf activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1596549730_c9ee32a2bf.access$3300(activity, item, result);
    }

    @Override
    public final void onError(String message, int errCode) {
        // Only codes -1 and -3 store the message in the activity; every other code is dropped.
        switch (errCode) {
            default:
                break;

            case -1:
            case -3:
                activity.errorMessage = message;
                break;
        }
    }
}
