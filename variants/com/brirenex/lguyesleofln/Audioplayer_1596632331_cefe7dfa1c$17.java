package com.brirenex.lguyesleofln;

final class Audioplayer_1596632331_cefe7dfa1c$17
	implements TrackInfoListener
{

	final Audioplayer_1596632331_cefe7dfa1c activity;
	final AudioItem audioItem;
	
	Audioplayer_1596632331_cefe7dfa1c$17(Audioplayer_1596632331_cefe7dfa1c audioplayerlite, AudioItem audioItem)
	{
		activity = audioplayerlite;

		this.audioItem = audioItem;
	}

	/**
	 * Dialog 3 is removed before dialog 2 is shown. A null trackInfo leaves artist, album and year
	 * as empty strings, not nulls, and the comment is always blank.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		activity.removeDialog(3);
		Audioplayer_1596632331_cefe7dfa1c.clearTrackInfoRequest(activity);
		activity.infoTitle = audioItem.title;
		
		if(trackInfo != null)
		{
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoYear = trackInfo.year;
		}
		else
		{
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoYear = "";
		}
		
		activity.infoComment = "";
		activity.infoLocation = audioItem.location;
		Audioplayer_1596632331_cefe7dfa1c.applyTrackInfo(activity);
		activity.infoDialogShown = true;
		// Called after the fields and applyTrackInfo are set, so the dialog is prepared with this
		// track's values.
		Audioplayer_1596632331_cefe7dfa1c.prepareTrackInfoDialog(activity);
		activity.showDialog(2);
	}
}
