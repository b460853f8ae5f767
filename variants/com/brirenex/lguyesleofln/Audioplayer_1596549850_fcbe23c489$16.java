/*
 * Receives the outcome of fetching one audio item and passes it on to the activity together with
 * that item, while also recording status messages for two specific codes.
 */
package com.brirenex.lguyesleofln;

final class FetchResultHandler implements AudioItemSource.ResultListener
{
    final AudioItem item;
    final Audioplayer_1596549850_fcbe23c489 activity;
    
    FetchResultHandler(final Audioplayer_1596549850_fcbe23c489 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onResult(final LoadResult loadResult) {
        Audioplayer_1596549850_fcbe23c489.access$3300(this.activity, this.item, loadResult);
    }
    
    @Override
    public final void onStatus(final String message, final int code) {
        // Only codes -3 and -1 update the activity's status message; all other codes are ignored.
        if (code == -3 || code == -1) {
            this.activity.statusMessage = message;
        }
    }
}
