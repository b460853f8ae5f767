/*
 * Loads, expands and saves a playlist on the worker thread of an IntentService, one queued intent
 * at a time, and reports each outcome through local broadcasts. Every status change is written
 * both to a volatile field and to private SharedPreferences, so the static is... helpers can check
 * progress from other components without a service instance. The loaded or expanded playlist is
 * kept in a static field, which the expand and save actions read, so a playlist must be loaded or
 * set before they are sent. Cancel intents are handled in onStartCommand on the calling thread,
 * which lets them reach work already in progress.
 */
package com.brirenex.lguyesleofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1596632274_9461a9a13c_PlaylistManager extends IntentService
{
	/**
	 * Every action and broadcast name is this prefix plus a suffix, and getActionPrefix exposes it
	 * so receivers can match on it.
	 */
	private static final String ACTION_PREFIX = "com.brirenex.lguyesleofln.Audioplayer_1596632274_9461a9a13c.PlaylistManager.";
	/**
	 * Preference file that holds only the STATUS key written by saveStatus.
	 */
	private static final String PREFS_NAME = "com.brirenex.lguyesleofln.Audioplayer_1596632274_9461a9a13c.PlaylistManager";
	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	static final String EXTRA_FILENAME = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME";
	static final String EXTRA_STATUS = "com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS";
	/**
	 * Read as a long, and a value of 0 or less turns off the age check in loadPlaylist.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_FILES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Read only when the filename extra is not the empty string.
	 */
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String STATUS = "STATUS";
	/**
	 * Static, so it outlives a single service instance; it is replaced only after a successful
	 * load or expand.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * These four fields are volatile because onStartCommand and onDestroy write them on the main
	 * thread while onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader store;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Starts as UNKNOWN for each new instance, so it can differ from the persisted value until
	 * setStatus runs.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1596632274_9461a9a13c_PlaylistManager()
	{
		super("Audioplayer_1596632274_9461a9a13c_PlaylistManager");
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; otherwise it parses the enum name that
	 * saveStatus wrote.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String statusString = null;
		
		if((sp != null) && sp.contains(STATUS))
		{
			statusString = sp.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			ret = PlaylistStatus.valueOf(statusString);
		}
		
		return ret;
	}
	
	/**
	 * Sets a max age of 0, so a load started here skips the staleness check; an intent without
	 * this extra gets the one-day default.
	 */
	static Intent loadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596632274_9461a9a13c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
		
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		switch(status)
		{
			case LOADING:
			case EXPANDING:
				return true;
			default:
				return false;
		}
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		switch(status)
		{
			case SAVING:
			case EXPANDING:
				return true;
			default: 
				return false;
		}
	}
	
	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// All broadcasts go through this manager, which is available once onCreate has run.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// An open or read in progress is marked cancelled unless a save is running, so a write is
		// left to finish.
		if((status != PlaylistStatus.SAVING) &&
				(store != null) && (store.isOpening() || store.isReading()))
		{
			// Playlist reading was in progress but the status is not "Saving"
			store.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		
		if((expander != null) && (expander.isStarted() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent != null)
		{
			String action = intent.getAction();
			
			if(ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				
				// A null or empty filename ends the load with ERROR_LOADING before any loader is
				// created.
				if((filename == null) || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist playlist = loadPlaylist(filename, maxAge);

				// Any of the three cancel signals turns the result into CANCELLED_LOADING, even if
				// a playlist was read.
				if (cancelled || ((store != null) && store.isCancelled()) || ((expander != null) && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					if (playlist != null)
					{
						if(playlist != null)
						{
							Intent reply = new Intent();
							reply.setAction(ACTION_PLAYLIST_LOADED);
							reply.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							reply.putExtra(EXTRA_FILENAME, filename);
							reply.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(reply);
						}
					}
					else
					{
						Intent reply = new Intent();
						reply.setAction(ACTION_PLAYLIST_NOT_LOADED);
						reply.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here comes from loadPlaylist: STALE, NOT_FOUND or
						// ERROR_LOADING.
						reply.putExtra(EXTRA_STATUS, status.name());
						reply.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(reply);
					} 
				}
			}
			else if(ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;				
				// Expansion works on the static current playlist; without one it reports
				// ERROR_EXPANDING with no playlist id.
				Playlist playlistToExpand = currentPlaylist;
				String currentPlaylistId = null;
				
				if(playlistToExpand != null)
					currentPlaylistId = playlistToExpand.id;
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, currentPlaylistId);
					return;
				}
				
				int tracksMetaDataId  = 0;
				
				// The four ids name string-array resources, each read in full before tracks are
				// added.
				tracksMetaDataId  = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean saveAfterExpanding = false;
				
				// A null filename passes this test, and savePlaylist then rejects it and reports
				// ERROR_SAVING.
				if(!"".equals(filename))
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistToExpand.id);
				}
				else
				{
					if(playlistToExpand != null)
					{
						Resources res = getResources();
								
						if(res != null)
						{
							// The expander gets the id and name, and the next lines copy the
							// track, shuffle, repeat and start position, so the expanded playlist
							// keeps those playback settings.
							expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
					
							if(expander != null)
							{
								String[] tracksMetaData = res.getStringArray(tracksMetaDataId);
								String[] tracksTitles = res.getStringArray(titles);
								String[] tracksDescriptions = res.getStringArray(descriptions);
								String[] tracksTypes = res.getStringArray(trackTypes);
								expander.currentTrack = playlistToExpand.currentTrack;
								expander.shuffle = playlistToExpand.shuffle;		
								expander.repeat = playlistToExpand.repeat;		
								expander.startPosition = playlistToExpand.startPosition;
								playlist = expander.addTracks(tracksMetaData, tracksTitles, tracksDescriptions, tracksTypes).build();								
							}
						}
					}

					// Checked after build, so a cancel that arrives during addTracks discards the
					// result.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
					else
					{
						if(playlist != null)
						{
							setStatus(PlaylistStatus.EXPANDED);						
							// The service is handed the expanded playlist, whose id the broadcast
							// below carries.
							AudioService.notifyPlaylistExpanded(playlist);
							
							if(playlist != null)
							{
								Intent reply = new Intent();
								reply.setAction(ACTION_PLAYLIST_EXPANDED);
								reply.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								reply.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(reply);
							}
							
							// The save runs after the EXPANDED broadcast, so receivers see that
							// broadcast before the saved or error broadcast.
							if(saveAfterExpanding)
								savePlaylist(playlist, filename);
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, currentPlaylistId);
						}
					}
				}

			}
			else if(ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves the static current playlist; if it is null or the filename is missing, the
				// result is an ERROR_SAVING broadcast.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches a load or expand
	 * that is already running; the cancel intent is still queued, and onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action))
			{
				// Nothing resets this flag, so it stays set for the rest of this service instance.
				cancelled = true;
				
				if(store != null)
				{	
					// Stops the running read or write
					store.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}

				if(expander != null)
					expander.cancel();
				
				// Stopping leads to onDestroy, which checks the loader and expander again.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * The current time is taken before open and compared with the stored timestamp. Example: with
	 * maxAge 86400000 and a timestamp 172800000 ms older than now, age exceeds maxAge, so the
	 * status becomes STALE and null is returned without reading.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist newPlaylist = null;
		store = new Playlist.PlaylistLoader();
		
		if(store != null)
		{
			try
			{
				long now = System.currentTimeMillis();
				store.open(this, filename);
				
				// A cancelled or failed open returns null; a failed one sets ERROR_LOADING.
				if(!store.isCancelled() && !store.isFailed())
				{
					long age = now - store.timestamp;
					
					// A negative age means the timestamp is later than now, and that also counts
					// as stale.
					if((maxAge > 0) && ((age < 0) || (age > maxAge)))
					{
						// The saved playlist is older than maxAge or dated in the future.
						setStatus(PlaylistStatus.STALE);
						return newPlaylist;
					}
				
					newPlaylist = store.read(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService gets the playlist before onHandleIntent sends the loaded
					// broadcast.
					AudioService.notifyPlaylistLoaded(newPlaylist);
				}
				else if(store.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return newPlaylist;
	}
	
	/**
	 * Replaces the loader with one that wraps the playlist, so a cancel or onDestroy acts on this
	 * write. Success sets SAVED, sends the saved broadcast and returns early; a rejected argument
	 * or an IOException falls through to ERROR_SAVING and the error broadcast.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename)
	{
		if((playlistToSave != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			store = new Playlist.PlaylistLoader(playlistToSave);
			
			if(store == null)
				return;
			
			try
			{
				store.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * The field and the preference are kept in step, so broadcasts and the static readers see the
	 * same value.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		saveStatus(STATUS, newStatus);
	}
	
	private void saveStatus(String key, PlaylistStatus playlistStatus)
	{
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if(sp != null)
		{
			SharedPreferences.Editor spe = sp.edit();
			
			if(spe != null)
			{
				spe.putString(key, playlistStatus.name());
				// commit writes synchronously on the worker thread, so the new status can be read
				// as soon as setStatus returns.
				spe.commit();
			}
		}
	}
	
	private void broadcastSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * The current status name tells receivers which failure or cancel happened; the filename and
	 * playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String currentPlaylistId)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if(filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		
		if(currentPlaylistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylistId);
		
		broadcastManager.sendBroadcast(intent);
	}
}
