/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info message,
 * with no track fields touched.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596551529_d5265550cc$19
implements Runnable
{
	final Audioplayer_1596551529_d5265550cc activity;

	Audioplayer_1596551529_d5265550cc$19(Audioplayer_1596551529_d5265550cc hisParam)
	{
		this.activity = hisParam;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
