/*
 * Passes a track loader's result on to the activity, together with the item given at construction.
 * Errors change nothing but the activity's stored message, and only for the two codes below.
 */
package com.brirenex.lguyesleofln;

final class TrackFetchListener implements TrackLoader.ResultListener {
	final Audioplayer_1596631847_c55b541489 activity;
	final AudioItem item;

	TrackFetchListener(Audioplayer_1596631847_c55b541489 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult result) {
		Audioplayer_1596631847_c55b541489.access$3300(activity, item, result);
	}

	@Override
	public final void onError(String message, int code) {
		// Only error codes -3 and -1 keep their message.
		if ((code == -3) || (code == -1))
			activity.trackErrorMessage = message;
	}
}
