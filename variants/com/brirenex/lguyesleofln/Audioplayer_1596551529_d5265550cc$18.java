/*
 * Runnable that fills the activity's track fields from the item alone, leaving artist, album,
 * genre and comment blank, then follows the same dialog sequence as the track-info listener does
 * for a null result.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596551529_d5265550cc$18
implements Runnable
{
	final Audioplayer_1596551529_d5265550cc activity;
	final AudioItem item;

	Audioplayer_1596551529_d5265550cc$18(Audioplayer_1596551529_d5265550cc hisParam, AudioItem item)
	{
		this.activity = hisParam;
		this.item = item;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audioplayer_1596551529_d5265550cc.access$5300(activity);
		activity.trackTitle = item.title;
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackPath = item.path;
		Audioplayer_1596551529_d5265550cc.access$5100(activity);
		// Set only after every field is filled, before access$5500 and the dialog.
		activity.trackInfoReady = true;
		Audioplayer_1596551529_d5265550cc.access$5500(activity);
		activity.showDialog(2);
	}
}
