/*
 * Names the phases of loading, expanding and saving a playlist, each with its own outcomes, plus
 * UNKNOWN.
 */
package com.brirenex.audioplayer;

/**
 * The steps and outcomes of PlaylistManager's requests, stored under PlaylistManager.PREFS_STATUS.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
