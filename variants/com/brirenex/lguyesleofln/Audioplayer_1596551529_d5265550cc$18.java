package com.brirenex.lguyesleofln;

final class Audioplayer_1596551529_d5265550cc$18
implements Runnable
{
	final Audioplayer_1596551529_d5265550cc this$0;
	final AudioItem item;

	Audioplayer_1596551529_d5265550cc$18(Audioplayer_1596551529_d5265550cc hisParam, AudioItem item)
	{
		this$0 = hisParam;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Audioplayer_1596551529_d5265550cc.access$5300(this$0);
		// Fallback when no track info is available: only the title and path come from the item,
		// and every other field is empty.
		this$0.trackTitle = item.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackGenre = "";
		this$0.trackComment = "";
		this$0.trackPath = item.path;
		Audioplayer_1596551529_d5265550cc.access$5100(this$0);
		this$0.trackInfoReady = true;
		Audioplayer_1596551529_d5265550cc.access$5500(this$0);
		this$0.showDialog(2);
	}
}
