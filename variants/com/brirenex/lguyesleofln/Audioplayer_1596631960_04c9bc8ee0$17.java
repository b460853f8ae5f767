/*
 * Fills the activity's info fields for an AudioItem when a TrackInfo arrives, then shows dialog 2
 * after removing dialog 3.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596631960_04c9bc8ee0$17 implements TrackInfoListener {
    
    final Audioplayer_1596631960_04c9bc8ee0 activity;
    
    final AudioItem item;
    
    Audioplayer_1596631960_04c9bc8ee0$17(final Audioplayer_1596631960_04c9bc8ee0 audioplayer, final AudioItem item)
    {
        activity = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        activity.removeDialog(3);
        Audioplayer_1596631960_04c9bc8ee0.access$5300(activity);
        activity.infoTitle = item.title;
        // Title and source always come from the item and the comment is always cleared. A null
        // info leaves artist, album and genre empty.
        if(info != null)
        {
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.album;
            activity.infoGenre = info.genre;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoSource = item.source;
        Audioplayer_1596631960_04c9bc8ee0.access$5100(activity);
        // infoReady becomes true after access$5100 runs and before access$5500 and showDialog.
        activity.infoReady = true;
        Audioplayer_1596631960_04c9bc8ee0.access$5500(activity);
        activity.showDialog(2);
    }

}
