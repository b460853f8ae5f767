package com.brirenex.lguyesleofln;

/**
 * Shows dialog 2 in place of dialog 3 with only the item's title and URL; every other info field
 * is empty.
 */
final class Audioplayer_1596632274_9461a9a13c$18 implements Runnable {
	final Audioplayer_1596632274_9461a9a13c this$0;
	final AudioItem val$item;

	Audioplayer_1596632274_9461a9a13c$18(
			Audioplayer_1596632274_9461a9a13c outer, AudioItem item) {
		this$0 = outer;
		val$item = item;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audioplayer_1596632274_9461a9a13c.access$5300(this$0);
		this$0.infoTitle = val$item.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoUrl = val$item.url;
		Audioplayer_1596632274_9461a9a13c.access$5100(this$0);
		this$0.trackInfoReady = true;
		Audioplayer_1596632274_9461a9a13c.access$5500(this$0);
		this$0.showDialog(2);
	}
}
