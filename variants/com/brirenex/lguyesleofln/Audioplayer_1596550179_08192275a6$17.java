/*
 * Callback that fills the owner's info fields for one audio item from a TrackInfo result and shows
 * them. It closes dialog 3, resets the track fields, takes the title and description from the item
 * and the artist, album and genre from the result, then refreshes the views and opens dialog 2.
 */
package com.brirenex.lguyesleofln;

/**
 * A listener for the retrieved information of an audio item.
 */
final class Audioplayer_1596550179_08192275a6$17 implements TrackInfoListener
{
	final Audioplayer_1596550179_08192275a6 owner;

	final AudioItem item;
	
	Audioplayer_1596550179_08192275a6$17(Audioplayer_1596550179_08192275a6 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Close the progress dialog
		this.owner.removeDialog(3);
		
		Audioplayer_1596550179_08192275a6.resetTrackFields(this.owner);
		
		this.owner.infoTitle = this.item.title;
		
		// A null result still shows the item, with artist, album and genre blank.
		if (trackInfo != null)
		{
			this.owner.infoArtist = trackInfo.artist;
			this.owner.infoAlbum = trackInfo.album;
			this.owner.infoGenre = trackInfo.genre;
		}
		else
		{
			this.owner.infoArtist = "";
			this.owner.infoAlbum = "";
			this.owner.infoGenre = "";
		}
		this.owner.infoComment = "";
		this.owner.infoDescription = this.item.description;
		
		Audioplayer_1596550179_08192275a6.updateTrackView(this.owner);
		
		// Display track/station info
		this.owner.showTrackInfo = true;
		Audioplayer_1596550179_08192275a6.refreshDetails(this.owner);
		this.owner.showDialog(2);
	}
	
}
