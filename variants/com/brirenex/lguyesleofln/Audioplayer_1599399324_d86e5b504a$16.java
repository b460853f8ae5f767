/*
 * Routes an item source's callbacks back to the player for one captured item: a result goes to
 * handleLoadResult with that item, while an error only records its message.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1599399324_d86e5b504a$16 implements AudioItemSource.ResultListener {
		final AudioItem item;
		final Audioplayer_1599399324_d86e5b504a outer;
		Audioplayer_1599399324_d86e5b504a$16(final Audioplayer_1599399324_d86e5b504a outer, final AudioItem item) {
			this.outer = outer;
			this.item = item;
		}
		
		@Override
		public void onResult(LoadResult trackInfo) {
			outer.handleLoadResult(this.item,trackInfo);
		}

		@Override
		public void onError(String msg, int errorCode) {
			// Other error codes are ignored, and lastErrorMessage keeps its previous value.
			if (errorCode == -3  || errorCode == -1) {
				outer.lastErrorMessage  = msg;
			}	
		}
}
