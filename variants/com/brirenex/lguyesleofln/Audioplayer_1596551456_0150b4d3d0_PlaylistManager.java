/*
 * Runs playlist work on the IntentService worker thread: a LOAD intent reads a playlist file,
 * EXPAND builds a new playlist from four string-array resources, and SAVE writes the current
 * playlist to a file. Each step records its progress through setStatus, which keeps a volatile
 * copy and commits the status name to SharedPreferences, so other components can poll it with
 * readStatus and the is-helpers. Results go out as local broadcasts carrying the filename, the
 * playlist id or the status. The loaded or expanded playlist is kept in a static field that EXPAND
 * and SAVE later read, so they work on whatever a prior LOAD, EXPAND or setCurrentPlaylist stored
 * there. CANCEL is acted on in onStartCommand, ahead of the queue.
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

public class Audioplayer_1596551456_0150b4d3d0_PlaylistManager extends IntentService
{
	/**
	 * Action and broadcast names are built on PREFIX, while extras use EXTRA_PREFIX, so senders
	 * and receivers must use these exact strings.
	 */
	private final static String PREFIX = "com.sampleapps.lguyesleofln.Audioplayer_1596551456_0150b4d3d0.PlaylistManager.";
	private final static String EXTRA_PREFIX = "com.sampleapps.lguyesleofln.PlaylistManager.extra.";
	private final static String PREFS_NAME = "com.sampleapps.lguyesleofln.Audioplayer_1596551456_0150b4d3d0.PlaylistManager";
	private final static String ACTION_LOAD = PREFIX + "action.LOAD";
	private final static String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private final static String ACTION_SAVE = PREFIX + "action.SAVE";
	private final static String ACTION_CANCEL = PREFIX + "action.CANCEL";
	private final static String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	private final static String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private final static String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private final static String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private final static String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	/**
	 * Key under which setStatus stores the status name and readStatus reads it back.
	 */
	private final static String STATUS_KEY = "STATUS";
	private final static String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private final static String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	private LocalBroadcastManager broadcastManager;

	/**
	 * These are volatile because onStartCommand and onDestroy read them on the main thread to
	 * cancel work that onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only ever set to true here, so it lasts for this service instance, which stopSelf then ends.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the playlist outlives each service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * The max age of 0 turns off the staleness check in loadPlaylist, whereas a LOAD intent
	 * without this extra gets one day.
	 */
	static Intent loadIntent(Context context, String filename)
	{
		Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1596551456_0150b4d3d0_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;
	}

	public Audioplayer_1596551456_0150b4d3d0_PlaylistManager()
	{
		super("Audioplayer_1596551456_0150b4d3d0_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// Unless the status is SAVING, a loader still reading or writing is marked CANCELLED, so a
		// save in progress is left alone; an expander still scanning or expanding is cancelled
		// either way.
		if(status!=PlaylistStatus.SAVING)
			if(loader!=null)
				if(loader.isReading() || loader.isWriting())
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;

		if(expander!=null)
			if(expander.isScanning() || expander.isExpanding())
				expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if(intent!=null)
		{
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// one day by default
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// A missing or empty filename fails at once with ERROR_LOADING; a null filename
				// also leaves the filename extra off the error broadcast.
				if(filename==null || "".equals(filename))
				{
					// require filename
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				final Playlist playlist = loadPlaylist(filename, maxAge);
				// Cancellation is checked after loading, so a CANCEL arriving mid-load reports
				// CANCELLED_LOADING even if loadPlaylist returned a playlist.
				if(cancelled || ((loader!=null) && loader.isCancelled())
						|| ((expander!=null) && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					// A null result comes with the status loadPlaylist left, such as STALE,
					// NOT_FOUND or ERROR_LOADING, and the NOT_LOADED broadcast passes that status
					// name so receivers can tell which.
					if(playlist!=null)
					{
						if(playlist!=null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced before the broadcast goes out, so
							// receivers can fetch it with getCurrentPlaylist.
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
				return;
			}
			if(ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = getCurrentPlaylist();
				// Without a current playlist there is nothing to expand; the error broadcast then
				// carries only the status.
				if(playlist==null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String currentPlaylistId = playlist.id; // for use after null check
				// Each id defaults to 0, and each is looked up with getStringArray, so callers
				// must pass all four array ids.
				int filesArrayRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesArrayRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsArrayRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int tracktypesArrayRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving follows only when the flag is set and the filename is not empty; a null
				// filename still lets the flag through, and savePlaylist then reports
				// ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist newPlaylist = null;
				if(cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				}
				else
				{
					if(playlist!=null)
					{
						Resources resources = getResources();
						if(resources!=null)
						{
							// The expander is stored in the field before it runs so onStartCommand
							// and onDestroy can cancel it; the old playlist's title, author,
							// description and genre are copied onto it first.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if(expander!=null)
							{
								String[] files = resources.getStringArray(filesArrayRes);
								String[] titles = resources.getStringArray(titlesArrayRes);
								String[] descriptions = resources.getStringArray(descriptionsArrayRes);
								String[] tracktypes = resources.getStringArray(tracktypesArrayRes);
								expander.title = playlist.title;
								expander.author = playlist.author;
								expander.description = playlist.description;
								expander.genre = playlist.genre;

								newPlaylist = expander.expand(files, titles, descriptions, tracktypes).toPlaylist();
							}
						}
					}
				}
				// Checked after expanding, because a CANCEL can arrive on the main thread while
				// expand is running.
				if((expander!=null) && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylistId);
					return;
				}

				if(newPlaylist!=null)
				{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told first, then the expanded playlist replaces the
						// shared one, so a later SAVE writes the expanded version.
						AudioService.playlistExpanded(newPlaylist);
						if(newPlaylist!=null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(newPlaylist);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, currentPlaylistId);
					return;
				}

				if(saveAfterExpanding)
					savePlaylist(newPlaylist, filename);

				return;
			}
			if(ACTION_SAVE.equals(action))
			{
				// SAVE writes whatever is in the shared playlist; savePlaylist itself handles a
				// null playlist or filename.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(getCurrentPlaylist(), filename);
				return;
			}
			if(ACTION_CANCEL.equals(action))
			{
				// CANCEL was already acted on in onStartCommand, so when it reaches the queue
				// there is nothing left to do.
				return;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// onStartCommand runs on the main thread as each intent arrives, before it is queued, so a
		// CANCEL can stop the work onHandleIntent is doing instead of waiting behind it.
		if((intent!=null) && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;

			// cancel loading and expanding
			if(loader!=null)
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			if(expander!=null)
				expander.cancel();

			stopSelf();
		}
		// The CANCEL intent is still passed on and queued, where onHandleIntent returns without
		// doing anything.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns a playlist only when the file opens and is fresh enough; every other outcome returns
	 * null, and the status says why, except that a cancelled open leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist result = null;
		// Kept in the field so that cancellation from the main thread can reach this loader.
		loader = new Playlist.PlaylistLoader();
		if(loader!=null)
		{
			try
			{
				// The time is taken before open, so the time spent opening does not add to the
				// file's age.
				long loadTimestamp = System.currentTimeMillis();
				loader.open(this, filename);
				if(!loader.isCancelled() && !loader.isFailed())
				{
					// check file age, in case it is stale
					long age = loadTimestamp - loader.timestamp;
					// A maxAge of 0 or less skips the check. Otherwise a file timestamp in the
					// future (negative age) or one older than maxAge counts as STALE and nothing
					// is loaded. With the default of one day, 86,400,000 ms, a file written
					// 90,000,000 ms earlier is stale, while one written an hour earlier loads.
					if(maxAge>0 && (age<0 || age>maxAge))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						result = loader.load(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the playlist before onHandleIntent broadcasts it.
						AudioService.playlistLoaded(result);
					}
				}
				else if(loader.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch(FileNotFoundException e)
			{
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to get its own NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Writes the playlist through a new loader and reports either SAVED or ERROR_SAVING with the
	 * matching broadcast.
	 */
	private void savePlaylist(final Playlist playlist, String filename)
	{
		if((playlist==null) || (filename==null) || "".equals(filename))
		{
			// require filename
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// Replaces the loader field, so a CANCEL in onStartCommand can reach this save, while
		// onDestroy leaves it alone as long as the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if(loader==null)
			return;

		try
		{
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
			// The return skips the error path below, so that path runs only after an IOException.
			return;
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status set just before each call tells receivers the cause; filename and playlist id
		// are added only when they are not null.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename!=null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if(playlistId!=null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void setStatus(PlaylistStatus status)
	{
		// Keeps the in-memory copy for this instance's own broadcasts and stores the name for
		// readers in other components.
		this.status = status;
		storeStatus(STATUS_KEY, status);
	}

	private void storeStatus(String key, PlaylistStatus status)
	{
		// Mode 0 is Context.MODE_PRIVATE, and commit writes synchronously on the worker thread, so
		// readStatus sees the new value as soon as setStatus returns.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		if(settings!=null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if(editor!=null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Gives UNKNOWN when nothing has been stored yet; otherwise the stored name is turned back
	 * with valueOf, which throws if it matches no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN; // default
		SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
		if((settings!=null) && settings.contains(STATUS_KEY))
			status = PlaylistStatus.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	/**
	 * These checks read the stored status rather than a live service, so they need no running
	 * instance but reflect only the last status written.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return readStatus(contextWrapper)==PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return (status==PlaylistStatus.LOADING) || (status==PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return (status==PlaylistStatus.SAVING) || (status==PlaylistStatus.EXPANDING);
	}

	static void setCurrentPlaylist(final Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	public static String getPackagePrefix() { return PREFIX; }
}
