/*
 * Copies fetched track info for one item into the activity's track fields, then marks the info
 * ready, refreshes the message and shows dialog 2. Title and attribution always come from the item
 * itself.
 */
package com.brirenex.audioplayer;

final class ItemInfoListener implements TrackInfoListener {

		final AudioPlayerActivity audioplayer;
		final AudioItem item;

		ItemInfoListener(AudioPlayerActivity audioplayer, AudioItem item) {
			this.audioplayer = audioplayer;
			this.item = item;
		}
		
		@Override
		public final void onTrackInfo(TrackInfo trackInfo) {
			audioplayer.removeDialog(3);
			audioplayer.hideTrackInfoLoadingMessage();
			audioplayer.trackTitle = item.title;
			// A null result still completes the whole flow, with artist, album and genre left
			// blank.
			if (trackInfo != null) {
				audioplayer.trackArtist = trackInfo.artist;
				audioplayer.trackAlbum = trackInfo.album;
				audioplayer.trackGenre = trackInfo.genre;
			} else {
				audioplayer.trackArtist = "";
				audioplayer.trackAlbum = "";
				audioplayer.trackGenre = "";
			}
			audioplayer.trackComments = "";
			audioplayer.trackAttribution = item.attribution;
			audioplayer.showItemAttributionInfo();
			audioplayer.trackInfoReady = true;
			audioplayer.updateTrackInfoMessage();
			audioplayer.showDialog(2);

		}
	}
