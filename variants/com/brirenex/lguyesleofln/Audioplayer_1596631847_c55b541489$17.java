/*
 * Fills the activity's info fields from a fetched track's details, then removes dialog 3 and shows
 * dialog 2.
 */
package com.brirenex.lguyesleofln;

final class TrackInfoFetchListener implements TrackInfoListener {
	final Audioplayer_1596631847_c55b541489 activity;
	final AudioItem item;

	TrackInfoFetchListener(Audioplayer_1596631847_c55b541489 activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);

		Audioplayer_1596631847_c55b541489.access$5300(activity);

		activity.infoTitle = item.title;
		// A null trackInfo leaves artist, album and genre empty; title and description always come
		// from the item.
		if (trackInfo != null) {
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoGenre = trackInfo.genre;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoExtra = "";
		activity.infoDescription = item.description;
		Audioplayer_1596631847_c55b541489.access$5100(activity);

		// trackInfoShown is set before access$5500 runs and before dialog 2 is shown.
		activity.trackInfoShown = true;
		Audioplayer_1596631847_c55b541489.access$5500(activity);
		activity.showDialog(2);
	}
}
