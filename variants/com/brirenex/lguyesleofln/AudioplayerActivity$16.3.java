/*
 * Ties one AudioItem to an AudioItemLoader request. The loaded result goes back through
 * access$3300 paired with that item, and status reports write the activity's statusMessage field.
 */
package com.brirenex.lguyesleofln;

/**
 * Audio item retrieval listener. Passes the retrieved audio item on to the activity and keeps
 * the status message for the codes -3 and -1.
 */
final class AudioplayerActivity$16 implements AudioItemLoader.ResultListener {
    /**
     * The activity that receives the result and status messages.
     */
    final AudioplayerActivity activity;
    /**
     * Passed back unchanged with every result, so the activity receives the item this request was
     * made for.
     */
    final AudioItem audioItem;

    AudioplayerActivity$16(final AudioplayerActivity activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    /**
     * Called when we're done retrieving the audio item
     *
     * @param result Results from attempting to retrieve the audio item
     */
    @Override
    public final void onAudioItemLoaded(final LoadResult result) {
        // Forwards the result together with the item this listener was created for.
        AudioplayerActivity.access$3300(activity, audioItem, result);
    }

    @Override
    public final void onStatus(final String message, final int code) {
        // Only the codes -3 and -1 update statusMessage; every other value leaves it unchanged.
        if (code == -3 || code == -1) {
            activity.statusMessage = message;
        }
    }
}
