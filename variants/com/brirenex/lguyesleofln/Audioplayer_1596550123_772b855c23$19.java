/*
 * Removes the activity's dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596550123_772b855c23$19 implements Runnable
{
    
    private final  Audioplayer_1596550123_772b855c23  activity;
    
    Audioplayer_1596550123_772b855c23$19(  Audioplayer_1596550123_772b855c23  activity )
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog( 3 );
        Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
    }
}
