/*
 * Fills the outer player's track-info fields for one item once a track-info lookup answers, then
 * refreshes them and shows dialog 2.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596632156_4eb8c78867$17 implements TrackInfoListener {
	final Audioplayer_1596632156_4eb8c78867 outer;
	final AudioItem item;
	Audioplayer_1596632156_4eb8c78867$17(Audioplayer_1596632156_4eb8c78867 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.cancelTrackInfoRequest();
		outer.infoTitle = item.title;

		// A null result still shows the dialog, with blank artist, album and year; title and
		// description always come from the item.
		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoYear = trackInfo.year;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoYear = "";
		}
		outer.infoComment = "";
		outer.infoDescription = item.description;

		outer.refreshTrackInfo();
		outer.infoReady = true;
		outer.updateConfiguredRepeatMode();
		outer.showDialog(2);

	}
}
