package com.brirenex.audioplayer;

/**
 * Bound to one AudioItem, and results go to onGetAsxResult together with that item.
 */
final class AudioplayerActivity$16
    implements AudioItemSource.ResultListener
{

    final AudioplayerActivity this$0;
    final AudioItem val$item;

    @Override
    public final void onError(String error, int i)
    {
        // el mensaje solo se guarda para estos dos códigos
        if (i == -3 || i == -1)
        {
            // Other codes leave any earlier errorMessage in place.
            this$0.errorMessage = error;
        }
    }

    @Override
    public final void onResult(LoadResult result)
    {
        this$0.onGetAsxResult(val$item, result);
    }

    AudioplayerActivity$16(AudioplayerActivity outer, AudioItem audioitem)
    {
        this$0 = outer;
        val$item = audioitem;
    }
}
