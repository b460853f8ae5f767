package com.brirenex.lguyesleofln;

final class Audioplayer_1596550123_772b855c23$16 implements AudioItemSource.ResultListener
{
    
    private final  Audioplayer_1596550123_772b855c23  this$0;
    private final  AudioItem  val$item;
    
    Audioplayer_1596550123_772b855c23$16( Audioplayer_1596550123_772b855c23  this$0,  AudioItem  paramAudioItem2 )
    {
        this.this$0 = this$0;
        val$item = paramAudioItem2;
    }

    /**
     * Passes the result for the captured item on to the activity.
     */
    @Override
    public final void onResult( LoadResult  result )
    {
        Audioplayer_1596550123_772b855c23.applyTrackResult(this$0, val$item, result );
    }

    @Override
    public final void onStatus( String  str, int  i )
    {
        // Only codes -3 and -1 update statusMessage. Other codes are ignored.
        if ( i == -3 || i == -1 )
        {
            this$0.statusMessage = str;
        }
    }
}
