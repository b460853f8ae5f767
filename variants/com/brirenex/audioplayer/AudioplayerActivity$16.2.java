/*
 * Carries the outcome of loading one item back into AudioplayerActivity: each LoadResult is handed
 * on with the bound item, and the shared errorMessage field is written only for codes -3 and -1.
 */
package com.brirenex.audioplayer;

/**
 * Bound to one AudioItem, and results go to onGetAsxResult together with that item.
 */
final class AudioplayerActivity$16
    implements AudioItemSource.ResultListener
{

    final AudioplayerActivity activity;
    final AudioItem item;

    @Override
    public final void onError(String error, int code)
    {
        // el mensaje solo se guarda para estos dos códigos
        if (code == -3 || code == -1)
        {
            // Other codes leave any earlier errorMessage in place.
            activity.errorMessage = error;
        }
    }

    @Override
    public final void onResult(LoadResult result)
    {
        activity.onGetAsxResult(item, result);
    }

    AudioplayerActivity$16(AudioplayerActivity outer, AudioItem item)
    {
        this.activity = outer;
        this.item = item;
    }
}
