package com.brirenex.lguyesleofln;

final class Audioplayer_1596551529_d5265550cc$17
implements TrackInfoListener
{
	final Audioplayer_1596551529_d5265550cc this$0;
	final AudioItem item;

	Audioplayer_1596551529_d5265550cc$17(Audioplayer_1596551529_d5265550cc hisParam, AudioItem hisAudioItem)
	{
		this$0 = hisParam;
		this.item = hisAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo result)
	{
		// Dialog 3 is removed before dialog 2 is shown at the end.
		this$0.removeDialog(3);
		Audioplayer_1596551529_d5265550cc.access$5300(this$0);
		this$0.trackTitle = item.title;

		if(result!=null)
		{
			this$0.trackArtist = result.artist;
			this$0.trackAlbum = result.album;
			this$0.trackGenre = result.genre;
		}
		else
		{
			// Clearing these fields when no info came back keeps the previous track's artist,
			// album and genre from showing.
			this$0.trackArtist = "";
			this$0.trackAlbum = "";
			this$0.trackGenre = "";
		}
		this$0.trackComment = "";
		this$0.trackPath = item.path;
		Audioplayer_1596551529_d5265550cc.access$5100(this$0);
		// Set only after every track field is filled, so readers never see a partial set.
		this$0.trackInfoReady = true;
		Audioplayer_1596551529_d5265550cc.access$5500(this$0);
		this$0.showDialog(2);
	}
}
