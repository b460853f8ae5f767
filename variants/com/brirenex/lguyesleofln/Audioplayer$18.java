/*
 * Opens the track info dialog with only the captured item's title and URL, leaving artist, album,
 * genre and comment blank.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer$18

	implements Runnable {
	final Audioplayer owner;
	final AudioItem item;

	Audioplayer$18(Audioplayer owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// Follows the same steps as the info listener's null-info case, in the same order.
		this.owner.removeDialog(3);
		this.owner.clearTrackInfo();
		this.owner.trackTitle = this.item.title;
		this.owner.trackArtist = "";
		this.owner.trackAlbum = "";
		this.owner.trackGenre = "";
		this.owner.trackComment = "";
		this.owner.trackUrl = this.item.url;
		this.owner.updateTrackInfo();
		this.owner.showTrackInfo = true;
		this.owner.resetTrackInfoDialog();
		this.owner.showDialog(2);
	}
}
