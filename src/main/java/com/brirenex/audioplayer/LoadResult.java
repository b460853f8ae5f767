/*
 * Pairs the URL that a track was fetched from with the local path of its cached file.
 */
package com.brirenex.audioplayer;

/**
 * A track's file, ready in the audio cache.
 */
public class LoadResult {

	public final String url;
	public final String path;

	public LoadResult(String url, String path) {
		this.url = url;
		this.path = path;
	}
}
