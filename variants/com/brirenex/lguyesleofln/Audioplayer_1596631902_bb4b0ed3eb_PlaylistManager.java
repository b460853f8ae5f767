/*
 * Loads a Playlist from a file, expands the current Playlist from four resource string arrays, and
 * saves a Playlist to a file. Each request runs on the IntentService worker thread. Every step
 * records a PlaylistStatus through updateStatus, both in a volatile field and in
 * SharedPreferences, so readStatus and the static is... checks can query it from elsewhere.
 * Results go out as local broadcasts carrying a filename, a playlist ID or the status name. A
 * CANCEL intent is acted on at once in onStartCommand on the main thread, which marks the service,
 * loader and expander cancelled; onHandleIntent checks those flags after the work finishes.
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

public class Audioplayer_1596631902_bb4b0ed3eb_PlaylistManager extends IntentService {

	// ====================================================================================================
	// CONSTANTS DEFINITION

	// Intent actions
	public static final String ACTION_LOAD = "com.brirenex.lguyesleofln" + ".Audioplayer_1596631902_bb4b0ed3eb.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.brirenex.lguyesleofln" + ".Audioplayer_1596631902_bb4b0ed3eb.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.brirenex.lguyesleofln" + ".Audioplayer_1596631902_bb4b0ed3eb.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.brirenex.lguyesleofln" + ".Audioplayer_1596631902_bb4b0ed3eb.PlaylistManager.action.CANCEL";

	// Intent extras
	// The maximum age (in milliseconds) of a loaded Playlist (since the load time)
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguyesleofln" + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	// A PlaylistStatus member name
	public static final String EXTRA_STATUS = "com.brirenex.lguyesleofln" + ".PlaylistManager.extra.STATUS";
	// The extra for passing a Playlist's filename
	public static final String EXTRA_FILENAME = "com.brirenex.lguyesleofln" + ".PlaylistManager.extra.FILENAME";
	// The extra for passing a Playlist's ID
	public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguyesleofln" + ".PlaylistManager.extra.PLAYLIST_ID";
	// The extra for passing a flag to indicate whether the expanded playlist to
	// be saved
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguyesleofln" + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// The extra for passing the resource ID for the media files metadata array
	public static final String EXTRA_FILES_RES_ID = "com.brirenex.lguyesleofln" + ".PlaylistManager.extra.FILES_RES_ID";
	// The extra for passing the resource ID for the titles metadata array
	public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguyesleofln" + ".PlaylistManager.extra.TITLES_RES_ID";
	// The extra for passing the resource ID for the descriptions metadata array
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguyesleofln" + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	// The extra for passing the resource ID for the track types metadata array
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguyesleofln" + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Name of the SharedPreferences file that holds the stored status; getPreferencesName returns
	 * it with a trailing dot.
	 */
	private static final String PREFERENCES = "com.brirenex.lguyesleofln" + ".Audioplayer_1596631902_bb4b0ed3eb.PlaylistManager";

	// The preferences key of the stored PlaylistStatus
	private static final String PREFERENCE_STATUS = "STATUS";

	// Broadcast intents
	public static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguyesleofln" + ".Audioplayer_1596631902_bb4b0ed3eb.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguyesleofln" + ".Audioplayer_1596631902_bb4b0ed3eb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguyesleofln" + ".Audioplayer_1596631902_bb4b0ed3eb.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguyesleofln" + ".Audioplayer_1596631902_bb4b0ed3eb.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.brirenex.lguyesleofln" + ".Audioplayer_1596631902_bb4b0ed3eb.PlaylistManager.broadcast.ERROR";

	// The current playlist
	private static Playlist currentPlaylist;

	// The current loader.  It will be null until a Playlist is loaded or saved
	private volatile Playlist.PlaylistLoader loader;

	// The current expander.  It will be null until a Playlist is expanded
	private volatile Playlist.PlaylistExpander expander;

	// The current status of the Playlist manager
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set only by a CANCEL intent in onStartCommand and never cleared, so it stays true for the
	 * rest of this service instance's life.
	 */
	private volatile boolean cancelled;

	/**
	 * Obtained in onCreate, which runs before any intent reaches onHandleIntent, so every
	 * broadcast method can use it.
	 */
	private LocalBroadcastManager broadcastManager;


	public Audioplayer_1596631902_bb4b0ed3eb_PlaylistManager() {
		// The name passed to IntentService names its worker thread.
		super("Audioplayer_1596631902_bb4b0ed3eb_PlaylistManager");
	}

	/**
	 * Creates an Intent to start this Service and load the Playlist with a specified filename
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596631902_bb4b0ed3eb_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 fails the maxAge > 0 test in loadPlaylist, so a playlist of any age is
		// accepted; without this extra, onHandleIntent would default to one day.
		long maxAge = 0;
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAge);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread while onHandleIntent may still be busy, so
		// cancelling here takes effect without waiting in the queue.
		if(intent != null) {
			if( ACTION_CANCEL.equals(intent.getAction()) ) {
				// Cancel loading and expanding Playlist
				cancelled = true;
				// The loader may be left from either a load or a save, since savePlaylist also
				// assigns this field.
				if(loader != null)
					loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;

				if(expander != null)
					expander.cancel();

				stopSelf();
			}
		}
		// The CANCEL intent is still passed to super, so it is queued and later reaches
		// onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
				// Start loading Playlist
				updateStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Without the extra the limit is one day; a value of 0 or less turns the staleness
				// check off.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);	// Maximum age of a loaded Playlist

				// A null or empty filename skips loading and reports ERROR_LOADING, with the
				// filename, possibly null, in the error broadcast.
				if(filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);

					// Cancellation is checked before the result, so a cancelled request reports
					// CANCELLED_LOADING even when loadPlaylist already returned a playlist and set
					// FRESH.
					if( cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled() ) {
						// Playlist loading cancelled
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if(playlist != null) {
						// broadcastPlaylistLoaded also makes this playlist the static
						// currentPlaylist.
						broadcastPlaylistLoaded(filename, playlist);
					} else {
						// The broadcast carries the status loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						broadcastPlaylistNotLoaded(filename);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if(ACTION_EXPAND.equals(action)) {
				// Start expanding Playlist
				updateStatus(PlaylistStatus.EXPANDING);

				// The static field is read once into a local, so a concurrent setCurrentPlaylist
				// cannot change the source playlist mid-expansion.
				final Playlist current = currentPlaylist;
				if(current != null) {
					Playlist playlist = null;
					final String playlistId = current.id;
					// Each ID defaults to 0 and is passed to getStringArray, which throws
					// Resources.NotFoundException for an ID that does not exist, so callers must
					// supply all four.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, because "".equals(null) is false, but
					// savePlaylist then rejects it and reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrived before this point returns without creating an
					// expander.
					if(cancelled) {
						// The Playlist expansion cancelled before starting
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.id);
						return;
					} else {
						final Resources res = getResources();
						if(res != null) {
							expander = new Playlist.PlaylistExpander(current.id, current.name);

							if(expander != null) {
								String[] mediaFiles = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);

								expander.basePath = current.basePath;
								expander.author = current.author;
								expander.album = current.album;
								expander.artwork = current.artwork;
								// A null result from expand() is treated as a failure below.
								playlist = expander.setMetadata(mediaFiles, titles, descriptions, trackTypes).expand();
							}
						}
					}

					// The cancel check comes first because onStartCommand can cancel the expander
					// while expand() is running.
					if( expander != null && expander.isCancelled() ) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if(playlist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist before broadcastPlaylistExpanded
						// makes it currentPlaylist.
						AudioService.onPlaylistExpanded(playlist);
						broadcastPlaylistExpanded(playlist);

						// The save happens only after a successful expansion and broadcast.
						if(saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist, the error broadcast carries neither a filename nor
					// an ID.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if(ACTION_SAVE.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				// currentPlaylist may be null here; savePlaylist then reports ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if(ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}

	/**
	 * Returns a playlist only when the load is neither cancelled nor failed and passes the age
	 * check. Otherwise it returns null after setting STALE, NOT_FOUND or ERROR_LOADING. A
	 * cancelled load that did not fail leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		// The loader is stored in the field so that onStartCommand and onDestroy can cancel it.
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			try {
				// The time is taken before loading. With maxAge 86,400,000 and a loader timestamp
				// 90,000,000 ms before now, age exceeds maxAge and the playlist is STALE. A
				// timestamp later than now gives a negative age, which is also STALE.
				long now = System.currentTimeMillis();	// Get current time in milliseconds
				loader.load(this, filename);
				if(!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;

					if(maxAge > 0 && (age < 0 || age > maxAge)) {
						updateStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);

						// AudioService is told before the caller broadcasts the load.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if(loader.hasFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch(FileNotFoundException e) {
				// This handler must come before the IOException one because FileNotFoundException
				// is a subclass; here a missing file is NOT_FOUND rather than ERROR_LOADING.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException all fall through to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist != null && filename != null && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			// The loader field is reused for saving. onDestroy does not cancel it while the status
			// is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader == null)
				return;
			try {
				loader.save(this, filename);
				updateStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				// Returning here skips the error tail below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Returns the name prefix of PlaylistManager
	 */
	public static String getPreferencesName() {
		return PREFERENCES + ".";
	}

	/**
	 * The field feeds the EXTRA_STATUS of broadcasts, and the stored copy feeds readStatus.
	 * Because the stored copy is written with commit, it is on disk before the next broadcast is
	 * sent.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(PREFERENCE_STATUS, status);
	}

	/**
	 * Reads the stored PlaylistStatus value
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException
		// for a stored name that is not a PlaylistStatus constant.
		PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if(preferences != null)
			if(preferences.contains(PREFERENCE_STATUS)) {
				String status = preferences.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name());
				readStatus = PlaylistStatus.valueOf(status);
			}
		return readStatus;
	}

	private void storeStatus(String key, PlaylistStatus value) {
		SharedPreferences preferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, unlike apply.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if(playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Assigned before sending, so a receiver calling getCurrentPlaylist sees the new
			// playlist.
			currentPlaylist = (Playlist)playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever status loadPlaylist left, so receivers can tell a stale playlist from a
		// missing or unreadable one.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if(playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = (Playlist)playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The status lets receivers tell a cancellation from a failure; filename and ID are added only
	 * when known.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if(playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is left running, so an in-progress save is not cut short by the
		// service stopping.
		if(status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
			loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
		if(expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	static boolean isExpanding(final ContextWrapper context) {
		// Reads the persisted status, so it reflects the last stored step whichever service
		// instance wrote it.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Check if the current Playlist is saving or expanding
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Get the current Playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		// Replaces the playlist used by EXPAND and SAVE and returned by getCurrentPlaylist.
		currentPlaylist = playlist;
	}

}
