/*
 * Holds the current playlist in a static field and works through load, expand and save intents one
 * after another on the IntentService worker thread. A load checks the file's age from the opened
 * header, reads the playlist and hands it to currentPlaylist and AudioService. An expand builds a
 * new playlist from the current one and four string-array resources and can follow it with a save.
 * A save writes currentPlaylist to a named file. Every step goes through setStatus, which keeps
 * the status in a volatile field and in private preferences, and each outcome goes out as a local
 * broadcast. Cancels are acted on in onStartCommand on the main thread, and onDestroy cancels any
 * loader or expander that is still pending or running.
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

/**
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread. The
 * status is also stored in shared preferences so the static queries can read it without an
 * instance, and results go out as local broadcasts.
 */
public class AudioplayerPlaylistManager extends IntentService {
	
	// values de las acciones
	private static final String ACTION_PREFIX = "com.brirenex.lguyesleofln.Audioplayer_1596551382_166e2ee57c.PlaylistManager.";
	/**
	 * ACTION_LOAD and ACTION_EXPAND are visible within the package, while the save and cancel
	 * actions stay private to this class.
	 */
	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";	
	
	// acciones de broadcast
	private static final String BROADCAST_PLAYLIST_LOADED =
		ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = 
			ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
		ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
		ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	/**
	 * Set in onCreate; every broadcast goes through it.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile boolean cancelled;
	/**
	 * Created only in the expand branch and kept afterwards; the load branch also checks it for
	 * cancellation.
	 */
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Replaced at the start of every load and every save, so a cancel request reaches the loader
	 * of the most recent job.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile PlaylistStatus status;
	/**
	 * The preferences file name is ACTION_PREFIX without its trailing dot.
	 */
	private static final String PREFERENCES = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
	
	/**
	 * Extra keys use their own prefix, separate from ACTION_PREFIX.
	 */
	private static final String EXTRA_PREFIX =
		"com.brirenex.lguyesleofln.PlaylistManager.extra.";
	/**
	 * A missing resource id reads as 0, and getStringArray throws Resources.NotFoundException for
	 * it, so an expand intent must carry all four.
	 */
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";	
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";	
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";	
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	/**
	 * Sent in error and not-loaded broadcasts as the PlaylistStatus name.
	 */
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	/**
	 * Read as a long; a value of 0 or below turns off the age check.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	
	/**
	 * Key of the status inside the PREFERENCES file.
	 */
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day and fits in an int. It is used when a
	 * load intent carries no max-age extra.
	 */
	private static final long MAX_AGE_MILLISECS_DEFAULT = 24 * 60 * 60 * 1000;
	/**
	 * Shared by all instances and kept for the life of the process; load and expand replace it,
	 * and save only reads it.
	 */
	private static Playlist currentPlaylist;
		
	public AudioplayerPlaylistManager() {
		super("Audioplayer_1596551382_166e2ee57c_PlaylistManager");
		// Only the field starts as UNKNOWN; any status stored earlier stays in preferences until
		// the first setStatus.
		status = PlaylistStatus.UNKNOWN;
	}
	
	/**
	 * Reads status from the field, so callers set the status first; a null filename or id leaves
	 * that extra out.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}	
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}	
	
	/**
	 * Naming both the action and this class makes an explicit intent for this service.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
			AudioplayerPlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the age check in loadPlaylist, so loads started through this
		// intent read the file whatever its timestamp.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null after setting STALE, NOT_FOUND or ERROR_LOADING, also when the loader reports
	 * failed after open. If it reports cancelled, it returns null but leaves the status as the
	 * caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		/* si playlist no se ha podido cargar fija el estado apropiado
		 * y devuelve null
		 */
		Playlist playlist = null;
		// Assigned to the field before open, so a cancel from the main thread can reach it while
		// the file is opening.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null)
			try
			{			
				// The time is taken before open, so time spent opening does not count toward the
				// age.
				long currentTimeMillis = System.currentTimeMillis();				
				// After open, timestamp is used for the age check; a cancel or a failure is
				// reported through the loader's flags, not by an exception.
				playlistLoader.open(this, filename);
				if (!(playlistLoader.isCancelled() || playlistLoader.hasFailed()))
				{
					long lastModified = playlistLoader.timestamp;
					long ageMillis = currentTimeMillis - lastModified;
					// A negative age (timestamp in the future) also counts as stale. Example: with
					// a 86,400,000 ms limit, a file written 25 hours ago is stale.
					if (maxAgeMillis > 0 && (ageMillis < 0 ||
						ageMillis > maxAgeMillis))
						setStatus(PlaylistStatus.STALE);
					else
					{					
						// read runs only when the age check passes or is turned off.
						playlist = playlistLoader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent sends the loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);						
					}	
				}				
				else if (playlistLoader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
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
		return playlist;
	}

