/*
 * MediaMetadataRetriever gives null for absent tags; the constructor replaces null, so callers
 * never need to check.
 */
package com.brirenex.audioplayer;

/**
 * The tags of a track's file; a missing tag is blank.
 */
public class TrackInfo {

	public final String artist;
	public final String album;
	public final String genre;

	public TrackInfo(String artist, String album, String genre) {
		this.artist = artist != null ? artist : "";
		this.album = album != null ? album : "";
		this.genre = genre != null ? genre : "";
	}
}
