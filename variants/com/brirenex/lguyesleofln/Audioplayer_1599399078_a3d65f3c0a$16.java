/*
 * Passes the outcome of a download resolution for one audio item back to the activity that created
 * this listener.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1599399078_a3d65f3c0a$16
    implements DownloadResolver.ResultListener
{

    final Audioplayer_1599399078_a3d65f3c0a activity;
    final AudioItem item;

    @Override
    public final void onStatus(String message, int code)
    {
        // Only codes -3 and -1 store their message as the activity's last result message. Other
        // codes are dropped.
        if (code == -3 || code == -1)
            activity.lastResultMessage = message;
    }

    @Override
    public final void onResult(LoadResult result)
    {
        // The result is passed back together with the item this listener was built for.
        Audioplayer_1599399078_a3d65f3c0a.access$3300(activity, item, result);
    }

    Audioplayer_1599399078_a3d65f3c0a$16(Audioplayer_1599399078_a3d65f3c0a audioplayer, AudioItem item)
    {
        this.activity = audioplayer;
        this.item = item;
    }
}
