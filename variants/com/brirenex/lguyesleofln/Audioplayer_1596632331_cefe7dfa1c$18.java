/*
 * After removing dialog 3 and clearing the pending request, fills the activity's info fields from
 * the item's title and location, with artist, album, year and comment blank. It then applies them,
 * marks the dialog shown and shows dialog 2, matching the $17 path for null track info.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596632331_cefe7dfa1c$18 implements Runnable
{

	final Audioplayer_1596632331_cefe7dfa1c activity;
	final AudioItem audioItem;

	Audioplayer_1596632331_cefe7dfa1c$18(Audioplayer_1596632331_cefe7dfa1c audioplayerlite, AudioItem audioItem)
	{
		activity = audioplayerlite;

		this.audioItem = audioItem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audioplayer_1596632331_cefe7dfa1c.clearTrackInfoRequest(activity);
		activity.infoTitle = audioItem.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoComment = "";
		activity.infoLocation = audioItem.location;
		Audioplayer_1596632331_cefe7dfa1c.applyTrackInfo(activity);
		activity.infoDialogShown = true;
		Audioplayer_1596632331_cefe7dfa1c.prepareTrackInfoDialog(activity);
		activity.showDialog(2);
	}
}
