/*
 * Runnable that reports a failed track-info lookup, using the outer object both as the owner of
 * dialog 3 and as the toast's Context.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

/**
 * Fallback that removes dialog 3 and shows a long toast.
 */
final class Audioplayer_1596631696_3cd210de22$19 implements Runnable
{
    final Audioplayer_1596631696_3cd210de22 outer;
    
    Audioplayer_1596631696_3cd210de22$19(final Audioplayer_1596631696_3cd210de22 outer) {
        this.outer = outer;
    }
    
    @Override
    public final void run() {
        // The sibling fallback $18 also removes dialog 3 first, but then shows dialog 2 with
        // partial info.
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
