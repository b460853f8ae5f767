/*
 * Closes the activity's pending track-info request and shows the track-info dialog using only the
 * details carried by the given item.
 */
package com.brirenex.lguyesleofln;

/**
 * Fallback that shows dialog 2 with only the item's title and location. All other info fields are
 * set to empty strings.
 */
final class Audioplayer_1596550657_14a8e48763$18 implements Runnable
{
    final Audioplayer_1596550657_14a8e48763 activity;
    final AudioItem item;
    
    Audioplayer_1596550657_14a8e48763$18(final Audioplayer_1596550657_14a8e48763 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Dialog 3 is removed and the request finished before any info field is written, so the
        // fallback values are set only after that request is closed.
        this.activity.removeDialog(3);
        Audioplayer_1596550657_14a8e48763.finishTrackInfoRequest(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoLocation = this.item.location;
        // All info fields are assigned first, because applyTrackInfo and prepareTrackInfoDialog
        // receive only the activity.
        Audioplayer_1596550657_14a8e48763.applyTrackInfo(this.activity);
        this.activity.trackInfoShown = true;
        Audioplayer_1596550657_14a8e48763.prepareTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
