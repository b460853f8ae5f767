/*
 * Receives the track-loading outcome for one item on the activity's behalf. Messages with code -3
 * or -1 become the activity's lastMessage, and the result is passed with the item to the
 * activity's access$3300.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596631633_ce2199b234$16 implements TrackLoader.ResultListener
{
    final AudioItem item;
    final Audioplayer_1596631633_ce2199b234 activity;

    @Override
    public final void onMessage(String message, int code)
    {
        // Other codes are ignored and leave lastMessage unchanged.
        if (code == -3 || code == -1)
            activity.lastMessage = message;
    }

    @Override
    public final void onResult(LoadResult result)
    {
        Audioplayer_1596631633_ce2199b234.access$3300(activity, item, result);
    }

    Audioplayer_1596631633_ce2199b234$16(Audioplayer_1596631633_ce2199b234 audioplayer_1596631633_ce2199b234, AudioItem item)
    {
        this.activity = audioplayer_1596631633_ce2199b234;
        this.item = item;
    }
}
