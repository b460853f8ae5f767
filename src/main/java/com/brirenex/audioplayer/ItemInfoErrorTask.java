/*
 * Runnable that removes the activity's dialog with id 3 and shows a long toast saying the track
 * info could not be fetched.
 */
package com.brirenex.audioplayer;

import android.widget.Toast;

final class ItemInfoErrorTask implements Runnable {

		final AudioPlayerActivity audioplayer;
		ItemInfoErrorTask(AudioPlayerActivity audioplayer) {
			this.audioplayer = audioplayer;
		}
		
		@Override
		public final void run() {
			audioplayer.removeDialog(3);
			Toast.makeText(
					audioplayer, R.string.unable_to_get_track_info,
					Toast.LENGTH_LONG).show();
		}
	}
