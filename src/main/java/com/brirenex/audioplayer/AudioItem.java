/*
 * Holds one track's four strings, fixed once built; PlaylistLoader writes and reads them in the
 * order url, title, attribution, type.
 */
package com.brirenex.audioplayer;

/**
 * One track of a playlist: the file's URL, its title, its attribution and its track type.
 */
public class AudioItem {

	public final String url;
	public final String title;
	public final String attribution;
	public final String type;

	public AudioItem(String url, String title, String attribution, String type) {
		this.url = url;
		this.title = title;
		this.attribution = attribution;
		this.type = type;
	}
}
