package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer_1596550767_ddf3b43c9e$19 implements Runnable {
    final /* synthetic */ Audioplayer_1596550767_ddf3b43c9e this$0;

    Audioplayer_1596550767_ddf3b43c9e$19(final Audioplayer_1596550767_ddf3b43c9e this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and shows a long toast instead of the info dialog.
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
