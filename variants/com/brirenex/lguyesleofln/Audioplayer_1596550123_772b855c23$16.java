/*
 * Passes the outcome of an AudioItemSource request for one item back to the activity: a result
 * goes to applyTrackResult together with the stored item, while a status call updates
 * statusMessage only for codes -3 and -1 and ignores every other code.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596550123_772b855c23$16 implements AudioItemSource.ResultListener
{
    
    private final  Audioplayer_1596550123_772b855c23  activity;
    private final  AudioItem  item;
    
    Audioplayer_1596550123_772b855c23$16( Audioplayer_1596550123_772b855c23  activity,  AudioItem  item )
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult( LoadResult  result )
    {
        Audioplayer_1596550123_772b855c23.applyTrackResult(activity, item, result );
    }

    @Override
    public final void onStatus( String  message, int  code )
    {
        if ( code == -3 || code == -1 )
        {
            activity.statusMessage = message;
        }
    }
}
