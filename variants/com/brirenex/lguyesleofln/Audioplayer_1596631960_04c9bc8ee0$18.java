/*
 * Runs the same steps as the TrackInfo listener given a null info. The title and source come from
 * the item, and artist, album, genre and comment are empty strings. Dialog 3 is removed before
 * dialog 2 is shown, and infoReady is set just before access$5500.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596631960_04c9bc8ee0$18 implements Runnable {
    
    final Audioplayer_1596631960_04c9bc8ee0 activity;
    
    final AudioItem item;
    
    Audioplayer_1596631960_04c9bc8ee0$18(final Audioplayer_1596631960_04c9bc8ee0 audioplayer, final AudioItem item)
    {
        activity = audioplayer;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audioplayer_1596631960_04c9bc8ee0.access$5300(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoSource = item.source;
        Audioplayer_1596631960_04c9bc8ee0.access$5100(activity);
        activity.infoReady = true;
        Audioplayer_1596631960_04c9bc8ee0.access$5500(activity);
        activity.showDialog(2);
    }

}
