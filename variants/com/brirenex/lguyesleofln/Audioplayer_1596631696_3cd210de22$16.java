/*
 * Listens for one item's load outcome for Audioplayer_1596631696_3cd210de22: a result goes back
 * together with that item through access$3300, while an error only records its message on the
 * outer object.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596631696_3cd210de22$16 implements AudioItemSource.ResultListener
{
    final Audioplayer_1596631696_3cd210de22 outer;
    final AudioItem item;
    
    Audioplayer_1596631696_3cd210de22$16(final Audioplayer_1596631696_3cd210de22 outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void onResult(final LoadResult loadResult) {
        Audioplayer_1596631696_3cd210de22.access$3300(this.outer, this.item, loadResult);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // Only these error codes keep their message
        if (code == -3 || code == -1) {
            // Any other code leaves errorMessage as it was.
            this.outer.errorMessage = message;
        }
    }
}
