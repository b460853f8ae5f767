package com.brirenex.lguyesleofln;

/**
 * Forwards track loading results to the owner for the item captured when this listener was
 * created.
 */
final class Audioplayer_1596550379_7fe07fdf30$16
    implements TrackLoader.ResultListener
{

    Audioplayer_1596550379_7fe07fdf30$16(Audioplayer_1596550379_7fe07fdf30 audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        audioItem = audioitem;
    }

    @Override
    public final void onResult(LoadResult loadresult)
    {
        owner.showTrackInfo(audioItem, loadresult);
    }

    @Override
    public final void onStatus(String s, int i)
    {
        // Only status codes -3 and -1 store the message in trackInfoError. All other codes are
        // ignored.
        if(i == -3 || i == -1)
            owner.trackInfoError = s;
    }

    final Audioplayer_1596550379_7fe07fdf30 owner;
    private final AudioItem audioItem;
}
