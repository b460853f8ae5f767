/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1596631847_c55b541489 activity;

	TrackInfoErrorRunnable(Audioplayer_1596631847_c55b541489 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
