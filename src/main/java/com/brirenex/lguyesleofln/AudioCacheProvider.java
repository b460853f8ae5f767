/*
 * The cache as its clients see it, keyed by the URI that a file comes from.
 */
package com.brirenex.lguyesleofln;

import android.app.PendingIntent;

/**
 * What a client asks of the audio cache: a track's file, downloaded when it is not there yet.
 */
public interface AudioCacheProvider {

	/**
	 * Told of every status change of the cache's items.
	 */
	interface StatusListener {
		void onStatusChanged(String fromUri, CacheItem.Status toStatus);
	}

	/**
	 * Returns false when the download could not be started; AudioItemSource then reports
	 * ERROR_NOT_STARTED, and otherwise it waits for the cache's broadcast.
	 */
	boolean download(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

	boolean isDownloaded(String fromUri);

	String getFilePath(String fromUri);
}
