/*
 * When track info for an item arrives, removes dialog 3, fills the activity's track fields from
 * the item and the result, and shows dialog 2; artist, album and genre are blank when the result
 * is null.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596551529_d5265550cc$17
implements TrackInfoListener
{
	final Audioplayer_1596551529_d5265550cc activity;
	final AudioItem item;

	Audioplayer_1596551529_d5265550cc$17(Audioplayer_1596551529_d5265550cc hisParam, AudioItem hisAudioItem)
	{
		this.activity = hisParam;
		this.item = hisAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo result)
	{
		activity.removeDialog(3);
		Audioplayer_1596551529_d5265550cc.access$5300(activity);
		activity.trackTitle = item.title;

		if(result!=null)
		{
			activity.trackArtist = result.artist;
			activity.trackAlbum = result.album;
			activity.trackGenre = result.genre;
		}
		else
		{
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}
		activity.trackComment = "";
		activity.trackPath = item.path;
		Audioplayer_1596551529_d5265550cc.access$5100(activity);
		// The ready flag is set only after every track field has been filled, and before
		// access$5500 runs and the dialog is shown.
		activity.trackInfoReady = true;
		Audioplayer_1596551529_d5265550cc.access$5500(activity);
		activity.showDialog(2);
	}
}
