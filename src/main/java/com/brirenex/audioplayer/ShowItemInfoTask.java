/*
 * Runnable that fills the activity's track fields from the item alone and blanks the rest. It then
 * runs the same closing steps, in the same order, as ItemInfoListener does for a null result.
 */
package com.brirenex.audioplayer;

/**
 * Shows item info without fetched track data: only the title and attribution are set.
 */
final class ShowItemInfoTask implements Runnable {

		final AudioPlayerActivity audioplayer;
		final AudioItem item;

		ShowItemInfoTask(AudioPlayerActivity audioplayer, AudioItem item) {
			this.audioplayer = audioplayer;
			this.item = item;
		}
		
		@Override
		public final void run() {
			audioplayer.removeDialog(3);
			audioplayer.hideTrackInfoLoadingMessage();
			audioplayer.trackTitle = item.title;
			audioplayer.trackArtist = "";
			audioplayer.trackAlbum = "";
			audioplayer.trackGenre = "";
			audioplayer.trackComments = "";
			audioplayer.trackAttribution = item.attribution;
			audioplayer.showItemAttributionInfo();
			// The ready flag is set before the message update and before dialog 2 is shown.
			audioplayer.trackInfoReady = true;
			audioplayer.updateTrackInfoMessage();
			audioplayer.showDialog(2);

		}
	}
