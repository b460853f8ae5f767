/*
 * Receives the artist, album and genre read for one track.
 */
package com.brirenex.audioplayer;

/**
 * Told on the UI thread of the tags read from a track's file.
 */
public interface TrackInfoListener {
	void onTrackInfo(TrackInfo trackInfo);
}
