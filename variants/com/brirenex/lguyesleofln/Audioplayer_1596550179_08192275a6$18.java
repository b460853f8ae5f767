/*
 * Used when no track information is available: it closes dialog 3, resets the owner's track
 * fields, and fills only the title and description from the item, leaving the other fields blank.
 * It then refreshes the views and opens dialog 2.
 */
package com.brirenex.lguyesleofln;

/**
 * Shows the details of an audio item without retrieved track information.
 */
final class Audioplayer_1596550179_08192275a6$18 implements Runnable
{
	final Audioplayer_1596550179_08192275a6 owner;

	final AudioItem item;
	
	Audioplayer_1596550179_08192275a6$18(Audioplayer_1596550179_08192275a6 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		// Close the progress dialog
		this.owner.removeDialog(3);
		
		Audioplayer_1596550179_08192275a6.resetTrackFields(this.owner);
		
		this.owner.infoTitle = this.item.title;
		this.owner.infoArtist = "";
		this.owner.infoAlbum = "";
		this.owner.infoGenre = "";
		this.owner.infoComment = "";
		this.owner.infoDescription = this.item.description;
		Audioplayer_1596550179_08192275a6.updateTrackView(this.owner);
		
		// Display track/station info
		this.owner.showTrackInfo = true;
		Audioplayer_1596550179_08192275a6.refreshDetails(this.owner);
		this.owner.showDialog(2);
	}
	
}
