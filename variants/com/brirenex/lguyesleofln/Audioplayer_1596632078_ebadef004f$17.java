/*
 * Track-info callback that removes dialog 3, copies the item's name and location and the reported
 * artist, title and album into the activity's track fields, then sets showTrackInfo and opens
 * dialog 2.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596632078_ebadef004f$17 implements TrackInfoListener
{
    final Audioplayer_1596632078_ebadef004f activity;
    final AudioItem item;
    
    Audioplayer_1596632078_ebadef004f$17(final Audioplayer_1596632078_ebadef004f activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1596632078_ebadef004f.access$5300(this.activity);
        this.activity.trackName = this.item.name;
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackTitle = trackInfo.title;
            this.activity.trackAlbum = trackInfo.album;
        }
        else {
            this.activity.trackTitle = "";
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
        }
        // The comment field is cleared in both cases.
        this.activity.trackComment = "";
        this.activity.trackLocation = this.item.location;
        Audioplayer_1596632078_ebadef004f.access$5100(this.activity);
        this.activity.showTrackInfo = true;
        Audioplayer_1596632078_ebadef004f.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
