/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596632156_4eb8c78867$19 implements Runnable {
	final Audioplayer_1596632156_4eb8c78867 outer;
	Audioplayer_1596632156_4eb8c78867$19(Audioplayer_1596632156_4eb8c78867 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
