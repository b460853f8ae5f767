package com.brirenex.lguyesleofln;

/**
 * Passes load results for one item to the activity, paired with the item it was created for.
 */
final class TrackInfoCallback implements AudioItemSource.ResultListener {
	final Audioplayer_1599400246_18bb8ba465 activity;
	final AudioItem item;

	/**
	 * <p>Constructor for TrackInfoCallback.</p>
	 *
	 * @param activity a {@link com.brirenex.lguyesleofln.Audioplayer_1599400246_18bb8ba465} object.
	 * @param item a {@link com.brirenex.lguyesleofln.AudioItem} object.
	 */
	TrackInfoCallback(Audioplayer_1599400246_18bb8ba465 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult result) {
		activity.handleLoadResult(item, result);
	}

	@Override
	public final void onError(String errorKey, int errorCode) {
		// only the error codes -3 and -1 are kept for the activity
		if (errorCode == -3 || errorCode == -1) {
			// Other codes are dropped, so lastError keeps its previous value.
			activity.lastError = errorKey;
		}
	}
}
