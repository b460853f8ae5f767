/*
 * Fills the activity's track-info fields with only the item's title and URL, leaving artist,
 * album, genre and comment empty. It then marks the info ready and swaps dialog 3 for dialog 2, as
 * the null-trackInfo path of the TrackInfoListener does.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596632274_9461a9a13c$18 implements Runnable {
	final Audioplayer_1596632274_9461a9a13c activity;
	final AudioItem item;

	Audioplayer_1596632274_9461a9a13c$18(
			Audioplayer_1596632274_9461a9a13c outer, AudioItem item) {
		this.activity = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audioplayer_1596632274_9461a9a13c.access$5300(activity);
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoUrl = item.url;
		Audioplayer_1596632274_9461a9a13c.access$5100(activity);
		activity.trackInfoReady = true;
		Audioplayer_1596632274_9461a9a13c.access$5500(activity);
		activity.showDialog(2);
	}
}
