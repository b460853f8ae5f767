/*
 * Result listener for one AudioItem: a result is passed with the item to the activity through
 * access$3300, and a failure only records its message in the activity.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596550767_ddf3b43c9e$16 implements AudioItemSource.ResultListener {
    final Audioplayer_1596550767_ddf3b43c9e activity;
    final AudioItem item;

    Audioplayer_1596550767_ddf3b43c9e$16(final Audioplayer_1596550767_ddf3b43c9e activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(final LoadResult loadResult) {
        Audioplayer_1596550767_ddf3b43c9e.access$3300(this.activity, this.item, loadResult);
    }

    @Override
    public final void onFailure(final String message, final int code) {
        // Only codes -1 and -3 store the message in lastError; any other code is ignored.
        switch (code) {
            case -1:
            case -3: {
                this.activity.lastError = message;
            }
        }
    }
}
