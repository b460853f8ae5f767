/*
 * Receives the outcome of fetching one audio item. A result goes to the activity's onItemLoaded
 * together with that item, and some errors leave their message in the activity's errorMessage
 * field.
 */
package com.brirenex.audioplayer;

final class ItemFetchListener implements AudioItemSource.ResultListener  {
	
		final AudioPlayerActivity audioplayer;
		final AudioItem item;

		ItemFetchListener(AudioPlayerActivity audioplayer, AudioItem item) {
			this.audioplayer = audioplayer;
			this.item = item;
		}
		
		@Override
		public final void onError(String error, int errno) {
			// Only ERROR_NOT_STARTED and ERROR_DOWNLOAD record the message. Other codes are ignored.
			if (errno == AudioItemSource.ERROR_NOT_STARTED || errno == AudioItemSource.ERROR_DOWNLOAD) {
				audioplayer.errorMessage = error;
			}
		}
		
		@Override
		public final void onResult(LoadResult result) {
			audioplayer.onItemLoaded(item, result);
		}
		
	}
