package com.brirenex.lguyesleofln;

/**
 * Fallback that shows dialog 2 with only the item's title and source. The other fields are
 * blanked.
 */
final class AudioplayerActivity$18 implements Runnable
{
    final AudioplayerActivity this$0;
    final AudioItem val$item;
    
    AudioplayerActivity$18(final AudioplayerActivity activity, final AudioItem item) {
        this$0 = activity;
        val$item = item;
    }
    
    @Override
    public final void run() {
        this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoComment = "";
        this$0.infoSource = val$item.source;
        AudioplayerActivity.access$5100(this$0);
        this$0.infoAvailable = true;
        AudioplayerActivity.access$5500(this$0);
        this$0.showDialog(2);
    }
}
