/*
 * An IntentService that loads, expands and saves a Playlist on its worker thread, one intent at a
 * time, and reports each outcome through local broadcasts. onHandleIntent dispatches on the
 * action: LOAD opens a file through a Playlist.PlaylistLoader and rejects it if too old, EXPAND
 * builds a new playlist from the static loadedPlaylist plus tracks taken from string-array
 * resources, and SAVE writes loadedPlaylist to a file. Each step records a PlaylistStatus both in
 * a field and in private SharedPreferences, so other components can poll it through the static
 * readStatus helpers. CANCEL is acted on in onStartCommand by flagging the service and the current
 * loader or expander. The static loadedPlaylist is shared with callers and is replaced whenever a
 * loaded or expanded broadcast is sent.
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

public class Audioplayer_1596550767_ddf3b43c9e_PlaylistManager extends IntentService {
	private final static String PACKAGE = "com.brirenex.lguyesleofln.Audioplayer_1596550767_ddf3b43c9e";
	/**
	 * Every action and broadcast name starts with this prefix, which getActionPrefix returns to
	 * callers.
	 */
	private final static String ACTION_PREFIX = PACKAGE + ".PlaylistManager.";
	/**
	 * Extra keys use a separate prefix that leaves out the player name the actions carry, so they
	 * do not share the action namespace.
	 */
	private final static String EXTRA_PREFIX = "com.brirenex.lguyesleofln.PlaylistManager.extra.";
	private final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	/**
	 * All broadcasts go out through LocalBroadcastManager with CATEGORY_DEFAULT, so they reach
	 * only receivers in this process.
	 */
	private final static String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX +
																"broadcast.PLAYLIST_LOADED";
	private final static String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX +
																"broadcast.PLAYLIST_SAVED";
	private final static String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX +
																"broadcast.PLAYLIST_EXPANDED";
	private final static String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private final static String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private final static String EXTRA_FILENAME =
									EXTRA_PREFIX + "FILENAME";
	private final static String EXTRA_FILES_RES_ID =
									EXTRA_PREFIX + "FILES_RES_ID";
	private final static String EXTRA_TITLES_RES_ID =
									EXTRA_PREFIX + "TITLES_RES_ID";
	private final static String EXTRA_TRACK_TYPES_RES_ID =
									EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private final static String EXTRA_DESCRIPTIONS_RES_ID =
									EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private final static String EXTRA_PLAYLIST_ID =
									EXTRA_PREFIX + "PLAYLIST_ID";
	private final static String EXTRA_MAX_AGE_MILLISECS =
									EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private final static String EXTRA_SAVE_AFTER_EXPANDING =
									EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private final static String EXTRA_STATUS =
									EXTRA_PREFIX + "STATUS";
	/**
	 * Set in onCreate; every broadcast helper depends on it.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because onStartCommand and onDestroy touch these from the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private final static String STATUS_PREFS_NAME = PACKAGE + ".PlaylistManager";
	private final static String STATUS_PREFS_NAME_KEY = "STATUS";
	/**
	 * In-memory copy of the persisted status; broadcastError and broadcastPlaylistNotLoaded read
	 * it into EXTRA_STATUS, so setStatus must run before they are called.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only ever set to true here, so once a cancel arrives this instance reports later loads and
	 * expands as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so it outlives a single service instance and is shared with the rest of the app
	 * through the getter and setter.
	 */
	private static Playlist loadedPlaylist;

	
	/**
	 * A max age of 0 turns off the staleness test in loadPlaylist (it needs a value above 0), so a
	 * file of any age is read.
	 */
	static Intent createLoadIntent(final Context context, final String filename)
	{
		Intent intent = new Intent(ACTION_LOAD,
										null,
										context,
										Audioplayer_1596550767_ddf3b43c9e_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	
	/**
	 * Returns UNKNOWN when the key was never written; otherwise converts the stored enum name back
	 * with valueOf.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(STATUS_PREFS_NAME,
																				Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains(STATUS_PREFS_NAME_KEY) == true) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREFS_NAME_KEY,
																		PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}


	/**
	 * Reads the persisted value rather than the field, so it works from any component without a
	 * reference to the service.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper)
	{
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return (playlistStatus == PlaylistStatus.LOADING ||
								playlistStatus == PlaylistStatus.EXPANDING);
	}


	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper)
	{
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return (playlistStatus == PlaylistStatus.SAVING ||
								playlistStatus == PlaylistStatus.EXPANDING);
	}


	static boolean isExpanding(final ContextWrapper contextWrapper)
	{
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return (playlistStatus == PlaylistStatus.EXPANDING);
	}


	public Audioplayer_1596550767_ddf3b43c9e_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1596550767_ddf3b43c9e_PlaylistManager");
	}


	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
		// Obtained before any intent is handled, so the broadcast helpers can use it without a
		// null check.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}


	@Override
public int onStartCommand(final Intent intent, final int flags, final int i)
{
	// This runs on the main thread before the intent is queued, so a cancel takes effect while an
	// earlier intent is still being handled on the worker thread. The CANCEL intent is still
	// handed to super and reaches onHandleIntent, where it does nothing.
	if(intent != null && ACTION_CANCEL.equals(intent.getAction()) == true) {
		this.cancelled = true;
		
		if(this.playlistLoader != null) {
			this.playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		
		if(this.playlistExpander != null) {
			this.playlistExpander.cancel();
		}
		
		stopSelf();
	}
	
	return super.onStartCommand(intent, flags, i);
}


	@Override
	public void onDestroy()
	{
		// A loader that is still reading or writing is cancelled unless a save is in progress; an
		// expander that is running or pending is always cancelled.
		if(this.status != PlaylistStatus.SAVING) {
			// if saving, let it complete
			if(this.playlistLoader != null) {
				if(this.playlistLoader.isReading() == true || this.playlistLoader.isWriting() == true) {
					this.playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
			}
		}
		
		if(this.playlistExpander != null) {
			if(this.playlistExpander.isRunning() == true || this.playlistExpander.isPending() == true) {
				this.playlistExpander.cancel();
			}
		}
		
		super.onDestroy();
	}


	static void setLoadedPlaylist(final Playlist playlist)
	{
		loadedPlaylist = playlist;
	}


	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}


	@Override
	protected void onHandleIntent(final Intent workIntent)
	{
		// Handles one intent at a time on the worker thread, in the order they were started.
		if(workIntent != null) {
			final String action = workIntent.getAction();
			
			if(ACTION_LOAD.equals(action) == true) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				final long maxAgeMilliSecs = workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
																				DateUtils.DAY_IN_MILLIS);
				
				// The one-day default above applies only to intents not built by createLoadIntent,
				// which always puts 0.
				if(filename == null || "".equals(filename) == true) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,
												null);
					return;
				}
				
				final Playlist playlist = loadPlaylist(filename,
																maxAgeMilliSecs);
				
				// Cancellation is checked after loadPlaylist returns, so even a fully read
				// playlist is discarded and reported as CANCELLED_LOADING.
				if(this.cancelled == true ||
					(this.playlistLoader != null && this.playlistLoader.isCancelled() == true) ||
					(this.playlistExpander != null && this.playlistExpander.isCancelled() == true)) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename,
												null);
					return;
				}
				
				// broadcastPlaylistLoaded also stores the playlist into loadedPlaylist before
				// sending.
				if(playlist != null) {
					if(playlist != null) {
						broadcastPlaylistLoaded(filename,
													playlist);
					}
				} else {
					// The status sent along is the one loadPlaylist left behind: STALE, NOT_FOUND
					// or ERROR_LOADING.
					broadcastPlaylistNotLoaded(filename);
				}
			} else if(ACTION_EXPAND.equals(action) == true) {
				// Expanding starts from loadedPlaylist, so a LOAD or setLoadedPlaylist must have
				// supplied one; otherwise the final else reports ERROR_EXPANDING with no filename
				// or id.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = loadedPlaylist;
				Playlist expandedPlaylist = null;
				
				if(playlist != null) {
					String playlistId = playlist.id;
					// Each resource id defaults to 0 when its extra is missing.
					int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID,
																		0);
					int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID,
																		0);
					int descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
																		0);
					int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
																		0);
					String filename = workIntent.getStringExtra(EXTRA_FILENAME);
					// Needs a non-empty filename and the flag; a null filename passes the first
					// test ("".equals(null) is false), and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) == true &&
										workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
																		false) == true);
					
					// A cancel that arrived before this point stops the work before any resources
					// are read.
					if(this.cancelled == true) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,
													playlist.id);
						return;
					} else if(playlist != null) {
						Resources resources = getResources();
						
						if(resources != null) {
							// A new expander is created for every run and replaces the previous
							// one, so onStartCommand and onDestroy always cancel the latest.
							this.playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							
							if(this.playlistExpander != null) {
								// The four arrays are passed together to addTracks.
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// copy playlist properties
								this.playlistExpander.description = playlist.description;
								this.playlistExpander.category = playlist.category;
								this.playlistExpander.artwork = playlist.artwork;
								this.playlistExpander.settings = playlist.settings;
								// A null result from build leads to ERROR_EXPANDING below.
								expandedPlaylist = this.playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
						
					// A cancel during addTracks or build is only noticed here, after the playlist
					// was built, and the result is dropped.
					if(this.playlistExpander != null && this.playlistExpander.isCancelled() == true) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,
													playlistId);
						return;
					}
					
					// AudioService gets the expanded playlist.
					// broadcastPlaylistExpanded then replaces loadedPlaylist with it, and only
					// after that is it saved.
					if(expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						if(expandedPlaylist != null) {
							broadcastPlaylistExpanded(expandedPlaylist);
						}
						
						// savePlaylist moves the status on to SAVED or ERROR_SAVING, so after a
						// save EXPANDED is no longer the persisted status.
						if(saveAfterExpanding == true) {
							savePlaylist(expandedPlaylist,
													filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,
													playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,
												null);
				}
			} else if(ACTION_SAVE.equals(action) == true) {
				// Writes whatever loadedPlaylist holds at this moment; if it is null, savePlaylist
				// reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = loadedPlaylist;
				final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist,
										filename);
			} else if(ACTION_CANCEL.equals(action) == true) {
				// cancellation is handled in onStartCommand()
			}
		}
	}
	
	
	/**
	 * Returns a playlist only when the status ends as FRESH; the file is opened first to get the
	 * loader's timestamp and is read only if that timestamp passes the age test. A cancelled but
	 * not failed open returns null and leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeInMillisecs)
	{
		this.playlistLoader = new Playlist.PlaylistLoader();
		
		if(this.playlistLoader != null) {
			try {
				final long currentTimeInMillisecs = System.currentTimeMillis();
				final Playlist playlist;
				this.playlistLoader.open(this, filename);
				
				if(this.playlistLoader.isCancelled() == true || this.playlistLoader.isFailed() == true) {
					playlist = null;
					if(this.playlistLoader.isFailed() == true) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					final long ageInMillisecs = currentTimeInMillisecs - this.playlistLoader.timestamp;
					
					// Example: a max age of one day (86,400,000 ms) and a timestamp two days old
					// give an age of 172,800,000, which is larger, so the result is STALE; a
					// timestamp in the future gives a negative age and is also STALE.
					if(maxAgeInMillisecs > 0 && (ageInMillisecs < 0 || ageInMillisecs > maxAgeInMillisecs)) {
						setStatus(PlaylistStatus.STALE);
						return null;
					} else {
						playlist = this.playlistLoader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
						
						return playlist;
					}
				}
			} catch(final FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to get NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return null;
	}


	private void savePlaylist(final Playlist playlist, final String filename)
	{
		// A missing playlist or filename is reported with the filename (possibly empty) and no
		// playlist id.
		if(playlist == null || filename == null || "".equals(filename) == true) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename,
										null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		// Replaces the field, so onDestroy sees this writer; it leaves it running because the
		// status is SAVING.
		this.playlistLoader = new Playlist.PlaylistLoader(playlist);
		
		if(this.playlistLoader != null) {
			try {
				this.playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch(final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename,
											null);
			}
		}
	}
	
	
	private void setStatus(final PlaylistStatus newStatus)
	{
		// Every status change goes through here, keeping the field and the stored value the same.
		this.status = newStatus;
		saveStatus(STATUS_PREFS_NAME_KEY, newStatus);
	}
	
	
	private void saveStatus(final String key, final PlaylistStatus status)
	{
		SharedPreferences
				prefs = getSharedPreferences(STATUS_PREFS_NAME, Context.MODE_PRIVATE);
		
		if(prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			
			if(prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				// commit writes synchronously, so readStatus sees the new value as soon as this
				// returns.
				prefsEditor.commit();
			}
		}
	}
	
	
	private void broadcastPlaylistLoaded(final String filename,
																	final Playlist playlist)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// loadedPlaylist is set before sending, so a receiver that calls getLoadedPlaylist gets
		// this playlist.
		loadedPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		this.broadcastManager.sendBroadcast(intent);
	}
	
	
	private void broadcastPlaylistSaved(final String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(intent);
	}
	
	
	private void broadcastPlaylistExpanded(final Playlist playlist)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Same ordering as for a load: receivers see the expanded playlist through
		// getLoadedPlaylist.
		loadedPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		this.broadcastManager.sendBroadcast(intent);
	}


	private void broadcastPlaylistNotLoaded(final String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status left by loadPlaylist so receivers can tell why nothing was loaded.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(intent);
	}
	
	
	private void broadcastError(final String filename, final String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		
		// Filename and playlist id are added only when non-null, so receivers find them absent
		// rather than null.
		if(filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if(playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		this.broadcastManager.sendBroadcast(intent);
	}
	
	
}
