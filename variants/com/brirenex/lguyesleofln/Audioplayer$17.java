/*
 * Fills the owner's track fields from looked-up info for the captured item, then refreshes them
 * and shows the track info dialog.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer$17

	implements TrackInfoListener {
	final Audioplayer owner;
	final AudioItem item;

	Audioplayer$17(Audioplayer owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.owner.removeDialog(3);
		this.owner.clearTrackInfo();
		this.owner.trackTitle = this.item.title;
		// A null info still opens the dialog, with artist, album and genre left blank; title and
		// URL come from the item in both cases.
		if (info != null) {
			this.owner.trackArtist = info.artist;
			this.owner.trackAlbum = info.album;
			this.owner.trackGenre = info.genre;
		} else {
			this.owner.trackArtist = "";
			this.owner.trackAlbum = "";
			this.owner.trackGenre = "";
		}
		this.owner.trackComment = "";
		this.owner.trackUrl = this.item.url;
		this.owner.updateTrackInfo();
		this.owner.showTrackInfo = true;
		this.owner.resetTrackInfoDialog();
		this.owner.showDialog(2);
	}
}
