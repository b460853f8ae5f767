/*
 * Runs playlist work on the worker thread of an IntentService: it loads a playlist from a file,
 * expands the current playlist with tracks from string-array resources, and saves the current
 * playlist. Each step records a PlaylistStatus, both in an instance field and in private
 * SharedPreferences. Static helpers such as getStatus read that stored value from any
 * ContextWrapper. Outcomes go out as LocalBroadcastManager intents. The last loaded or expanded
 * playlist sits in a static field that expand and save read. Cancel intents are caught in
 * onStartCommand on the main thread, which marks the loader and expander that the worker checks
 * after loading or expanding.
 */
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

public class Audioplayer_1596632208_e886c2589c_PlaylistManager extends IntentService {
	/**
	 * The header of the actions and broadcasted intents.
	 */
	private static String prefix = "com.brirenex.lguyesleofln.Audioplayer_1596632208_e886c2589c.PlaylistManager.";
	
	/**
	 * Extra keys use a different prefix from the actions, so senders must use these constants
	 * rather than build keys from getPrefix.
	 */
	private static final String EXTRA_PREFIX = "com.brirenex.lguyesleofln.PlaylistManager.extra.";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	/**
	 * A value of zero or less turns off the age check in loadPlaylist. When the extra is absent,
	 * ACTION_LOAD uses one day.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	/**
	 * Sent with not-loaded and error broadcasts as the PlaylistStatus name, such as NOT_FOUND.
	 */
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	/**
	 * A save happens only when this is true, the expansion produced a playlist, and the filename
	 * is not empty.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    public static String getPrefix() {
		return prefix;
	}

	/**
	 * Prefix for broadcast intents
	 */
	public static final String BROADCAST_PREFIX = prefix + "broadcast.";

	/**
	 * Action for loading a playlist. Should have a filename extra, and an optional max age extra.
	 */
	public static final String ACTION_LOAD = prefix + "action.LOAD";

	/**
	 * Broadcast action when no playlist could be loaded.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

	/**
	 * Broadcast action on successful playlist loading.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";

	/**
	 * Broadcast action on error during playlist loading, expanding or saving.
	 */
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * Action for expanding a playlist. Should have resource ids for the files, titles,
	 * descriptions and track_types arrays, and a default filename extra (for saving playlist after
	 * expanding).
	 */
	public static final String ACTION_EXPAND = prefix + "action.EXPAND";

	/**
	 * Broadcast action on successful playlist expanding.
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

	/**
	 * Action for saving a playlist.
	 */
	public static final String ACTION_SAVE = prefix + "action.SAVE";

	/**
	 * Broadcast action on successful playlist saving.
	 */
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

	/**
	 * Action for cancelling load/expand.
	 */
	public static final String ACTION_CANCEL = prefix + "action.CANCEL";

	/**
	 * Shared by every instance and by callers through the static accessors. Expand and save read
	 * it, and broadcastLoaded and broadcastExpanded replace it.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Mirrors the value that setStatus stores. The broadcast methods read it to fill EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
	 * No code here clears it once it is set.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the loader of the most recent load or save, so onStartCommand and onDestroy can mark
	 * it CANCELLED from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1596632208_e886c2589c_PlaylistManager() {
		// This name labels the IntentService worker thread.
		super("Audioplayer_1596632208_e886c2589c_PlaylistManager");
	}

	/**
	 * Sets the max age to 0, so the file is read however old its timestamp is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1596632208_e886c2589c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}
	
	/**
	 * These helpers read the stored status rather than the field, so they work from any component
	 * without a reference to the running service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// This is the same preferences file that saveStatus writes: the prefix without its
		// trailing dot. Without a STATUS key the result is UNKNOWN.
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(prefix.substring(0, prefix.length() - 1),
				Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", status.name()));
		}
		return status;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns null when the file is stale, missing, unreadable, cancelled or failed. If the loader
	 * fails without throwing, the status is ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMsec) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				// If the loader was cancelled but has not failed, nothing is set here and the
				// status stays LOADING. onHandleIntent then turns it into CANCELLED_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long ageMsec = now - loader.timestamp;
					// Take a max age of 86,400,000 (one day) and a timestamp two days old: ageMsec
					// is 172,800,000, so the status becomes STALE and null is returned. A negative
					// age, meaning a timestamp in the future, is stale too. A max age of 0 skips
					// the check.
					if (maxAgeMsec > 0 && (ageMsec < 0 || ageMsec > maxAgeMsec)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist here, but currentPlaylist is set only
						// later, in broadcastLoaded.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException from save all lead to
	 * ERROR_SAVING and an error broadcast. A completed save leads to SAVED and a saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader field lets a cancel reach the save as well, though onDestroy
			// leaves it alone while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				saved = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (saved) {
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		}
		else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// This must be set before any broadcast. It is, because onHandleIntent runs only after
		// onCreate.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A load still running is marked cancelled so the worker sees it. A save in progress is
		// left to finish while the status is SAVING.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isWaiting())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, one queued intent at a time, in arrival order.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is set before the filename is checked, so a bad filename still goes from
				// LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAge);
				// Cancellation wins over the result: a playlist that was read is still reported as
				// CANCELLED_LOADING and not broadcast as loaded.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if (playlist != null) {
					broadcastLoaded(filename, playlist);
				}
				else {
					// Reached for STALE, NOT_FOUND or ERROR_LOADING. Receivers tell these apart by
					// the status extra.
					broadcastNotLoaded(filename);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Takes a local copy of the static playlist, so a replacement made meanwhile does
				// not change the one being expanded.
				Playlist current = currentPlaylist;
				if (current != null) {
					String playlistId = current.id;
					// Missing resource-id extras default to 0. Resources.getStringArray throws for
					// an id that does not exist.
					int fileListResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titleListResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descrListResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typeListResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test. savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					Playlist playlist;
					// A cancel that arrived before this point stops the expansion before any
					// resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.id);
						playlist = null;
						return;
					}
					else if (current != null) {
						Resources res = getResources();
						if (res == null) {
							playlist = null;
						}
						else {
							// The expander starts from the current playlist's id, title and
							// metadata. addTracks takes the arrays in the order files, titles,
							// descriptions, types.
							expander = new Playlist.PlaylistExpander(current.id, current.title);
							if (expander != null) {
								String[] fileList = res.getStringArray(fileListResId);
								String[] titleList = res.getStringArray(titleListResId);
								String[] descrList = res.getStringArray(descrListResId);
								String[] typeLIst = res.getStringArray(typeListResId);
								expander.description = current.description;
								expander.author = current.author;
								expander.category = current.category;
								expander.artwork = current.artwork;
								playlist = expander.addTracks(fileList, titleList, descrList, typeLIst).build();
							}
							else {
								playlist = null;
							}
						}
					}
					else {
						playlist = null;
					}
					// A cancel during expansion takes precedence over a playlist that was built.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Receives the expanded playlist. currentPlaylist is
						// replaced by the expanded one in broadcastExpanded.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							broadcastExpanded(playlist);
						}
						// The save runs after the broadcast, so the status moves from EXPANDED to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// No playlist has been loaded, so there is nothing to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// With no current playlist, savePlaylist ends in ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which repeats the cancellation for a loader or
				// expander that is still active.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Updates the field used by the broadcasts and stores the name, so getStatus in other
	 * components sees it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPrefs = getSharedPreferences(prefix
				.substring(0, prefix.length() - 1), MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the value is stored before the broadcast that
				// follows.
				editor.commit();
			}
		}
	}

	private void broadcastNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The static playlist is replaced before the broadcast is sent, so receivers that call
			// getCurrentPlaylist get the new one.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

}
