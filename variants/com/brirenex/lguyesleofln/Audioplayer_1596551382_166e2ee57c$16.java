package com.brirenex.lguyesleofln;

final class Audioplayer_1596551382_166e2ee57c$16
    implements AudioItemSource.ResultListener
{

    @Override
    public final void onResult(LoadResult loadresult)
    {
        // Forwards the result together with the item this listener was created for.
        Audioplayer_1596551382_166e2ee57c.access$3300(outer, item, loadresult);
    }

    @Override
    public final void onStatus(String s, int i)
    {
        // Only codes -3 and -1 overwrite errorMessage. Other codes are ignored.
        if (i == -3 || i == -1)
        {
            outer.errorMessage = s;
        }
    }

    Audioplayer_1596551382_166e2ee57c$16(Audioplayer_1596551382_166e2ee57c audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }

    final Audioplayer_1596551382_166e2ee57c outer;
    final AudioItem item;
}
