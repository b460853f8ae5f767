/*
 * Runnable that swaps dialog 3 for dialog 2 on the given activity after writing the item's title
 * and source into the activity's info fields. All state lives on the activity. The fields are
 * filled between the two accessor calls, and infoAvailable is set before dialog 2 is shown.
 */
package com.brirenex.lguyesleofln;

/**
 * Fallback that shows dialog 2 with only the item's title and source. The other fields are
 * blanked.
 */
final class AudioplayerActivity$18 implements Runnable
{
    final AudioplayerActivity activity;
    final AudioItem item;
    
    AudioplayerActivity$18(final AudioplayerActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        AudioplayerActivity.access$5300(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoSource = item.source;
        AudioplayerActivity.access$5100(activity);
        activity.infoAvailable = true;
        AudioplayerActivity.access$5500(activity);
        activity.showDialog(2);
    }
}
