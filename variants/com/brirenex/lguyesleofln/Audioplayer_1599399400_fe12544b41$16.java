package com.brirenex.lguyesleofln;

/**
 * Listener tied to one AudioItem, which it passes with each load result. Error messages are kept
 * only for codes -3 and -1; all other codes are dropped.
 */
final class TrackLoadCallback implements AudioItemSource.ResultListener
{
    final Audioplayer_1599399400_fe12544b41 this$0;
    final AudioItem val$item;

    @Override
    public final void onTrackLoaded(LoadResult loadresult)
    {
        Audioplayer_1599399400_fe12544b41.access$3300(this$0, val$item, loadresult);
    }

    @Override
    public final void onTrackError(String s, int i)
    {
        // Sólo se guarda el mensaje de los códigos de error -3 y -1
        if (i == -3 || i == -1)
        {
            this$0.trackErrorMessage = s;
        }
    }

    TrackLoadCallback(Audioplayer_1599399400_fe12544b41 audioplayer_1599399400_fe12544b41, AudioItem audioitem)
    {
        this$0 = audioplayer_1599399400_fe12544b41;
        val$item = audioitem;
    }
}
