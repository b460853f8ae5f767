/*
 * Listener for one fetch, bound to its activity and item: fetched results go to the activity's
 * static result handler, and some status messages are stored on the activity.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596550657_14a8e48763$16 implements TrackFetcher.FetchListener
{
    final Audioplayer_1596550657_14a8e48763 activity;
    final AudioItem item;

    Audioplayer_1596550657_14a8e48763$16(final Audioplayer_1596550657_14a8e48763 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackFetched(final TrackResult result) {
        Audioplayer_1596550657_14a8e48763.handleTrackResult(this.activity, this.item, result);
    }

    @Override
    public final void onStatus(final String message, final int code) {
        // Only codes -3 and -1 store the message; any other code is ignored, and statusMessage
        // keeps its earlier text.
        if (code == -3 || code == -1) {
            this.activity.statusMessage = message;
        }
    }
}