	private void persistStatus(String key, PlaylistStatus status)
	{		
		// MODE_PRIVATE limits the preferences file to this app.
		SharedPreferences preferences =	getSharedPreferences(PREFERENCES,
			MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously, so a getStatus call that runs after this returns
				// sees the new value.
				editor.commit();
			}
		}		
	}
	
	/**
	 * A null playlist or a null or empty filename ends as ERROR_SAVING with an error broadcast,
	 * the same as an IOException. Only a successful write returns early.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		/* si playlist no se ha podido guardar fija el estado
		 * apropiado e informa del error
		 */
		if (playlist != null && filename != null && !"".equals(filename))
		{
			// SAVING is stored before the write, and onDestroy checks it so that it leaves this
			// loader alone.
			setStatus(PlaylistStatus.SAVING);
			// The loader field is reused for writing and replaces any loader left from an earlier
			// load.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null)
				return;
			try
			{
				playlistLoader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;					
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}	

	/**
	 * Updates both the field and the persisted copy; the static is... helpers read only the
	 * persisted copy.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(PREF_STATUS, status);
	}
	
	/**
	 * Returns UNKNOWN when nothing is stored. valueOf throws if the stored name is no longer a
	 * PlaylistStatus constant, so renaming a constant affects values already saved.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences =	context.getSharedPreferences(
			PREFERENCES, MODE_PRIVATE);		
		if (preferences != null && preferences.contains(PREF_STATUS))
			status = PlaylistStatus.valueOf(preferences.getString(
				PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	/**
	 * Exposes the prefix that every action and broadcast name starts with.
	 */
	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		AudioplayerPlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the persisted status, so they work from any component without a service
	 * instance. Example: a stored EXPANDING makes all three return true, while a stored SAVING
	 * makes only isSavingOrExpanding true.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}		

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status ==
			PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status ==
			PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The broadcast helpers need this, and the service lifecycle runs onCreate before any
		// intent is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}	

	@Override
	public void onDestroy() {
		// A running save is left alone so the write is not cut off; pending or running loads and
		// expansions are cancelled.
		if (status != PlaylistStatus.SAVING && playlistLoader != null &&
			(playlistLoader.isPending() || playlistLoader.isRunning()))
			playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		// The expander is cancelled whatever the status, because the SAVING exception applies only
		// to the loader.
		if (playlistExpander != null && (playlistExpander.isPending() ||
			playlistExpander.isRunning()))
			playlistExpander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored with no status change.
		if (intent != null)
		{
			final String action = intent.getAction(); 
			if (ACTION_LOAD.equals(action))
			{
				// LOADING is stored before the filename is checked, so even an invalid request
				// passes through LOADING on its way to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is missing, the one-day default applies.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS_DEFAULT);
				if (filename != null && !"".equals(filename))
				{									
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Any cancel flag, including the expander's, ends the load as
					// CANCELLED_LOADING and suppresses both the loaded and the not-loaded
					// broadcast.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
						(playlistExpander != null && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;						
					}
					if (playlist != null)
					{
						Intent result = new Intent();
						result.setAction(BROADCAST_PLAYLIST_LOADED);
						result.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is set before the broadcast so receivers calling
						// getCurrentPlaylist get the new playlist.
						currentPlaylist = playlist;
						result.putExtra(EXTRA_FILENAME, filename);
						result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(result);
					}
					else
					{
						// Reached when the load was not cancelled but returned null.
						Intent result = new Intent();
						result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						result.addCategory(Intent.CATEGORY_DEFAULT);
						// The status sent here tells receivers why nothing was loaded.
						result.putExtra(EXTRA_STATUS, status.name());
						result.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(result);
					}
				}
				else
				{	
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}				
			else if (ACTION_EXPAND.equals(action))
			{
				// EXPANDING is stored first, so isLoadingOrExpanding and isSavingOrExpanding both
				// report true for the whole expand.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist source = currentPlaylist;
				if (source != null)
				{
					// The id is kept for the error broadcasts below.
					final String playlistId = source.id;
					Playlist expanded = null;
					final int filesResId = intent.getIntExtra(
						EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(
						EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(
						EXTRA_FILENAME);
					// Saving needs both the flag and a filename that is not empty.
					final boolean save = !"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
						false);					
					// A cancel that arrived before this point ends the job before any resource is
					// read and leaves currentPlaylist unchanged.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					}
					else if (source != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{	
							// The new playlist keeps the source's id and title; description, image
							// URL, author and options are copied onto the expander next.
							playlistExpander = new Playlist.PlaylistExpander(source.id,
								source.title);
							if (playlistExpander != null)
							{
								// The four arrays go to addTracks together; how their entries pair
								// up is decided in PlaylistExpander.
								String[] files = resources.getStringArray(
									filesResId);
								String[] titles = resources.getStringArray(
									titlesResId);
								String[] descriptions = resources.
									getStringArray(descriptionsResId);
								String[] trackTypes = resources.
									getStringArray(trackTypesResId);
								playlistExpander.description = source.description;
								playlistExpander.imageUrl = source.imageUrl;
								playlistExpander.author = source.author;
								playlistExpander.options = source.options;
								expanded = playlistExpander.addTracks(files, titles,
									descriptions, trackTypes).build();
							}
							else
								expanded = null;							
						}
						else					
							expanded = null;
					}				
					else
						expanded = null;
					// A cancel during addTracks wins over any result, so nothing is published or
					// saved.
					if (playlistExpander != null &&
						playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;						
					}
					if (expanded != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist.
						AudioService.onPlaylistExpanded(expanded);						
						if (expanded != null)
						{
							Intent result = new Intent();
							result.setAction(BROADCAST_PLAYLIST_EXPANDED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced before the broadcast, as in the load
							// path.
							currentPlaylist = expanded;
							result.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
							broadcastManager.sendBroadcast(result);
						}
						// Saving runs after the EXPANDED broadcast, so the status then moves on to
						// SAVING and SAVED or ERROR_SAVING.
						if (save)
							savePlaylist(expanded, filename);
					}
					else
					{						
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					// With no current playlist, the expand fails at once and the broadcast carries
					// no id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// savePlaylist sets SAVING again on its own path, and a null currentPlaylist ends
				// as ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(
					EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
				; // la cancelación se gestiona en onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		if (intent != null)
		{		    
			final String action = intent.getAction();
			// onStartCommand runs on the main thread as soon as the intent arrives. The worker
			// handles intents in order, so a cancel handled there would run only after the job it
			// should stop.
			if (ACTION_CANCEL.equals(action))
			{				
				// Nothing in this class clears this flag, so it stays set for the rest of this
				// instance's life.
				cancelled = true;
				// The null checks cover a cancel that arrives before any job has created a loader
				// or an expander.
				if (playlistLoader != null)
					playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				// Stopping the service leads to onDestroy, which cancels any loader or expander
				// still pending or running.
				stopSelf();
			}
		}
		
		// The cancel intent is still queued and reaches onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
