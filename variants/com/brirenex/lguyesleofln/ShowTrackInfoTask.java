package com.brirenex.lguyesleofln;

final class ShowTrackInfoTask implements Runnable {
	final Audioplayer_1599400246_18bb8ba465 activity;
	final AudioItem item;

	/**
	 * <p>Constructor for ShowTrackInfoTask.</p>
	 *
	 * @param activity a {@link com.brirenex.lguyesleofln.Audioplayer_1599400246_18bb8ba465} object.
	 * @param item a {@link com.brirenex.lguyesleofln.AudioItem} object.
	 */
	ShowTrackInfoTask(Audioplayer_1599400246_18bb8ba465 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		// Same steps as TrackInfoLoadedListener with no track info.
		activity.removeDialog(3);
		activity.stopTrackInfoLoading();
		activity.infoUrl = item.url;
		activity.infoTitle = "";
		activity.infoArtist = "";
		activity.infoDescription = "";
		activity.infoComment = "";
		activity.infoType = item.type;
		activity.updateTrackInfoMenu();
		activity.saveTrackInfo = true;
		activity.prepareTrackInfoDialog();
		// Shown after all fields are reset.
		activity.showDialog(2);
	}
}
