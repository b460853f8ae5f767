/*
 * Removes dialog 3 from the captured activity and shows a long toast with the
 * unable_to_get_track_info string instead.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596632331_cefe7dfa1c$19 implements Runnable
{

	final Audioplayer_1596632331_cefe7dfa1c activity;

	Audioplayer_1596632331_cefe7dfa1c$19(Audioplayer_1596632331_cefe7dfa1c audioplayerlite)
	{
		activity = audioplayerlite;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
