package com.brirenex.lguyesleofln;

final class TrackInfoLoadedListener implements TrackInfoListener {
	final Audioplayer_1599400246_18bb8ba465 activity;
	final AudioItem item;

	/**
	 * <p>Constructor for TrackInfoLoadedListener.</p>
	 *
	 * @param activity a {@link com.brirenex.lguyesleofln.Audioplayer_1599400246_18bb8ba465} object.
	 * @param item a {@link com.brirenex.lguyesleofln.AudioItem} object.
	 */
	TrackInfoLoadedListener(Audioplayer_1599400246_18bb8ba465 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Fills the activity's track info fields from the loaded track info, or with empty
	 * values if none was loaded, and shows the track info dialog.
	 *
	 * @param trackInfo
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Both the removal and stopping of loading happen before the fields are filled. showDialog
		// comes last so the dialog sees the values set here.
		activity.removeDialog(3);
		activity.stopTrackInfoLoading();
		activity.infoUrl = item.url;
		if (trackInfo != null) {
			activity.infoTitle = trackInfo.title;
			activity.infoArtist = trackInfo.artist;
			activity.infoDescription = trackInfo.description;
		}
		else {
			// Missing track info leaves empty strings, never null.
			activity.infoTitle = "";
			activity.infoArtist = "";
			activity.infoDescription = "";
		}
		// Always cleared, whether or not track info was found.
		activity.infoComment = "";
		activity.infoType = item.type;
		activity.updateTrackInfoMenu();
		activity.saveTrackInfo = true;
		activity.prepareTrackInfoDialog();
		activity.showDialog(2);
	}
}
