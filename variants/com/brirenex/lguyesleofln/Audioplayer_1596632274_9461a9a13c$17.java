/*
 * Fills the activity's track-info fields when a TrackInfoListener callback arrives, then swaps
 * dialog 3 for dialog 2. Title and URL come from the item. Artist, album and genre come from
 * trackInfo, or are empty when it is null. The comment is always cleared.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596632274_9461a9a13c$17 implements TrackInfoListener {
	final Audioplayer_1596632274_9461a9a13c activity;
	final AudioItem item;

	Audioplayer_1596632274_9461a9a13c$17(
			Audioplayer_1596632274_9461a9a13c outer, AudioItem item) {
		this.activity = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		Audioplayer_1596632274_9461a9a13c.access$5300(activity);
		activity.infoTitle = item.title;
		if (trackInfo != null) {
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoGenre = trackInfo.genre;
		}
		else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoUrl = item.url;
		Audioplayer_1596632274_9461a9a13c.access$5100(activity);
		// Set before access$5500 and showDialog(2) run, so both see the info as ready.
		activity.trackInfoReady = true;
		Audioplayer_1596632274_9461a9a13c.access$5500(activity);
		activity.showDialog(2);
	}
}
