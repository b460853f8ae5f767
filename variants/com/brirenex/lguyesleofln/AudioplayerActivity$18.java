/*
 * Runnable bound to one activity and one AudioItem that closes dialog 3, fills the activity's
 * track fields from the item's name and url only, then shows dialog 2.
 */
package com.brirenex.lguyesleofln;

/**
 * Ends like the null-result case of AudioplayerActivity$17.
 */
final class AudioplayerActivity$18 implements Runnable
{
    final AudioplayerActivity activity;
    final AudioItem mItem;
    
    AudioplayerActivity$18(final AudioplayerActivity activity, final AudioItem mItem) {
        this.activity = activity;
        this.mItem = mItem;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        AudioplayerActivity.access$5300(this.activity);
        this.activity.trackName = this.mItem.name;
        // The four middle fields get empty strings rather than null.
        this.activity.trackTitle = "";
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackComment = "";
        this.activity.trackUrl = this.mItem.url;
        AudioplayerActivity.access$5100(this.activity);
        this.activity.trackInfoRequested = true;
        AudioplayerActivity.access$5500(this.activity);
        // Runs last, after every track field and trackInfoRequested are set.
        this.activity.showDialog(2);
    }
}
