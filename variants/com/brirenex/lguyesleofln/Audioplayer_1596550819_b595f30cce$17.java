/*
 * Callback that receives TrackInfo for one AudioItem and shows it. It removes dialog 3, ends the
 * pending request, fills the activity's track fields from the item and the info, applies them,
 * marks the info as shown, then prepares and shows dialog 2.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596550819_b595f30cce$17 implements TrackInfoListener {
	final Audioplayer_1596550819_b595f30cce activity;
	final AudioItem audioItem;


	Audioplayer_1596550819_b595f30cce$17(final Audioplayer_1596550819_b595f30cce audioplayer_1596550819_b595f30cce, final AudioItem audioItem)
	{
		activity = audioplayer_1596550819_b595f30cce;
		this.audioItem = audioItem;
	}


	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
	{
		activity.removeDialog(3);
		Audioplayer_1596550819_b595f30cce.finishTrackInfoRequest(activity);
		activity.itemName = audioItem.name;
		
		// A null TrackInfo leaves title, artist and album as empty strings, the same result the
		// Runnable variant gives.
		if(trackInfo != null) {
			activity.trackTitle = trackInfo.title;
			activity.trackArtist = trackInfo.artist;
			activity.trackAlbum = trackInfo.album;
		} else {
			activity.trackTitle = "";
			activity.trackArtist = "";
			activity.trackAlbum = "";
		}
		
		// The comment field is always cleared, whatever TrackInfo holds.
		activity.trackComment = "";
		activity.itemPath = audioItem.path;
		Audioplayer_1596550819_b595f30cce.applyTrackInfo(activity);
		activity.trackInfoShown = true;
		Audioplayer_1596550819_b595f30cce.prepareTrackInfoDialog(activity);
		activity.showDialog(2);
	}


}
