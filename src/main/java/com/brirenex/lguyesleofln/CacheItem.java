/*
 * A mutable cache entry per URI; a new one is READY, with no progress and not downloaded.
 */
package com.brirenex.lguyesleofln;

/**
 * One audio file of the cache, by the URI it is downloaded from.
 */
public class CacheItem {

	public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

	public Status status = Status.READY;
	public int progress;
	public boolean downloaded;
	public String filePath = "";

	/**
	 * Returns a fresh object on each call, so callers may change it without touching any map.
	 */
	public static CacheItem empty() {
		return new CacheItem();
	}
}
