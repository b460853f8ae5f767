package com.brirenex.lguyesleofln;

final class Audioplayer_1596631633_ce2199b234$16 implements TrackLoader.ResultListener
{
    final AudioItem val$a;
    final Audioplayer_1596631633_ce2199b234 this$0;

    @Override
    public final void onMessage(String s, int i)
    {
        // Only codes -3 and -1 replace lastMessage. All other codes are ignored.
        if (i == -3 || i == -1)
            this$0.lastMessage = s;
    }

    @Override
    public final void onResult(LoadResult loadresult)
    {
        // Passes the captured item along with the result.
        Audioplayer_1596631633_ce2199b234.access$3300(this$0, val$a, loadresult);
    }

    Audioplayer_1596631633_ce2199b234$16(Audioplayer_1596631633_ce2199b234 audioplayer_1596631633_ce2199b234, AudioItem audioitem)
    {
        this$0 = audioplayer_1596631633_ce2199b234;
        val$a = audioitem;
    }
}
