/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596632274_9461a9a13c$19 implements Runnable {
	final Audioplayer_1596632274_9461a9a13c activity;

	Audioplayer_1596632274_9461a9a13c$19(
			Audioplayer_1596632274_9461a9a13c outer) {
		this.activity = outer;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
