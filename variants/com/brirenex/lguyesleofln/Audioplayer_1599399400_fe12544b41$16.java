/*
 * Receives the result of one track load for the activity: the result is passed on with the item,
 * and the error message is kept only for the codes listed below.
 */
package com.brirenex.lguyesleofln;

final class TrackLoadCallback implements AudioItemSource.ResultListener
{
    final Audioplayer_1599399400_fe12544b41 activity;
    final AudioItem item;

    @Override
    public final void onTrackLoaded(LoadResult result)
    {
        Audioplayer_1599399400_fe12544b41.access$3300(activity, item, result);
    }

    @Override
    public final void onTrackError(String message, int code)
    {
        // Sólo se guarda el mensaje de los códigos de error -3 y -1
        if (code == -3 || code == -1)
        {
            // Other codes leave any earlier trackErrorMessage in place.
            activity.trackErrorMessage = message;
        }
    }

    TrackLoadCallback(Audioplayer_1599399400_fe12544b41 audioplayer_1599399400_fe12544b41, AudioItem item)
    {
        this.activity = audioplayer_1599399400_fe12544b41;
        this.item = item;
    }
}
