package com.brirenex.lguyesleofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for managing load, save and expand
 * operations for playlists.
 * 
 * @see Playlist
 * @see Playlist.PlaylistLoader
 * @see Playlist.PlaylistExpander
 */
public class Audioplayer_1599399078_a3d65f3c0a_PlaylistManager extends IntentService {

	/**
	 * Every action and broadcast name is built on this prefix, so changing it changes every string
	 * that senders and receivers must match.
	 */
	private static final String ACTION_PREFIX = "com.brirenex.lguyesleofln.Audioplayer_1599399078_a3d65f3c0a.PlaylistManager.";

	// Actions

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	// Broadcasts

	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	/* package scope */static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	/* package scope */static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	// Extras

	private static final String EXTRA_PREFIX = "com.brirenex.lguyesleofln.PlaylistManager.";
	/**
	 * Extras use a different prefix from actions and broadcasts, so always read and write them
	 * through these constants.
	 */
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	/* package scope */static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * These are volatile because onStartCommand and onDestroy run on the main thread and touch
	 * them while onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * This is static, so it survives after the service stops once its queue is empty. It is
	 * replaced only by setCurrentPlaylist or by a successful load or expand broadcast.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Creates an {@link Intent} for loading a {@link Playlist} from a specified
	 * file name. The age of the local copy is not checked.
	 * 
	 * @param context
	 *            The context the service is started from.
	 * @param filename
	 *            The name of the file to load from.
	 * @return an {@link Intent} according to the arguments.
	 */
	/* package scope */static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1599399078_a3d65f3c0a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 disables the age check
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Loads a {@link Playlist} from the given file name into memory. If an
	 * error occurs, {@code null} is returned. If the age of the local copy of
	 * the playlist exceeds the given number of milliseconds, {@code null} is
	 * returned. Use 0 if the age shouldn't be checked.
	 * 
	 * @param filename
	 *            The name of the file to load from.
	 * @param maxAgeMillisecs
	 *            The number of milliseconds after which the local copy is
	 *            considered outdated.
	 * @return the instantiated {@link Playlist} or {@code null}.
	 */
	private Playlist loadPlaylist(final String filename, long maxAgeMillisecs) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The clock is read before loading, so the age is measured from the start of the
				// load, not its end.
				long now = System.currentTimeMillis();
				// A cancel from onStartCommand sets loader.state. A cancelled load leaves
				// the result null and the status unchanged here; a failed one sets ERROR_LOADING.
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					// A timestamp in the future (negative age) also counts as outdated. Example:
					// with maxAgeMillisecs 86,400,000 and a copy written 25 hours ago, age is
					// 90,000,000, so the status is STALE and null is returned.
					if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) {
						// The file is outdated
						setStatus(PlaylistStatus.STALE);
					} else {
						// The file is not outdated
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException notfe) {
				// No such file.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/* package scope */static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// This must use the same preferences name and key as putStatus. The stored string has to
		// be a PlaylistStatus constant name, or valueOf throws IllegalArgumentException.
		SharedPreferences settings = contextWrapper.getSharedPreferences(
				"com.brirenex.lguyesleofln.Audioplayer_1599399078_a3d65f3c0a.PlaylistManager", Context.MODE_PRIVATE);
		if ((settings != null) && settings.contains("STATUS")) {
			result = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Sets the current {@link Playlist}.
	 * 
	 * @param playlist
	 *            The new {@link Playlist} to set, or {@code null} to clear the
	 *            current one.
	 */
	/* package scope */static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Creates a new playlist manager instance.
	 */
	public Audioplayer_1599399078_a3d65f3c0a_PlaylistManager() {
		super(Audioplayer_1599399078_a3d65f3c0a_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Saves the given {@link Playlist} to the specified file name. The
	 * {@link PlaylistStatus} is changed appropriately and broadcast when
	 * applicable.
	 * 
	 * @see Audioplayer_1599399078_a3d65f3c0a_PlaylistManager#broadcastPlaylistSaved(String)
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null playlist or a null or empty filename fails without touching any file, but an
		// error is still broadcast.
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// SAVING is stored before the write, so isSavingOrExpanding and onDestroy can see that
			// a save is in progress.
			setStatus(PlaylistStatus.SAVING);
			// Replacing loader means a cancel that arrives during the save targets this writer.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Sets and stores the current {@link PlaylistStatus} and make it available
	 * for any components outside the current thread.
	 * 
	 * @param status
	 *            The new value.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is set first because broadcastError and the NOT_LOADED broadcast read it
		// straight afterwards. Storing it lets the static readers in other components see it too.
		this.status = status;
		putStatus("STATUS", status);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// try to cancel any ongoing expanding or loading operation
		if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isLoading() || loader.isSaving())) {
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if ((expander != null) && (expander.isPreparing() || expander.isExpanding())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra, the age limit defaults to one day: 24 * 3600 * 1000 = 86,400,000
			// ms. createLoadIntent always passes 0 instead.
			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);
			if ((filename == null) || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAge);
			// cancelled is never reset within this instance, so a later intent handled by the same
			// instance is also reported as cancelled.
			if (cancelled || ((loader != null) && loader.isCancelled())
					|| ((expander != null) && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else {
				if (playlist == null) {
					// The status extra carries what loadPlaylist recorded, so receivers can tell a
					// stale copy from a missing or unreadable file.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				} else {
					broadcastPlaylistLoaded(playlist, filename);
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist current = currentPlaylist;
			if (current == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			// The id is taken from the local snapshot, because currentPlaylist is replaced when
			// the expanded playlist is broadcast.
			final String id = current.id;
			// All four resource extras are required. A missing one yields id 0, and getStringArray
			// then throws Resources.NotFoundException.
			final int filesArrayResource = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesArrayResource = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionArrayResource = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesArrayResource = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Only an empty string is rejected here. A null filename reaches savePlaylist, which
			// then reports ERROR_SAVING.
			boolean saveAfterExpanding = !"".equals(filename)
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			Playlist expandedPlaylist = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, current.id);
				return;
			} else {
				final Resources resources = getResources();
				if (resources != null) {
					expander = new Playlist.PlaylistExpander(current.id, current.name);
					if (expander != null) {
						String[] files = resources.getStringArray(filesArrayResource);
						String[] titles = resources.getStringArray(titlesArrayResource);
						String[] descriptions = resources.getStringArray(descriptionArrayResource);
						String[] trackTypes = resources.getStringArray(trackTypesArrayResource);
						Playlist.PlaylistExpander currentExpander = expander;
						// The metadata is copied from the current playlist before expand, so the
						// expanded playlist keeps it.
						currentExpander.description = current.description;
						currentExpander.language = current.language;
						currentExpander.category = current.category;
						currentExpander.version = current.version;
						expandedPlaylist = currentExpander.expand(files, titles, descriptions, trackTypes).toPlaylist();
					}
				}
			}
			if ((expander != null) && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, id);
			} else {
				if (expandedPlaylist != null) {
					// EXPANDED is stored before AudioService receives the expanded playlist
					// and before the broadcast replaces currentPlaylist.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					broadcastPlaylistExpanded(expandedPlaylist);
					// Saving runs after the expanded broadcast, so the status moves on from
					// EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, id);
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			Playlist current = currentPlaylist;
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(current, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand()
		}
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(
				"com.brirenex.lguyesleofln.Audioplayer_1599399078_a3d65f3c0a.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously, so the status is stored before this method
				// returns.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts that some action with the {@link Playlist} has produced an
	 * error.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so callers must call setStatus before broadcasting.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Broadcasts that the given {@link Playlist} has been saved to the given
	 * filename.
	 * 
	 * @see Audioplayer_1599399078_a3d65f3c0a_PlaylistManager#savePlaylist(Playlist, String)
	 */
	private void broadcastPlaylistSaved(String filename) {
		/*
		 * Broadcast that the playlist has been saved
		 */
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Broadcasts that the playlist has been loaded.
	 * 
	 * @param loadedPlaylist
	 *            The playlist that has been loaded, or {@code null} if load has
	 *            failed.
	 * @param filename
	 *            The name of the file the playlist was loaded from.
	 * @see Audioplayer_1599399078_a3d65f3c0a_PlaylistManager#loadPlaylist(String, long)
	 */
	private void broadcastPlaylistLoaded(final Playlist loadedPlaylist, final String filename) {
		if (loadedPlaylist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// currentPlaylist is replaced before sending, so receivers calling getCurrentPlaylist
			// get the loaded playlist.
			currentPlaylist = loadedPlaylist;
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Broadcasts that the given {@link Playlist} has been expanded and updated.
	 */
	private void broadcastPlaylistExpanded(final Playlist expandedPlaylist) {
		if (expandedPlaylist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// As with loading, currentPlaylist is replaced before the broadcast goes out.
			currentPlaylist = expandedPlaylist;
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Convenience method to check if the current {@link Playlist} is currently
	 * being expanded.
	 * 
	 * @return {@code true} if the {@link Playlist} is currently being expanded,
	 *         or {@code false} otherwise.
	 */
	/* package scope */static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Convenience method to check if the current {@link Playlist} is currently
	 * being loaded or expanded.
	 * 
	 * @return {@code true} if the {@link Playlist} is currently being loaded or
	 *         expanded, or {@code false} otherwise.
	 */
	/* package scope */static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns the current {@link Playlist}.
	 * 
	 * @return the current {@link Playlist}, or {@code null} if there is no
	 *         current {@link Playlist}.
	 */
	/* package scope */static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Convenience method to check if the current {@link Playlist} is currently
	 * being saved or expanded.
	 * 
	 * @return {@code true} if the {@link Playlist} is currently being saved or
	 *         expanded, or {@code false} otherwise.
	 */
	/* package scope */static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// IntentService handles queued intents one at a time on its worker thread. Handling CANCEL
		// here, on the main thread, lets it act on the intent already running instead of waiting
		// behind it.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			// try to cancel any ongoing expanding or loading operation
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
