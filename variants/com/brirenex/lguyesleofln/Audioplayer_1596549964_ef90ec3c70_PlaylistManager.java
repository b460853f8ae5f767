/*
 * Runs playlist jobs one at a time on the IntentService worker thread: it can expand the shared
 * current playlist with tracks read from string-array resources, save that playlist to a file, or
 * load one from a file. Each job records its progress through setStatus, which keeps the status in
 * a field and also writes it to shared preferences, so static helpers such as isLoading can read
 * it from any context. Results go out as local broadcasts: a success action that carries the file
 * name or playlist id, or the error action that carries the status name. A cancel intent is caught
 * in onStartCommand before it is queued, so it can flag a loader or expander that onHandleIntent
 * is still running.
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

public class Audioplayer_1596549964_ef90ec3c70_PlaylistManager extends IntentService {
	/**
	 * Every action and broadcast name starts with this prefix, which getActionPrefix hands out;
	 * the extras use their own prefix.
	 */
	private static final String INTENT_PREFIX="com.brirenex.lguyesleofln.Audioplayer_1596549964_ef90ec3c70.PlaylistManager.";
	static final String ACTION_EXPAND=INTENT_PREFIX+"action.EXPAND";
	static final String ACTION_SAVE=INTENT_PREFIX+"action.SAVE";
	static final String ACTION_LOAD=INTENT_PREFIX+"action.LOAD";
	static final String ACTION_CANCEL=INTENT_PREFIX+"action.CANCEL";
	
	static final String ERROR_BROADCAST_ACTION=INTENT_PREFIX+"broadcast.ERROR";
	static final String PLAYLIST_EXPANDED_BROADCAST_ACTION=INTENT_PREFIX+"broadcast.PLAYLIST_EXPANDED";
	static final String PLAYLIST_SAVED_BROADCAST_ACTION=INTENT_PREFIX+"broadcast.PLAYLIST_SAVED";
	static final String PLAYLIST_LOADED_BROADCAST_ACTION=INTENT_PREFIX+"broadcast.PLAYLIST_LOADED";
	static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION=INTENT_PREFIX+"broadcast.PLAYLIST_NOT_LOADED";
	
	static final String EXTRA_PREFIX="com.brirenex.lguyesleofln.PlaylistManager.extra.";
	static final String EXTRA_FILES_RES_ID=EXTRA_PREFIX+"FILES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID=EXTRA_PREFIX+"DESCRIPTIONS_RES_ID";
	static final String EXTRA_TITLES_RES_ID=EXTRA_PREFIX+"TITLES_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID=EXTRA_PREFIX+"TRACK_TYPES_RES_ID";
	static final String EXTRA_FILENAME=EXTRA_PREFIX+"FILENAME";
	static final String EXTRA_SAVE_AFTER_EXPANDING=EXTRA_PREFIX+"SAVE_AFTER_EXPANDING";
	static final String EXTRA_PLAYLIST_ID=EXTRA_PREFIX+"PLAYLIST_ID";
	static final String EXTRA_STATUS=EXTRA_PREFIX+"STATUS";
	static final String EXTRA_MAX_AGE_MILLISECS=EXTRA_PREFIX+"MAX_AGE_MILLISECS";
	
	/**
	 * Static, so the playlist outlives each service instance; expand and save jobs read it, and
	 * successful expand and load jobs replace it.
	 */
	private static Playlist currentList;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status=PlaylistStatus.UNKNOWN;
	
	private volatile Playlist.PlaylistLoader storage;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel intent and never reset in this class, so once set, later expand jobs on
	 * this instance stop early and load jobs report cancellation.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Builds an intent that loads the playlist stored in the given file, whatever its age.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent=new Intent(ACTION_LOAD, null, context, Audioplayer_1596549964_ef90ec3c70_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// A maximum age of 0 turns off the staleness check in loadPlaylist; without this extra,
		// the load action would default to one day.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}

	/**
	 * Saves through a new loader that wraps the playlist; a null playlist or a null or empty file
	 * name fails at once with ERROR_SAVING. On success the status becomes SAVED and the saved
	 * broadcast carries the file name; an IOException ends in ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist p, String fileName) {
		if (p == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(fileName, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		
		// Kept in the field so that a cancel intent in onStartCommand can reach the active loader.
		storage = new Playlist.PlaylistLoader(p);
		
		if (storage != null) {
			try {
				storage.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				
				// broadcast
				sendSavedBroadcast(fileName);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(fileName, null);
	}

	/**
	 * Loads a playlist from the given file; returns null when it is missing, stale,
	 * cancelled or unreadable.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
		Playlist p=null;
		storage=new Playlist.PlaylistLoader();
		if (storage != null) {
			try {
				// Taken before reading, so the age runs from the timestamp stored in the file up
				// to the start of this load.
				long loadStart=System.currentTimeMillis();
				storage.load(this, fileName);
				// loading may get cancelled or interrupted
				if (storage.isCancelled() || storage.isInterrupted()) {
					if (storage.isInterrupted()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return p;
				}
				long ageMilliSecs=loadStart-storage.timestamp;
				// Example: with a one-day limit of 86,400,000 ms, a file stamped 90,000,000 ms
				// before loadStart is STALE; a timestamp later than loadStart gives a negative age
				// and is STALE too. A limit of 0 or less accepts any age.
				if (maxAgeMilliSecs > 0L && (ageMilliSecs < 0L || ageMilliSecs > maxAgeMilliSecs)) {
					setStatus(PlaylistStatus.STALE);
					return p;
				}
				p=storage.createPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService is told before onHandleIntent makes the list the current one and
				// broadcasts it.
				AudioService.onPlaylistLoaded(p);
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before the broader IOException, so a missing
				// file gives NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}

	/**
	 * Reads the persisted status and falls back to UNKNOWN when none has been stored yet; a stored
	 * name that is not a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status=PlaylistStatus.UNKNOWN;
		// This preferences name must match the one in saveStatus, or the static readers would
		// never see the status the service writes.
		SharedPreferences prefs=contextWrapper.getSharedPreferences("com.brirenex.lguyesleofln.Audioplayer_1596549964_ef90ec3c70.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status=PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	private void saveStatus(String key, PlaylistStatus val) {
		SharedPreferences prefs=getSharedPreferences("com.brirenex.lguyesleofln.Audioplayer_1596549964_ef90ec3c70.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor=prefs.edit();
			if (editor != null) {
				editor.putString(key, val.name());
				// commit writes synchronously, so the status is stored before the caller goes on
				// to send its broadcast.
				editor.commit();
			}
		}
	}

	/**
	 * Every status change passes through here, so the field and the persisted copy stay the same.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status=status;
		saveStatus("STATUS", status);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (PlaylistStatus.EXPANDING == readStatus(contextWrapper));
	}

	/**
	 * Always carries the current status name; the file name and playlist id are added only when
	 * they are non-null, so receivers must allow for either one to be absent.
	 */
	private void sendErrorBroadcast(String fileName, String playlistID) {
		Intent broadcastIntent=new Intent();
		broadcastIntent.setAction(ERROR_BROADCAST_ACTION);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistID != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void sendSavedBroadcast(String fileName) {
		Intent broadcastIntent=new Intent();
		broadcastIntent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	static Playlist getCurrentPlaylist() {
		return currentList;
	}

	public static String getActionPrefix() {
		return INTENT_PREFIX;
	}

	/**
	 * EXPANDING also counts as loading, just as isBusySaving counts it as saving, because an
	 * expand job may end with a save.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status=readStatus(contextWrapper);
		return (PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status);
	}

	static boolean isBusySaving(ContextWrapper contextWrapper) {
		PlaylistStatus status=readStatus(contextWrapper);
		return (PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status);
	}

	static void setCurrentPlaylist(Playlist list) {
		currentList=list;
	}

	public Audioplayer_1596549964_ef90ec3c70_PlaylistManager() {
		super("Audioplayer_1596549964_ef90ec3c70_PlaylistManager");
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any intent is handled, because every broadcast sent by the handlers goes
		// through it.
		broadcastManager=LocalBroadcastManager.getInstance(this);
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion works on the static current list; when none is set, the job fails below
			// with ERROR_EXPANDING and no playlist id.
			Playlist playlist = Audioplayer_1596549964_ef90ec3c70_PlaylistManager.currentList;
			String slotId=null;
			if (playlist != null) {
				slotId=playlist.id;
				// A missing resource id defaults to 0, and getStringArray throws
				// Resources.NotFoundException for that id.
				final int filesResource = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResource = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResource = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResource = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Saving after expansion needs the flag to be set; a null file name passes this
				// test but is then rejected by savePlaylist with ERROR_SAVING.
				final boolean saveAfterExpanding = (!"".equals(fileName) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				// check if cancelled
				Playlist newPlaylist = null;
				// A cancel that arrived before this job started stops it before any resources are
				// read.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, playlist.id);
					return;
				} else {
					if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Held in the field so a cancel intent or onDestroy can stop it while
							// addTracks runs; its id, art, album, artist and title fields are
							// copied from the current list.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.startArtURI);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResource);
								String[] titles = resources.getStringArray(titlesResource);
								String[] descriptions = resources.getStringArray(descriptionsResource);
								String[] trackTypes = resources.getStringArray(trackTypesResource);
								expander.albumID = playlist.albumID;
								expander.artistID = playlist.artistID;
								expander.endArtURI = playlist.endArtURI;
								expander.playlistTitle = playlist.playlistTitle;
								// The four arrays are passed side by side; a null result, whether
								// from here or from missing resources, is reported below as
								// ERROR_EXPANDING.
								newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
				}
				// expansion was cancelled while running
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, slotId);
					return;
				}
				if (newPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the expanded list, before currentList switches
					// to it.
					AudioService.onPlaylistExpanded(newPlaylist);
					// build broadcast
					if (newPlaylist != null) {
						Intent broadcastIntent=new Intent();
						broadcastIntent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentList=newPlaylist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					// The save runs after the expanded broadcast, so receivers get EXPANDED first
					// and then either the saved broadcast or an error.
					if (saveAfterExpanding) {
						savePlaylist(newPlaylist, fileName);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, slotId);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendErrorBroadcast(null, null);
			}

		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// Saves whatever the static current list holds when this job runs, not what it held
			// when the intent was queued.
			Playlist playlist=currentList;
			savePlaylist(playlist, fileName);
		} else if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// defaults to one day
			final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
			if (fileName == null || "".equals(fileName)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				sendErrorBroadcast(fileName, null);
				return;
			}
			Playlist playlist=loadPlaylist(fileName, maxAgeMilliSecs);
			// Any cancellation, whether of this service, the loader or an expander left from an
			// earlier job, overrides the load result: even a loaded list is dropped and
			// CANCELLED_LOADING is reported.
			if (cancelled || (storage != null && storage.isCancelled()) ||
					(expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				sendErrorBroadcast(fileName, null);
				return;
			}
			if (playlist != null) {
				if (playlist != null) {
					Intent broadcastIntent=new Intent();
					broadcastIntent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The loaded list becomes current just before the loaded broadcast, which
					// carries both the file name and the playlist id.
					currentList =playlist;
					broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			} else {
				Intent broadcastIntent=new Intent();
				broadcastIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// This is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
				broadcastManager.sendBroadcast(broadcastIntent);
			}
		} else if (ACTION_CANCEL.equals(action)) {
			// handled in onStartCommand
		}
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// A save in progress is left to finish; otherwise a running or pending load is marked
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
			// cancel anything that's active...
			if (storage != null && (storage.isRunning() || storage.isPending())) {
				storage.state=Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}		
		// An expansion that is still running or pending is cancelled, whatever the status is.
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action=intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// This runs on the main thread before the intent is queued, so the flag and the
				// cancel calls reach a job already running in onHandleIntent; the cancel intent
				// itself reaches onHandleIntent later and does nothing there.
				cancelled=true;
				if (storage != null) {
					storage.state=Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which also cancels any loader or expander that is
				// still active.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
