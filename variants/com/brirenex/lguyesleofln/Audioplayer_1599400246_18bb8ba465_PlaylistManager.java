/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, handling queued
 * intents one at a time and reporting each outcome through local broadcasts. onHandleIntent sends
 * LOAD, EXPAND and SAVE to handlers that record a PlaylistStatus in shared preferences before and
 * after the work, so other components can poll it through readStatus, isLoading and isSaving. The
 * loaded or expanded playlist is kept in a static field that EXPAND and SAVE take as their input,
 * so a successful LOAD or a setCurrentPlaylist call must come first. CANCEL is caught in
 * onStartCommand, which runs on the main thread before the intent is queued, so it can stop work
 * already in progress.
 */
package com.brirenex.lguyesleofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1599400246_18bb8ba465_PlaylistManager extends IntentService {

	/**
	 * Namespaces the action and broadcast strings; getActionPrefix hands it out so receivers can
	 * match this service's broadcasts.
	 */
	private static final String PACKAGE_PREFIX = "com.brirenex.lguyesleofln.Audioplayer_1599400246_18bb8ba465.PlaylistManager.";

	private static final String ACTION_PREFIX = PACKAGE_PREFIX + "action" + ".";
	private static final String BCAST_PREFIX = PACKAGE_PREFIX + "broadcast" + ".";
	/**
	 * Used as the shared preferences file name for the persisted status, so the exact string must
	 * stay stable for readStatus to find earlier values.
	 */
	private static final String PREF_PREFIX = "com.brirenex.lguyesleofln.Audioplayer_1599400246_18bb8ba465.PlaylistManager";
	private static final String EXTRA_PREFIX = "com.brirenex.lguyesleofln.PlaylistManager.extra.";

	private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

	private static final String BCAST_PLAYLIST_LOADED = BCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BCAST_PLAYLIST_NOT_LOADED = BCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BCAST_PLAYLIST_EXPANDED = BCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BCAST_PLAYLIST_SAVED = BCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BCAST_ERROR = BCAST_PREFIX + "ERROR";

	private static final String PREF_STATUS = "STATUS";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";


	/**
	 * volatile because the worker thread writes it in setStatus while onDestroy reads it on the
	 * main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static so the playlist outlives the service instance, which IntentService stops once its
	 * queue is empty; a later EXPAND or SAVE in a new instance still finds it.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager m_broadcaster;

	/**
	 * Set on the main thread by CANCEL and never reset, so every later load or expand handled by
	 * this same instance reports cancellation.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	public Audioplayer_1599400246_18bb8ba465_PlaylistManager() {
		super(Audioplayer_1599400246_18bb8ba465_PlaylistManager.class.getSimpleName());
	}



	//*** Public interface static methods


	public static String getActionPrefix() {
		return PACKAGE_PREFIX;
	}

	// Sets up intent to load playlist
	static Intent createLoadIntent(Context context, String filename){
		// A max age of 0 turns off the staleness check in loadPlaylist, which only applies when
		// the age limit is above zero; a LOAD intent without this extra gets one day instead.
		Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1599400246_18bb8ba465_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;
	}

	static PlaylistStatus readStatus( ContextWrapper context ){
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPreferences = context.getSharedPreferences(getPrefPrefix(), MODE_PRIVATE);
		if ( sharedPreferences != null){
			if (sharedPreferences.contains(PREF_STATUS)){
				// valueOf throws IllegalArgumentException if the stored string is not the name of
				// a PlaylistStatus constant.
				result = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return result;
	}

	private static String getPrefPrefix() {
		return PREF_PREFIX;
	}



	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist( Playlist currentPlaylist_ ) {
		currentPlaylist = currentPlaylist_;
	}

	// Return a bool to say whether expanding
	static boolean isExpanding( ContextWrapper context ){
		boolean result = (readStatus(context) == PlaylistStatus.EXPANDING);

		return result;
	}

	/**
	 * EXPANDING counts as busy here and in isSaving, so during an expansion both return true.
	 */
	static boolean isLoading( ContextWrapper context ){
		PlaylistStatus currentStatus = readStatus(context);
		boolean result = (currentStatus == PlaylistStatus.LOADING);
		result = result || (currentStatus == PlaylistStatus.EXPANDING);

		return result;
	}

	static boolean isSaving( ContextWrapper context ){
		PlaylistStatus currentStatus = readStatus(context);
		boolean result = (currentStatus == PlaylistStatus.SAVING);
		result = result || (currentStatus == PlaylistStatus.EXPANDING);

		return result;
	}


	//*** Extended IntentService methods


	@Override
	public void onCreate() {
		super.onCreate();

		// Get broadcaster reference

		m_broadcaster = LocalBroadcastManager.getInstance( this );
	}

	/**
	 * Skips marking the loader while SAVING because savePlaylist has then replaced the loader
	 * field with the writer for the save.
	 */
	@Override
	public void onDestroy() {
		// If stopped while loading, mark the loader as stopped
		if (status != PlaylistStatus.SAVING
				&& loader != null
				&& (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoadState.STOPPED;
		}

		// If stopped while expanding, stop the expansion
		if (expander != null && (expander.isRunning() || expander.isPending())){
			expander.stop();
		}

		super.onDestroy();
	}


	//*** IntentService methods


	@Override
	protected void onHandleIntent(Intent intent){
		if (intent != null){
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOAD
				setStatus(PlaylistStatus.LOADING);
				// The one-day default is 86,400,000 ms; createLoadIntent always sets this extra to
				// 0, so the default only applies to intents built elsewhere.
				handleAction_Load(	intent.getStringExtra(EXTRA_FILENAME),
									intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_IN_A_DAY * 1)	);
			} else if (ACTION_EXPAND.equals(action)) {
				// EXPAND
				setStatus(PlaylistStatus.EXPANDING);
				// Each resource id defaults to 0 when missing, and getStringArray throws
				// Resources.NotFoundException for 0, so callers must supply all four arrays.
				handleAction_Expand(	intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
						intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
						intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
						intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0),
						intent.getStringExtra(EXTRA_FILENAME),
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
			} else if (ACTION_SAVE.equals(action)) {
				// SAVE
				setStatus(PlaylistStatus.SAVING);
				// The save takes the static current playlist, not anything carried in the intent.
				handleAction_Save(	getCurrentPlaylist(),
									intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// CANCEL
				// N/A: Handle in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		if (intent != null){
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// CANCEL
				cancelled = true;
				if (loader != null){
					loader.state = Playlist.PlaylistLoader.LoadState.STOPPED;
				}
				if (expander != null){
					expander.stop();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}


	//*** Actions
	private static final long MILLISECS_IN_A_DAY = 1000 * 60 * 60 * 24;

	/**
	 * An empty or null filename is rejected before any loader is created, giving ERROR_LOADING.
	 */
	private void handleAction_Load(String filename, long maxAge) {
		if (filename != null && !"".equals(filename)) {
			// Even when a playlist was read, a cancel flag or a stopped loader or expander turns
			// the result into CANCELLED_LOADING plus an error broadcast.
			Playlist playlist = loadPlaylist(filename, maxAge);

			// If not cancelled or stopped, broadcast playlist loaded or not
			if (!cancelled && (loader == null || !loader.isStopped())
					&& (expander == null || !expander.isStopped())) {
				if (playlist != null) {
					broadcastPlaylistLoaded(playlist, filename);
				} else {
					// A null playlist here covers the STALE, NOT_FOUND and ERROR_LOADING outcomes;
					// the broadcast carries that status name.
					broadcastPlaylistNotLoaded(filename);
				}
			} else {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			}
		} else {
			// No file to load
			setStatus(PlaylistStatus.ERROR_LOADING);
			broadcastError(filename, null);
		}
	}

	private void handleAction_Expand(int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId,
	                                 String saveFilename, boolean saveAfterExpanding){
		Playlist playlistToExpand = getCurrentPlaylist();
		if (playlistToExpand == null) {
			// Nothing to expand
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, null);
			return;
		}

		// Captured before expanding so the error broadcasts below can still name the playlist.
		String playlistId = playlistToExpand.id;
		Playlist playlist = null;

		// A null filename passes this check; savePlaylist then rejects it and reports
		// ERROR_SAVING.
		boolean savePlaylistAndPlaylogs =
				(!"".equals(saveFilename) && saveAfterExpanding);
		if (cancelled){
			// Cancelled
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlistToExpand.id);
			return;
		} else {
			// Expand the playlist
			if ( playlistToExpand != null ) {
				Resources res = getResources();
				if (res != null) {
					expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
					if (expander != null) {
						String[] files = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descriptions = res.getStringArray(descriptionsResId);
						String[] trackTypes = res.getStringArray(trackTypesResId);

						// Copy the playlist properties to the expander
						expander.dateCreated = playlistToExpand.dateCreated;
						expander.dateExpanded = playlistToExpand.dateExpanded;
						expander.dateUpdated = playlistToExpand.dateUpdated;
						expander.version = playlistToExpand.version;

						// Expand and return playlist
						playlist = expander.expand( files, titles, descriptions, trackTypes).getPlaylist();
					}
				}
			}
		}

		// A CANCEL or onDestroy on the main thread can stop the expander mid-run; any playlist it
		// returned is then discarded and reported as cancelled.
		if (expander != null && expander.isStopped()){
			// Stopped
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlistId);
		} else {
			if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService receives the expanded playlist, which also
				// becomes current just below.
				AudioService.onPlaylistExpanded(playlist);

				// Broadcast that the playlist was expanded
				if (playlist != null) {
					Intent intent = new Intent();
					intent.setAction(BCAST_PLAYLIST_EXPANDED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaced before the broadcast so receivers calling getCurrentPlaylist see
					// the expanded version.
					currentPlaylist = playlist;
					intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					m_broadcaster.sendBroadcast(intent);
				}

				// Runs after the expansion broadcast, so the status moves from EXPANDED to SAVING
				// and then SAVED or ERROR_SAVING.
				if (savePlaylistAndPlaylogs){
					savePlaylist(playlist, saveFilename);
				}

			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
	}

	private void handleAction_Save(Playlist playlistToSave, String saveFilename){
		// Save
		savePlaylist(playlistToSave, saveFilename);
	}


	//*** Load/Save


	private Playlist loadPlaylist(String playlistResFilename, long maxAgeMillisecs){
		Playlist result = null;

		// A fresh loader per load, held in the field so onStartCommand and onDestroy can stop the
		// one currently running.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long timeCreated = System.currentTimeMillis();
				loader.readFile(this, playlistResFilename);

				// Only use the file if the loader was neither stopped nor interrupted
				if (!loader.isStopped() && !loader.isInterrupted()){
					// Worked case: with the one-day limit of 86,400,000 ms, a file saved
					// 90,000,000 ms before timeCreated is STALE and yields null; a savedTime later
					// than timeCreated gives a negative age and is also STALE.
					long timeLoadedFromFile = loader.savedTime;
					// If playlist is too old, don't use it
					long age = timeCreated - timeLoadedFromFile;
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
						return result;
					}

					result = loader.getPlaylist(this);

					setStatus(PlaylistStatus.FRESH);

					// AudioService is told before the loaded broadcast; the static current
					// playlist is only set later in broadcastPlaylistLoaded.
					AudioService.onPlaylistLoaded(result);
				} else if (loader.isInterrupted()) {
					// A loader that was only stopped, not interrupted, leaves the status at
					// LOADING and returns null; handleAction_Load then reports the cancellation.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (FileNotFoundException e) {
				// File not found
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// Error loading playlist
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	private void savePlaylist(Playlist playlistToSave, String filename){
		if (playlistToSave != null && filename != null && !("".equals(filename))) {
			// Save the playlist
			setStatus(PlaylistStatus.SAVING);
			// Reuses the loader field for writing, which is why onDestroy leaves it alone while
			// the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlistToSave);
			if (loader != null) {
				try {
					loader.writeFile(this, filename);
					setStatus(PlaylistStatus.SAVED);

					// Broadcast that the playlist was saved
					broadcastPlaylistSaved(filename);
					// Returning here skips the error tail; a null playlist, a null or empty
					// filename and an IOException all fall through to ERROR_SAVING.
					return;
				} catch (IOException e) {
					// Error during saving: print trace
					e.printStackTrace();
				}
			}
		}

		// If we get here, error during save
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


	//*** Broadcasting


	/*
	Status broadcaster
	 */

	private void setStatus(PlaylistStatus status) {
		// The field is updated before persisting because the broadcast methods read status.name()
		// from it.
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename){
		Intent intent = new Intent();
		intent.setAction( BCAST_PLAYLIST_SAVED);
		intent.addCategory( Intent.CATEGORY_DEFAULT);
		intent.putExtra( EXTRA_FILENAME, filename);
		m_broadcaster.sendBroadcast(intent);
	}

	private void saveStatus(String statusPref, PlaylistStatus status){
		SharedPreferences sharedPreferences = getSharedPreferences(getPrefPrefix(), MODE_PRIVATE);
		if (sharedPreferences != null){
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null){
				editor.putString(statusPref, status.name());
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistLoaded( Playlist playlist, String filename ) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Only this method and a successful expand replace the current playlist, so a failed
			// load keeps the previous one.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			m_broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename){
		Intent intent = new Intent();
		intent.setAction(BCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		m_broadcaster.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId){
		Intent intent = new Intent();
		intent.setAction(BCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name lets receivers tell cancellation from errors; filename and playlist id
		// are added only when they are non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		m_broadcaster.sendBroadcast(intent);
	}

}
