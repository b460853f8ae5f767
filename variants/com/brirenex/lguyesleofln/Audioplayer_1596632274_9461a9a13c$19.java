package com.brirenex.lguyesleofln;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that no track info could be fetched.
 */
final class Audioplayer_1596632274_9461a9a13c$19 implements Runnable {
	final Audioplayer_1596632274_9461a9a13c this$0;

	Audioplayer_1596632274_9461a9a13c$19(
			Audioplayer_1596632274_9461a9a13c outer) {
		this$0 = outer;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
