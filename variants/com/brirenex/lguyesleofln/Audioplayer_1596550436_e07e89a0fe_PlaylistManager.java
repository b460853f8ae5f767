package com.brirenex.lguyesleofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. Progress is kept as
 * a status preference so other components can query it through the static getters, and results go
 * out as local broadcasts.
 */
public class Audioplayer_1596550436_e07e89a0fe_PlaylistManager extends IntentService {

	/**
	 * Static so the playlist outlives each service instance. It is replaced only by
	 * setCurrentPlaylist, a successful load or a successful expansion.
	 */
	private static Playlist currentPlaylist = null;

	private static final String ACTION_PREFIX = "com.brirenex.lguyesleofln.Audioplayer_1596550436_e07e89a0fe.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.brirenex.lguyesleofln.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String PLAYLIST_MANAGER_PREFERENCES = "com.brirenex.lguyesleofln.Audioplayer_1596550436_e07e89a0fe.PlaylistManager";
	private static final String PREFERENCE_STATUS = "STATUS";

	private LocalBroadcastManager localBroadcaster;

	private volatile boolean cancelled; // Whether loading or expanding has been cancelled
	/**
	 * Volatile because onDestroy reads it on the main thread while the worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// Live objects that need to be stopped if the service is cancelled or destroyed
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * A max age of 0 accepts a saved playlist of any age. Without this extra, a load defaults to
	 * one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596550436_e07e89a0fe_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Reads the persisted status, so it still returns the last value written after the service has
	 * stopped. Returns UNKNOWN if nothing was saved. valueOf needs a stored enum name, which
	 * saveStatus always writes.
	 */
	static PlaylistStatus getStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = wrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains(PREFERENCE_STATUS)) {
				status = PlaylistStatus.valueOf(preferences.getString(PREFERENCE_STATUS,
                                                                     PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * This sets the currentPlaylist to the new playlist for use
	 * by the service thread.
	 * @param playlist the playlist to be set as the currentPlaylist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1596550436_e07e89a0fe_PlaylistManager.currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return Audioplayer_1596550436_e07e89a0fe_PlaylistManager.currentPlaylist;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		return (getStatus(wrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	public Audioplayer_1596550436_e07e89a0fe_PlaylistManager() {
		super("Audioplayer_1596550436_e07e89a0fe_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Stops a running loader, unless a playlist is being saved, and a running expander.
	 */
	@Override
	public void onDestroy() {
		// Let saving a playlist complete
		if ( (status != PlaylistStatus.SAVING)
		     && (playlistLoader != null) && (playlistLoader.isPending() || playlistLoader.isRunning()) ) {
			playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if ( (playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning()) ) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Handles CANCEL as soon as it arrives, outside the worker thread, so that loading or
	 * expanding can be stopped.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, so a CANCEL takes effect while the
		// worker is still busy with an earlier LOAD or EXPAND.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state =
						Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// stopSelf leads to onDestroy, which also stops a running loader and expander.
				this.stopSelf();
			}
		}
		// Every intent, CANCEL included, is still queued, and CANCEL is then a no-op in
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Method to do the real work of handling each different action to the IntentService.
	 * Handles actions LOAD, SAVE and EXPAND for loading, saving and expanding playlists;
	 * CANCEL is handled in onStartCommand().
	 * On loading will load the playlist and then broadcast a PLAYLIST_LOADED broadcast, a
	 * PLAYLIST_NOT_LOADED broadcast if no playlist was loaded, or an ERROR broadcast.
	 * On expanding will build the tracks from the resource arrays and then broadcast a
	 * PLAYLIST_EXPANDED broadcast, or in error an ERROR broadcast.
	 * On saving will save the playlist and then broadcast a PLAYLIST_SAVED broadcast, or in error an
	 * ERROR broadcast.
	 * @param intent the Intent to be handled which contains the action to be taken and the Extras that
	 *               include the filename or resource ids of the arrays used to build the
	 *               playlist.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
				                                        DateUtils.DAY_IN_MILLIS);
				// A null filename is left out of the error broadcast, and the status is
				// ERROR_LOADING either way.
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAge);

				// Checked after loading because a cancel can arrive mid-load. By then loadPlaylist
				// may already have set FRESH and notified AudioService, and that status is
				// overwritten here. && binds tighter than ||.
				if (cancelled || (playlistLoader != null) && playlistLoader.isCancelled()
				    || (playlistExpander != null) && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					if (playlist != null) {
						// Broadcast the loaded playlist
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before broadcasting so receivers calling getCurrentPlaylist see
						// this playlist.
						Audioplayer_1596550436_e07e89a0fe_PlaylistManager.currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcaster.sendBroadcast(broadcastIntent);
					}
					return;
				}

				// The status here is STALE, NOT_FOUND or ERROR_LOADING. Receivers tell these cases
				// apart by EXTRA_STATUS.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				localBroadcaster.sendBroadcast(broadcastIntent);
				return;

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion needs a playlist from a prior load or from setCurrentPlaylist.
				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				final String playlistId = playlist.id;
				// All four array ids must be supplied. 0 is not a valid resource id, and
				// getStringArray throws Resources.NotFoundException for it.
				final int fileLocationsResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test, and savePlaylist then rejects it and reports
				// ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename) &&
				                             intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist expandedPlaylist;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					expandedPlaylist = null;
					return;
				} else if (playlist != null) {
					final Resources resources = getResources();
					if (resources != null) {
						playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
						if (playlistExpander != null) {
							final String[] fileLocations = resources.getStringArray(fileLocationsResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
							// Copied so the expanded playlist keeps the original metadata; only
							// the tracks come from the arrays.
							playlistExpander.source = playlist.source;
							playlistExpander.flags = playlist.flags;
							playlistExpander.options = playlist.options;
							playlistExpander.extras = playlist.extras;
							expandedPlaylist = playlistExpander.addTracks(
									fileLocations, titles, descriptions, trackTypes).build();
						} else {
							expandedPlaylist = null;
						}
					} else {
						expandedPlaylist = null;
					}
				} else {
					expandedPlaylist = null;
				}

				// If a cancel arrives from the main thread during addTracks or build, the built
				// result is discarded.
				if ((playlistExpander != null) && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					Playlist playlistToBroadcast = expandedPlaylist;
					if (playlistToBroadcast != null) {
						// Broadcast the expanded playlist
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before broadcasting so receivers calling getCurrentPlaylist get
						// the expanded playlist.
						Audioplayer_1596550436_e07e89a0fe_PlaylistManager.currentPlaylist =
							playlistToBroadcast;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistToBroadcast.id);
						localBroadcaster.sendBroadcast(broadcastIntent);
					}
					// Runs after the EXPANDED broadcast. Receivers then get PLAYLIST_SAVED or an
					// ERROR broadcast, and the status moves on to SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
				return;

			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A null current playlist or a null or empty filename ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// already handled
			}
		}
	}

	/**
	 * Returns the playlist only if it loaded and is fresh enough, setting FRESH, STALE, NOT_FOUND
	 * or ERROR_LOADING. On cancel it returns null and leaves the status unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// Taken before loading so the load time does not count toward the playlist's age.
				long currentTimeMillis = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (playlistLoader.isCancelled() || playlistLoader.hasError()) {
					// cancelled or an error occurred, return null; an error sets ERROR_LOADING
					if (playlistLoader.hasError()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}
				long playlistAgeMillis = currentTimeMillis - playlistLoader.savedTimeMillis;
				// maxAgeMillis <= 0 turns the check off. With 86400000 (one day), a save 2 hours
				// ago gives an age of 7200000 and is fresh. A save 25 hours ago gives 90000000 and
				// is STALE. A negative age, from a save time after now, is also STALE.
				if ( (maxAgeMillis <= 0) || ( (playlistAgeMillis >= 0) && (playlistAgeMillis <= maxAgeMillis) ) ) {
					Playlist playlist = playlistLoader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
					return playlist;
				} else {
					// Playlist was not fresh enough which is when the maxAgeMillis > 0
					setStatus(PlaylistStatus.STALE);
					return null;
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}
		} else {
			return null;
		}
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if ( (playlist != null) && (filename != null) && !"".equals(filename) ) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the field so onDestroy sees the saving loader and, while the status is
			// SAVING, does not cancel it.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached for a null playlist, a null or empty filename, or a failed save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The field feeds EXTRA_STATUS in broadcasts, while the preference is what the static getters
	 * read.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREFERENCE_STATUS, status);
	}

	private void saveStatus(String preferenceName, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(preferenceName, status.name());
				// commit writes synchronously, so the status is persisted before the following
				// broadcast.
				editor.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS comes from the status field, so set the status before calling this. A null
	 * filename or playlist id is left out.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcaster.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcaster.sendBroadcast(broadcastIntent);
	}

}
