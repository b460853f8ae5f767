/*
 * Relays an audio loader's callbacks for one captured item to the outer player, handing each
 * result over together with that item and storing only some error messages as the outer player's
 * last error.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596632156_4eb8c78867$16 implements AudioLoader.ResultListener {
	final Audioplayer_1596632156_4eb8c78867 outer;
	final AudioItem item;
	Audioplayer_1596632156_4eb8c78867$16(Audioplayer_1596632156_4eb8c78867 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
	@Override 
	public final void onResult(final LoadResult result) {
		outer.onLoadResult(item, result);
	}
	@Override
	public final void onMessage(String errorMessage, int code) {
		// Only messages with codes -3 and -1 are kept.
		if ((code == -3) || (code == -1)) {
			outer.lastErrorMessage = errorMessage;
		}
	}	
}
