/*
 * Result listener bound to one activity and one AudioItem. It passes load results to the
 * activity's static handleLoadResult, and on an error records the video id as the activity's
 * failedItemId, but only for two reason codes.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596550819_b595f30cce$16 implements AudioItemSource.ResultListener {
	final Audioplayer_1596550819_b595f30cce activity;
	final AudioItem audioItem;


	Audioplayer_1596550819_b595f30cce$16(final Audioplayer_1596550819_b595f30cce audioplayer_1596550819_b595f30cce, final AudioItem audioItem)
	{
		activity = audioplayer_1596550819_b595f30cce;
		this.audioItem = audioItem;
	}


	@Override
	public final void onResult(final LoadResult loadResult)
	{
		Audioplayer_1596550819_b595f30cce.handleLoadResult(this.activity,
																this.audioItem,
																loadResult);
	}


	@Override
	public final void onError(final String videoId, final int reason)
	{
		// Any other reason code leaves failedItemId unchanged.
		if(reason == -3 ||
					reason == -1) {
			activity.failedItemId = videoId;
		}
	}


}
