package com.brirenex.lguyesleofln;

/**
 * Result listener tied to one AudioItem. The item is handed back along with the result.
 */
final class Audioplayer_1599399078_a3d65f3c0a$16
    implements DownloadResolver.ResultListener
{

    final Audioplayer_1599399078_a3d65f3c0a this$0;
    final AudioItem item;

    @Override
    public final void onStatus(String s, int i)
    {
        // Only status codes -3 and -1 keep their message; all other codes are ignored.
        if (i == -3 || i == -1)
            this$0.lastResultMessage = s;
    }

    @Override
    public final void onResult(LoadResult loadresult)
    {
        Audioplayer_1599399078_a3d65f3c0a.access$3300(this$0, item, loadresult);
    }

    Audioplayer_1599399078_a3d65f3c0a$16(Audioplayer_1599399078_a3d65f3c0a audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        item = audioitem;
    }
}
