/*
 * Passes a finished load of one audio item, together with that item, to the activity's static
 * handler. On failure it stores the message in loadErrorMessage only for codes -3 and -1, and
 * other codes leave it unchanged.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596632331_cefe7dfa1c$16 implements AudioItemSource.ResultListener
{
	final Audioplayer_1596632331_cefe7dfa1c activity;
	final AudioItem audioItem;
	
	Audioplayer_1596632331_cefe7dfa1c$16(Audioplayer_1596632331_cefe7dfa1c audioplayerlite, AudioItem audioItem)
	{
		activity = audioplayerlite;

		this.audioItem = audioItem;
	}

	@Override
	public final void onLoaded(LoadResult result)
	{
		Audioplayer_1596632331_cefe7dfa1c.handleAudioItemLoaded(activity, audioItem, result);
	}

	@Override
	public final void onLoadFailed(String message, int code)
	{
		if(code == -3 || code == -1)
			activity.loadErrorMessage = message;
	}
}
