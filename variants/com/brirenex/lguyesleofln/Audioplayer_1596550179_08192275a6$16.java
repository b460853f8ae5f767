package com.brirenex.lguyesleofln;

/**
 * Receives the result of loading the information of an audio item.
 */
final class Audioplayer_1596550179_08192275a6$16 implements AudioItemSource.ResultListener
{
	final Audioplayer_1596550179_08192275a6 owner;

	final AudioItem item;
	
	Audioplayer_1596550179_08192275a6$16(Audioplayer_1596550179_08192275a6 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onResult(LoadResult result)
	{
		// The result goes to the owner's static helper together with the item this listener was
		// created for.
		Audioplayer_1596550179_08192275a6.applyTrackResult(this.owner, this.item, result);
	}
	
	@Override
	public final void onError(String message, int status)
	{
		// Only these status codes keep the error message
		if (status == -3 || status == -1)
			this.owner.trackInfoError = message;
	}
	
}
