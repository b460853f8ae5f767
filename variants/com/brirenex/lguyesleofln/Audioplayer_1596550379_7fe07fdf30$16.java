/*
 * Forwards a track loader's callbacks for one audio item to the owner: a result goes to
 * showTrackInfo together with that item.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596550379_7fe07fdf30$16
    implements TrackLoader.ResultListener
{

    Audioplayer_1596550379_7fe07fdf30$16(Audioplayer_1596550379_7fe07fdf30 audioplayer, AudioItem audioItem)
    {
        owner = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(LoadResult result)
    {
        owner.showTrackInfo(audioItem, result);
    }

    @Override
    public final void onStatus(String message, int code)
    {
        // Only codes -3 and -1 store the message; any other code leaves trackInfoError as it was.
        if(code == -3 || code == -1)
            owner.trackInfoError = message;
    }

    final Audioplayer_1596550379_7fe07fdf30 owner;
    private final AudioItem audioItem;
}
