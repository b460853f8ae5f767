/*
 * Closes dialog 3 and shows a long toast saying track information could not be retrieved; the
 * owner serves as the toast's Context.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596550179_08192275a6$19 implements Runnable
{
	final Audioplayer_1596550179_08192275a6 owner;

	Audioplayer_1596550179_08192275a6$19(Audioplayer_1596550179_08192275a6 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		// Close the progress dialog
		this.owner.removeDialog(3);
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
