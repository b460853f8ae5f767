/*
 * Passes an AudioItemSource load result for one item back to the activity. On error code -3 or -1
 * it stores the URL in the activity's lastErrorUrl; it ignores other codes.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596632274_9461a9a13c$16 implements
		AudioItemSource.ResultListener {
	final Audioplayer_1596632274_9461a9a13c activity;
	final AudioItem item;

	Audioplayer_1596632274_9461a9a13c$16(
			Audioplayer_1596632274_9461a9a13c outer, AudioItem item) {
		this.activity = outer;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult result) {
		Audioplayer_1596632274_9461a9a13c.access$3300(activity, item, result);
	}

	@Override
	public final void onError(String url, int errcode) {
		if (errcode == -3 || errcode == -1) {
			activity.lastErrorUrl = url;
		}
	}
}
