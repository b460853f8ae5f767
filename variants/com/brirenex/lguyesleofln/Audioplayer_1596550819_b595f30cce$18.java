/*
 * Runnable that takes the same steps as the TrackInfo listener but has no TrackInfo. Every track
 * field is set to an empty string; only the item name and path come from the AudioItem, and dialog
 * 2 is still shown.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596550819_b595f30cce$18 implements Runnable {
	final Audioplayer_1596550819_b595f30cce activity;
	final AudioItem audioItem;


	Audioplayer_1596550819_b595f30cce$18(final Audioplayer_1596550819_b595f30cce audioplayer_1596550819_b595f30cce, final AudioItem audioItem)
	{
		activity = audioplayer_1596550819_b595f30cce;
		this.audioItem = audioItem;
	}


	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audioplayer_1596550819_b595f30cce.finishTrackInfoRequest(activity);
		activity.itemName = audioItem.name;
		activity.trackTitle = "";
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackComment = "";
		activity.itemPath = audioItem.path;
		Audioplayer_1596550819_b595f30cce.applyTrackInfo(activity);
		activity.trackInfoShown = true;
		Audioplayer_1596550819_b595f30cce.prepareTrackInfoDialog(activity);
		activity.showDialog(2);
	}


}
