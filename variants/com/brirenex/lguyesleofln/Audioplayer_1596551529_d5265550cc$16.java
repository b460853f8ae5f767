/*
 * Listener for one item's load from an AudioItemSource: a result is handed, together with the
 * item, to the activity's access$3300, and errors only update loadErrorMessage.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596551529_d5265550cc$16
implements AudioItemSource.ResultListener
{
	final Audioplayer_1596551529_d5265550cc activity;
	final AudioItem item;

	Audioplayer_1596551529_d5265550cc$16(Audioplayer_1596551529_d5265550cc hisParam, final AudioItem item)
	{
		this.activity = hisParam;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult loadResult)
	{
		Audioplayer_1596551529_d5265550cc.access$3300(activity, item, loadResult);
	}

	@Override
	public final void onError(String errorMessage, int errorCode)
	{
		// Only codes -3 and -1 store the message (-3 falls through to the same assignment); all
		// other codes are ignored.
		switch(errorCode)
		{
			case -3:
			case -1:
				activity.loadErrorMessage = errorMessage;
		}
	}
}
