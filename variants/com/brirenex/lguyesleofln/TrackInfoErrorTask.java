/*
 * Runnable that, when run, closes the activity's dialog with id 3 and shows a long toast saying
 * the track info could not be fetched.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Audioplayer_1599400246_18bb8ba465 activity;

	/**
	 * <p>Constructor for TrackInfoErrorTask.</p>
	 *
	 * @param activity a {@link com.brirenex.lguyesleofln.Audioplayer_1599400246_18bb8ba465} object.
	 */
	TrackInfoErrorTask(Audioplayer_1599400246_18bb8ba465 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// removeDialog discards the managed dialog, so the next showDialog(3) builds it anew
		// instead of reusing it.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
