/*
 * A Runnable that fills the activity's track fields for one captured item with only its name and
 * location, then shows dialog 2 after removing dialog 3.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596632078_ebadef004f$18 implements Runnable
{
    final Audioplayer_1596632078_ebadef004f activity;
    final AudioItem item;
    
    Audioplayer_1596632078_ebadef004f$18(final Audioplayer_1596632078_ebadef004f activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1596632078_ebadef004f.access$5300(this.activity);
        this.activity.trackName = this.item.name;
        // Album, artist, title and comment are set to empty strings so values from an earlier
        // track are not shown.
        this.activity.trackAlbum = "";
        this.activity.trackArtist = "";
        this.activity.trackTitle = "";
        this.activity.trackComment = "";
        this.activity.trackLocation = this.item.location;
        Audioplayer_1596632078_ebadef004f.access$5100(this.activity);
        this.activity.showTrackInfo = true;
        Audioplayer_1596632078_ebadef004f.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
