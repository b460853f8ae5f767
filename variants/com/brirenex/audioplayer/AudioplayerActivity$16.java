/*
 * Forwards one track fetch for a fixed activity and audio item: a result goes back to the activity
 * together with that item.
 */
package com.brirenex.audioplayer;

final class AudioplayerActivity$16 implements TrackFetcher.FetchListener {
    final AudioplayerActivity activity;
    final AudioItem      item;

    AudioplayerActivity$16 (AudioplayerActivity audioplayer, AudioItem item)
    {
        this.activity = audioplayer;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult result)
    {
        AudioplayerActivity.access$3300(activity, item, result);
    }

    @Override
    public final void onError(String key, int errorCode)
    {
        // Only codes -3 and -1 store the key in the activity's failedKey; any other error is
        // dropped.
        if(errorCode == -3 || errorCode == -1)
            activity.failedKey = key;

    }



}
