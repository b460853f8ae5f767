/*
 * Passes each LoadResult, with the stored AudioItem, to the activity class's static access$3300.
 * On error it keeps the message in the activity's lastErrorMessage only when the type is -3 or -1.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596631960_04c9bc8ee0$16 implements ResultLoader.ResultListener {
    
    final Audioplayer_1596631960_04c9bc8ee0 activity;
    
    final AudioItem item;
    
    Audioplayer_1596631960_04c9bc8ee0$16(final Audioplayer_1596631960_04c9bc8ee0 audioplayer, final AudioItem item)
    {
        activity = audioplayer;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult loadResult)
    {
        Audioplayer_1596631960_04c9bc8ee0.access$3300(activity, item, loadResult);
    }

    @Override
    public final void onError(String error, int type)
    {
        if(type == -3 || type == -1)
            activity.lastErrorMessage = error;
    }

}
