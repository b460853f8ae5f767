/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info message,
 * leaving the activity's track fields untouched.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596550819_b595f30cce$19 implements Runnable {
	final Audioplayer_1596550819_b595f30cce activity;


	Audioplayer_1596550819_b595f30cce$19(final Audioplayer_1596550819_b595f30cce audioplayer_1596550819_b595f30cce)
	{
		activity = audioplayer_1596550819_b595f30cce;
	}


	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity,
									R.string.unable_to_get_track_info,
									Toast.LENGTH_LONG).show();
	}


}
