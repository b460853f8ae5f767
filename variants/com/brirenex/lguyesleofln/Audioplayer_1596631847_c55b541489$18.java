/*
 * Puts the item's title and description into the activity's info fields and empties the others,
 * with no track details fetched. It then removes dialog 3 and shows dialog 2, setting
 * trackInfoShown first.
 */
package com.brirenex.lguyesleofln;

final class ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_1596631847_c55b541489 activity;
	final AudioItem item;

	ShowTrackInfoRunnable(Audioplayer_1596631847_c55b541489 activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);

		Audioplayer_1596631847_c55b541489.access$5300(activity);

		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoExtra = "";
		activity.infoDescription = item.description;
		Audioplayer_1596631847_c55b541489.access$5100(activity);

		activity.trackInfoShown = true;
		Audioplayer_1596631847_c55b541489.access$5500(activity);
		activity.showDialog(2);
	}
}
