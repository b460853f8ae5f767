/*
 * Forwards a loader's result for the captured item to the owning player, while a failure may only
 * record its message on the owner.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer$16

	implements ResultLoader.ResultListener {
	final Audioplayer owner;
	final AudioItem item;

	Audioplayer$16(Audioplayer owner,
			AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onResult(LoadResult result) {			
		this.owner.onResultLoaded(this.item, result);
	}

	@Override
	public final void onFailure(String message, int errorCode) {
		// Only codes -3 and -1 keep the message; any other failure is ignored.
		if (errorCode == -3 || errorCode == -1)
			this.owner.lastErrorMessage = message;
	}
}
