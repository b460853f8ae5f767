/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: loading a
 * saved playlist with an optional age check, expanding the current playlist from string-array
 * resources, and saving a playlist to a file. Each step records a PlaylistStatus both in a field
 * and under STATUS_KEY in private shared preferences, so static helpers such as getStatus and
 * isExpanding can read progress from any ContextWrapper. Results go out as local broadcasts
 * carrying the file name, the playlist id or the status name. A loaded or expanded playlist is
 * also handed to AudioService and becomes the static current playlist. A cancel intent is acted on
 * in onStartCommand, ahead of the queue, by flagging the service, cancelling the active loader or
 * expander and stopping the service.
 */
package com.brirenex.lguyesleofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread. All requests are handled on a single
 * worker thread - they may take as long as necessary (and will not block the
 * application's main loop), but only one request will be processed at a time.
 */
public class Audioplayer_1596550123_772b855c23_PlaylistManager extends IntentService
{
	/**
	 * IntentService needs a no-argument constructor; the name passed to super names its worker
	 * thread.
	 */
	public Audioplayer_1596550123_772b855c23_PlaylistManager()
	{
		super("Audioplayer_1596550123_772b855c23_PlaylistManager");
	}
    
	/**
	 * Broadcast action sent after a successful save; it carries EXTRA_FILENAME.
	 */
	private static final String PLAYLIST_SAVED = "com.brirenex.lguyesleofln.Audioplayer_1596550123_772b855c23.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/**
	 * Sent when a load yields a playlist; it carries the file name and the playlist id.
	 */
	private static final String PLAYLIST_LOADED = "com.brirenex.lguyesleofln.Audioplayer_1596550123_772b855c23.PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	/**
	 * Sent when a load that was not cancelled ends without a playlist, for example when the file
	 * is stale or missing.
	 */
	private static final String PLAYLIST_NOT_LOADED = "com.brirenex.lguyesleofln.Audioplayer_1596550123_772b855c23.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	/**
	 * Sent after a successful expansion; it carries only the new playlist's id.
	 */
	private static final String PLAYLIST_EXPANDED = "com.brirenex.lguyesleofln.Audioplayer_1596550123_772b855c23.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	/**
	 * Sent for failed or cancelled load, expand and save requests; it always carries EXTRA_STATUS
	 * and, when known, the file name or playlist id.
	 */
	private static final String PLAYLIST_ERROR = "com.brirenex.lguyesleofln.Audioplayer_1596550123_772b855c23.PlaylistManager.broadcast.ERROR";

    /**
     * Actions dispatched by onHandleIntent; CANCEL is acted on in onStartCommand instead.
     */
    private static final String ACTION_LOAD = "com.brirenex.lguyesleofln.Audioplayer_1596550123_772b855c23.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.brirenex.lguyesleofln.Audioplayer_1596550123_772b855c23.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.brirenex.lguyesleofln.Audioplayer_1596550123_772b855c23.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.brirenex.lguyesleofln.Audioplayer_1596550123_772b855c23.PlaylistManager.action.CANCEL";

    /**
     * Extra keys read from request intents and written into result broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = "com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS";
    /**
     * Maximum playlist age for a load; 0 turns the age check off, and a missing extra falls back
     * to FRESHNESS_DONT_CARE.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    /**
     * Private preferences file that holds the last status; other components can get its name
     * through getPrefsName.
     */
    private static final String PREFS_NAME = "com.brirenex.lguyesleofln.Audioplayer_1596550123_772b855c23.PlaylistManager";
    
    private static final String STATUS_KEY = "STATUS";
    
    // Maximum age of a saved playlist when the load intent gives none
 	private static final long FRESHNESS_DONT_CARE = 24 * 60 * 60 * 1000; // 24 hours in milliseconds      
 	
 	// Disables the freshness check
 	private static final long FRESHNESS_NONE = 0;

    /**
     * Shared by every instance and by static callers; set by setCurrentPlaylist and whenever a
     * loaded or expanded playlist is broadcast, and used as the source for expand and save
     * requests.
     */
    private static Playlist currentPlaylist;
    
    // Set by a cancel request
    private volatile boolean cancelled;
    
    /**
     * In-memory copy of the stored status; broadcasts send its name, and onDestroy checks it to
     * leave a save alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Loader of the latest load or save; volatile because onStartCommand and onDestroy cancel it
	 * on the main thread while onHandleIntent uses it on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loadTask;

	/**
	 * Expander of the latest expand request, cancelled the same way as loadTask.
	 */
	private volatile Playlist.PlaylistExpander expandTask;
    
    /**
     * Created in onCreate, before any intent reaches onHandleIntent, and used by every broadcast
     * method.
     */
    private LocalBroadcastManager broadcastManager;

	/**
	 * Creates an intent for this service that loads the playlist saved under the
	 * given file name, without a freshness check.
	 * 
	 * If the service is already performing a task this action will be queued.
	 * 
	 * @see android.app.IntentService
	 */
    static Intent createLoadIntent(Context context, String filename)
    {
        // The age extra is set to FRESHNESS_NONE, so loads started through this intent skip the
        // age check in loadPlaylist.
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1596550123_772b855c23_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, FRESHNESS_NONE);
        return i;
    }
    
    /**
     * Loads the playlist saved under the given file name.
     * 
     * @param maxAgeMillis maximum age of the saved playlist, or 0 for no freshness check
     * @return the loaded playlist, or null if it could not be loaded or is stale
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
    	Playlist playlist = null;
    	
    	// Kept in the field rather than a local so a cancel request or onDestroy can reach the
    	// running loader.
    	loadTask = new Playlist.PlaylistLoader();
    	if (loadTask != null)
        {
		    try
			{
		    	// Taken before open, so the time spent opening does not count toward the
		    	// playlist's age.
		    	long now = System.currentTimeMillis();
		    	loadTask.open(this, filename);
	    		// A cancelled or failed open returns null; a failed one sets ERROR_LOADING.
	    		if (!loadTask.isCancelled() && !loadTask.isFailed())
	        	{
	    			// Example: with maxAgeMillis of 86,400,000 (24 hours) and a file last modified
	    			// 25 hours ago, diffMillis is 90,000,000, above the limit, so the load stops
	    			// as STALE and returns null.
	    			long diffMillis = now - loadTask.lastModified;
	    			// A saved playlist from the future or older than the allowed age is stale, unless no maximum age is given
	        		if (maxAgeMillis > 0 && (diffMillis < 0 || diffMillis > maxAgeMillis))
	        		{
	        			setStatus(PlaylistStatus.STALE);
	        			return playlist;
	        		}
	        		
					// Read only after the age check passes, so a stale file is not parsed.
					playlist = loadTask.read(this);
					
					setStatus(PlaylistStatus.FRESH);
					
				    // AudioService gets the playlist here, before onHandleIntent broadcasts it and
				    // makes it current.
				    AudioService.onPlaylistLoaded(playlist);
	        	}
	        	else if (loadTask.isFailed())
	        	{
	        		setStatus(PlaylistStatus.ERROR_LOADING);
	        	}
	    		// Returns null after a cancelled open, leaving onHandleIntent to report
	    		// CANCELLED_LOADING.
	    		return playlist;
			}
			catch (FileNotFoundException e)
			{
				// File not there
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				// Error reading file
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }
    	// Reached only after an exception; the status set in the catch block accounts for the null
    	// result.
    	return playlist;
    }
    
    /**
     * Reads the status last committed by any instance; returns UNKNOWN when nothing has been
     * stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	
    	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (prefs != null && prefs.contains(STATUS_KEY))
    	{
    		// valueOf maps the stored enum name back to the constant that putStatus wrote.
    		result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
    	}
    	return result;
    }
    
    public static String getPrefsName()
    {
    	return PREFS_NAME;
    }
    
    /**
     * These checks reflect the last committed status, not whether the service is running.
     */
    static boolean isExpanding(ContextWrapper context)
    {
    	return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
    	PlaylistStatus status = getStatus(context);
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
    	PlaylistStatus status = getStatus(context);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    static Playlist getCurrentPlaylist()
    {
    	return currentPlaylist;
    }
    
    /**
     * Sets the playlist that later expand and save requests work on.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
    	currentPlaylist = playlist;
    }
    
    /**
     * Writes the playlist through a PlaylistLoader and reports SAVED with a saved broadcast; a
     * null playlist, a null or empty file name, or an IOException ends as ERROR_SAVING with an
     * error broadcast for the same file name.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
    	if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            
            // Reuses the loadTask field, so onDestroy sees this writer and, through its SAVING
            // check, leaves it running.
            loadTask = new Playlist.PlaylistLoader(playlist);
            if (loadTask != null)
            {
            	try
                {
                    loadTask.write(this, filename);
                    
                    setStatus(PlaylistStatus.SAVED);
                    
                    broadcastSaved(filename);
                    
                    // Returning here keeps the error path below for failures only.
                    return;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();

        // Get a local broadcast manager instance
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy()
    {
   	 // While saving, the loader is writing, so it is not marked cancelled; a loader that is
   	 // reading is stopped by setting its state.
   	 if (status != PlaylistStatus.SAVING && loadTask != null)
   		{
   			// Stop a loader that is still active
    		if (loadTask.isRunning() || loadTask.isPending())
   				loadTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
   		}
   	 
   	 if (expandTask != null)
   	 {
   		if (expandTask.isRunning() || expandTask.isPending())
   			expandTask.cancel();
   	 }
    	 
    	 super.onDestroy();
    }
    
    /**
     * Every status change is also committed to preferences so static readers see it; commit writes
     * synchronously, which suits the worker thread that calls this.
     */
    private void setStatus(PlaylistStatus status)
    {
    	this.status = status;
    	
    	putStatus(STATUS_KEY, status);
    }
    
    private void broadcastSaved(String filename)
    {
    	Intent intent = new Intent();
    	intent.setAction(PLAYLIST_SAVED);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	
    	broadcastManager.sendBroadcast(intent);
    }
    
    private void putStatus(String key, PlaylistStatus value)
    {
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (prefs != null)
    	{
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null)
    		{
    			editor.putString(key, value.name()).commit();
    		}
    	}
    }
    
    private void broadcastExpanded(Playlist playlist)
    {
    	if (playlist != null)
    	{
	    	Intent intent = new Intent();
	    	intent.setAction(PLAYLIST_EXPANDED);
	    	intent.addCategory(Intent.CATEGORY_DEFAULT);
	    	// Made current before the broadcast goes out, so receivers can fetch it through
	    	// getCurrentPlaylist.
	    	currentPlaylist = playlist;
	    	intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	    	
	    	broadcastManager.sendBroadcast(intent);
    	}
    }
    
    private void broadcastLoaded(String filename, Playlist playlist)
    {
    	if (playlist != null)
    	{
    		Intent intent = new Intent();
        	intent.setAction(PLAYLIST_LOADED);
        	intent.addCategory(Intent.CATEGORY_DEFAULT);
        	// Only the id travels in the intent, so receivers look the playlist up through
        	// getCurrentPlaylist.
        	currentPlaylist = playlist;
        	intent.putExtra(EXTRA_FILENAME, filename);
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        	broadcastManager.sendBroadcast(intent);
    	}
    }
    
    private void broadcastNotLoaded(String filename)
    {
    	Intent intent = new Intent();
    	intent.setAction(PLAYLIST_NOT_LOADED);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	// Carries the status name, so receivers can tell STALE, NOT_FOUND and ERROR_LOADING
    	// apart.
    	intent.putExtra(EXTRA_STATUS, status.name());
    	intent.putExtra(EXTRA_FILENAME, filename);
    	broadcastManager.sendBroadcast(intent);
    }
    
    private void broadcastError(String filename, String playlistId)
    {
    	Intent intent = new Intent();
    	intent.setAction(PLAYLIST_ERROR);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra(EXTRA_STATUS, status.name());
    	// A null file name or playlist id is left out of the intent.
    	if (filename != null)
    		intent.putExtra(EXTRA_FILENAME, filename);
    	if (playlistId != null)
    		intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	broadcastManager.sendBroadcast(intent);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	if (intent != null)
        {
            String action = intent.getAction();
            // Runs on the main thread as the intent arrives, so the cancel takes effect while an
            // earlier request is still inside onHandleIntent.
            if (ACTION_CANCEL.equals(action))
            {
            	cancelled = true;
            	
            	if (loadTask != null)
                	loadTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            	if (expandTask != null)
               	 	expandTask.cancel();
            	stopSelf();
            }
        }
    	
    	// Every intent, a cancel included, still goes to IntentService, which queues it for
    	// onHandleIntent; there the cancel action does nothing.
    	return super.onStartCommand(intent, flags, startId);
    }

	/**
     * @see android.app.IntentService
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
            	// Set before validation so observers see LOADING as soon as the request leaves the
            	// queue.
            	setStatus(PlaylistStatus.LOADING);
                
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A load intent without the age extra is limited to FRESHNESS_DONT_CARE, 24 hours;
                // createLoadIntent passes 0 instead.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, FRESHNESS_DONT_CARE);
                // Consistency check
                if (filename == null || "".equals(filename))
                {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation is checked before the result, so even a loaded playlist is dropped
                // and reported as CANCELLED_LOADING.
                if (cancelled || loadTask != null && loadTask.isCancelled() ||
                		expandTask != null && expandTask.isCancelled())
        		{
        			setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
        		}
            	if (playlist != null)
            	{
            		broadcastLoaded(filename, playlist);
            	}
                else
                {
					broadcastNotLoaded(filename);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	Playlist newPlaylist = null;
            	
            	// Reads the static field once, so the rest of the request uses one playlist even
            	// if another thread replaces it.
            	final Playlist currentPlaylist_ = currentPlaylist;
            	if (currentPlaylist_ != null)
	            {
            		String playlistId = currentPlaylist_.id;
            		
	            	int filesResId = 0, titlesResId = 0, descriptionsResId = 0;
	            	
	            	int trackTypesResId = 0;
	            	String filename = null;
	            	boolean savePlaylist = false;
	            	
	            	// Each resource id falls back to 0 when its extra is missing.
	            	filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    
                    filename = intent.getStringExtra(EXTRA_FILENAME);

                    // Saving can be requested only when the file name is not the empty string.
                    if (!"".equals(filename))
                    {
                        savePlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    
                    // A cancel that arrived before this point ends the request before any
                    // resources are read.
                    if (cancelled)
                    {
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist_.id);
                        return;
                    }
    				else if (currentPlaylist_ != null && getResources() != null)
    				{
    					expandTask = new Playlist.PlaylistExpander(currentPlaylist_.id, currentPlaylist_.name);
    					
    					if (expandTask != null)
    					{
    						// The four arrays are passed to expand in this order: files, titles,
    						// descriptions, track types.
    						String[] files = getResources().getStringArray(filesResId),
	    							titles = getResources().getStringArray(titlesResId),
	    							descs = getResources().getStringArray(descriptionsResId),
	    							trackTypes = getResources().getStringArray(trackTypesResId);
	    					
	    					// Copy the playlist's properties to the expander before expanding
	    					expandTask.author = currentPlaylist_.author;
	    					expandTask.genre = currentPlaylist_.genre;
	    					expandTask.description = currentPlaylist_.description;
	    					expandTask.artwork = currentPlaylist_.artwork;
	    					
	    					newPlaylist = expandTask.expand(files, titles, descs, trackTypes).build();
    					}
    				}
    				// Cancelled while expanding
    	            if (expandTask != null && expandTask.isCancelled())
	                {
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                    broadcastError(null, playlistId);
	            		return;
	                }
                    // On success the order is: status EXPANDED, AudioService, the broadcast that
                    // makes it current, then the optional save, which moves the status on to SAVED
                    // or ERROR_SAVING.
                    if (newPlaylist != null)
                    {
                    	setStatus(PlaylistStatus.EXPANDED);
                    	// AudioService receives the expanded playlist, which the broadcast
                    	// carries too.
                    	AudioService.onPlaylistExpanded(newPlaylist);
                        
                        broadcastExpanded(newPlaylist);
                        
                        if (savePlaylist)
                        {
                        	savePlaylist(newPlaylist, filename);
                        }
                    }
                    else
                    {
                    	setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
            	}
            	else
            	{
            		// With no current playlist there is nothing to expand, so the error broadcast
            		// carries neither file name nor id.
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
            	}
            }
            else if (ACTION_SAVE.equals(action))
            {
            	// Saves the static current playlist under the given file name; savePlaylist
            	// reports the outcome.
            	setStatus(PlaylistStatus.SAVING);
            	
        		String filename = intent.getStringExtra(EXTRA_FILENAME);
                
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
            	// Handled in onStartCommand
            }
        }
    }

}
