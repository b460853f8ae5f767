package com.brirenex.lguyesleofln;

/**
 * Fills the outer instance's info fields from the track info and shows dialog 2 in place of dialog
 * 3.
 */
final class Audioplayer_1596632274_9461a9a13c$17 implements TrackInfoListener {
	final Audioplayer_1596632274_9461a9a13c this$0;
	final AudioItem val$item;

	Audioplayer_1596632274_9461a9a13c$17(
			Audioplayer_1596632274_9461a9a13c outer, AudioItem item) {
		this$0 = outer;
		val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this$0.removeDialog(3);
		Audioplayer_1596632274_9461a9a13c.access$5300(this$0);
		this$0.infoTitle = val$item.title;
		// A null trackInfo gives empty strings, so the dialog never reads null artist, album or
		// genre.
		if (trackInfo != null) {
			this$0.infoArtist = trackInfo.artist;
			this$0.infoAlbum = trackInfo.album;
			this$0.infoGenre = trackInfo.genre;
		}
		else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		this$0.infoComment = "";
		this$0.infoUrl = val$item.url;
		Audioplayer_1596632274_9461a9a13c.access$5100(this$0);
		// Set before access$5500 and showDialog run.
		this$0.trackInfoReady = true;
		Audioplayer_1596632274_9461a9a13c.access$5500(this$0);
		this$0.showDialog(2);
	}
}
