package com.brirenex.audioplayer;

/**
 * Fetch listener bound to one activity and one AudioItem.
 */
final class AudioplayerActivity$16 implements TrackFetcher.FetchListener {
    final AudioplayerActivity this$0;
    final AudioItem      val$a;

    AudioplayerActivity$16 (AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        val$a = audioitem;
    }

    @Override
    public final void onResult(TrackResult trackresult)
    {
        AudioplayerActivity.access$3300(this$0, val$a, trackresult);
    }

    @Override
    public final void onError(String key, int errorCode)
    {
        // Only codes -3 and -1 record the key. Any other code leaves failedKey unchanged.
        if(errorCode == -3 || errorCode == -1)
            this$0.failedKey = key;

    }



}
