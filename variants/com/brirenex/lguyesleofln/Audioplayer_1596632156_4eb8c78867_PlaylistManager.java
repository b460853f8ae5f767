/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast whose action starts with ACTION_PREFIX. Each step
 * records a PlaylistStatus both in the volatile status field and in a private SharedPreferences
 * file, so the static isLoading, isExpanding and isSavingOrExpanding checks can read progress from
 * any ContextWrapper. The last loaded or expanded playlist is kept in the static currentPlaylist,
 * which expand and save requests work on, so a load must succeed before them. A cancel intent is
 * caught in onStartCommand on the main thread, which marks the running loader and expander as
 * cancelled; the worker checks those marks once the load or expand returns.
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
 * An {@link IntentService} subclass for handling playlist-related asynchronous
 * task requests in a service on a separate handler thread.
 */
public class Audioplayer_1596632156_4eb8c78867_PlaylistManager extends IntentService {

	/**
	 * Also names the SharedPreferences file: getStatus and putStatus both drop its trailing dot,
	 * so the two must keep the same derivation or status reads will miss the writes.
	 */
	private static String ACTION_PREFIX = 
		"com.brirenex.lguyesleofln.Audioplayer_1596632156_4eb8c78867.PlaylistManager.";
	
    private static final String ACTION_LOAD = ACTION_PREFIX+"action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX+"action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX+"action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX+"action.CANCEL";
    
    /**
     * Broadcast actions are sent through LocalBroadcastManager, so only receivers registered in
     * this process see them; the ERROR and NOT_LOADED broadcasts carry EXTRA_STATUS with the
     * status name.
     */
    private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX+"broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX+"broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX+"broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX+"broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_ERROR = ACTION_PREFIX+"broadcast.ERROR";

    private static final String EXTRA_STATUS = 
    	"com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS";
    
    private static final String EXTRA_FILENAME = 
    	"com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME";
    
    private static final String EXTRA_PLAYLIST_ID = 
    	"com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";
    
    private static final String EXTRA_FILES_RES_ID = 
    	"com.brirenex.lguyesleofln.PlaylistManager.extra.FILES_RES_ID";
    
    private static final String EXTRA_TITLES_RES_ID = 
    	"com.brirenex.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID";
    
    private static final String EXTRA_DESCRIPTIONS_RES_ID = 
    	"com.brirenex.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    
    private static final String EXTRA_TRACK_TYPES_RES_ID = 
    	"com.brirenex.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    
    private static final String EXTRA_SAVE_AFTER_EXPANDING = 
    	"com.brirenex.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Load requests reject a saved playlist older than this many milliseconds; a value of zero or
     * less turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = 
		"com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
	private static final String STATUS_KEY = "STATUS";
	/**
	 * Static, so it outlives each service instance and can be read with getCurrentPlaylist or
	 * replaced with setCurrentPlaylist; successful loads and expands overwrite it.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcaster;
	/**
	 * These four are volatile because onStartCommand and onDestroy write them on the main thread
	 * while onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    public Audioplayer_1596632156_4eb8c78867_PlaylistManager() {
        super("Audioplayer_1596632156_4eb8c78867_PlaylistManager");
    }
    
    /**
     * Builds a load intent with a maximum age of 0, which disables the staleness check; intents
     * without the extra get a one-day limit in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context activity, String filename) {
    	Intent intent = new Intent(ACTION_LOAD, null, activity, Audioplayer_1596632156_4eb8c78867_PlaylistManager.class); // explicit intent
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	return intent;
    }
    
	/**
	 * Returns the loaded playlist only when the load finished and is fresh enough, otherwise null
	 * with the reason left in status. A cancelled load sets no status here, so status stays
	 * LOADING and the caller detects the cancel through the loader.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMieliSecs) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so a slow read does not add to the measured
				// age.
				long curTime = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.isIncomplete()) {
					// don't use result; an incomplete load is an error
					if (loader.isIncomplete()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					long age = curTime - loader.savedTimeMillis;
					// Example: with a limit of 86,400,000 ms, a file saved 90,000,000 ms before
					// curTime is STALE; a negative age, meaning a save time ahead of the clock, is
					// STALE too.
					if (maxAgeMieliSecs > 0 && (age < 0 || age > maxAgeMieliSecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist here, before onHandleIntent stores it in
						// currentPlaylist and broadcasts it.
						AudioService.playlistLoaded(result);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// A missing file gets its own NOT_FOUND status, so receivers of
				// PLAYLIST_NOT_LOADED can tell it apart from a read error.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
    
    /**
     * Reads the persisted status rather than a live field, so it works from any component and
     * returns UNKNOWN when none has been stored yet; a stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = cw.getSharedPreferences(ACTION_PREFIX.substring(0,ACTION_PREFIX.length()-1), Context.MODE_PRIVATE);
		if (pref != null && pref.contains(STATUS_KEY)) {
			result = PlaylistStatus.valueOf(pref.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
    
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}
	
    /**
     * Writes the playlist to filename and reports SAVED plus a PLAYLIST_SAVED broadcast; a null
     * playlist, a null or empty filename, or an IOException all end in ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	boolean error = true;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
    	    // Replacing loader here means a later cancel acts on this saver, while onDestroy
    	    // leaves it alone as long as status is SAVING.
    	    loader = new Playlist.PlaylistLoader(playlist);
    		if (loader != null) {
    			try {
    				loader.save(this, filename);
    				setStatus(PlaylistStatus.SAVED);
    				error = false;
    				broadcastPlaylistSaved(filename);
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
		}
    	if (error) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    	}
	}
	
    /**
     * Keeps the field and the stored copy in step; commit writes synchronously, so a static status
     * check made right after sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
		putStatus(STATUS_KEY, status);
	}

    
    private void broadcastPlaylistSaved(String filename) {
        // Data you need to pass to activity
    	Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences pref = getSharedPreferences(ACTION_PREFIX.substring(0,ACTION_PREFIX.length()-1), Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor ed = pref.edit();
			if (ed != null) {
				ed.putString(key, status.name());
				ed.commit();
			}
		}
	}

	/**
	 * The status extra is read from the field, so callers must call setStatus first to report the
	 * right failure.
	 */
	private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
	}



	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper cw) {
		PlaylistStatus statusCode = getStatus(cw);
		return statusCode == PlaylistStatus.EXPANDING;
		
	}

	/**
	 * EXPANDING counts here and in isSavingOrExpanding, so one expand in progress makes both
	 * checks true.
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus statusCode = getStatus(cw);
		return (statusCode == PlaylistStatus.LOADING
				|| statusCode == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus statusCode = getStatus(cw);
		return (statusCode == PlaylistStatus.SAVING
				|| statusCode == PlaylistStatus.EXPANDING);
	}

	public void onCreate() {
	    super.onCreate();
	    // The broadcaster must exist before any intent is handled, since every result path sends
	    // through it.
	    broadcaster = LocalBroadcastManager.getInstance(this);
	    // If a Context object is needed, call getApplicationContext() here.
	} // onCreate
	
	public void onDestroy() {
		// The saving test uses the status field, so a loader set up by savePlaylist keeps running
		// until status leaves SAVING.
		if (status != PlaylistStatus.SAVING
				&& loader != null && (loader.isLoading() || loader.isWaiting())) {
			// stop the loader unless it is saving
	    	loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
		} 
		if (expander != null && (expander.isExpanding() || expander.isWaiting())) {
			// loading of files was started, so stop it
			expander.cancel();
		}
	    super.onDestroy();
	}
	


    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same PlaylistManager, but it will not hold up anything else.
     * When all requests have been handled, the PlaylistManager stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing max-age extra means 1000*60*60*24 = 86,400,000 ms, one day.
                final long maxAgeMieliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000*60*60*24L);
                // An empty or null filename is rejected before any loader is created, so the
                // cancel checks below are never reached for it.
                if (filename == null || "".equals(filename)) {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
                	return;
                }
				Playlist playlist = loadPlaylist(filename, maxAgeMieliSecs);
            	
            	// Checked after loadPlaylist returns: a cancel that arrived during the load sets
            	// cancelled or the loader state from onStartCommand, and it wins over any result.
            	if (cancelled 
                		|| (loader != null && loader.isCancelled())
                		|| (expander != null && expander.isCancelled())) {
            		setStatus(PlaylistStatus.CANCELLED_LOADING);
            		broadcastError(filename, null);
            	} else if (playlist == null) {
            		// Data you need to pass to activity
            		Intent it = new Intent();
            		it.setAction(ACTION_PLAYLIST_NOT_LOADED);
            		it.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status left by loadPlaylist, such as STALE, NOT_FOUND or ERROR_LOADING,
                    // tells the receiver why no playlist came back.
                    it.putExtra(EXTRA_STATUS, status.name());
                    it.putExtra(EXTRA_FILENAME, filename);
                    // broadcast the completion
                    broadcaster.sendBroadcast(it);
            	} else if (playlist != null) {
            		// Data you need to pass to activity
            		Intent it = new Intent();
            		it.setAction(ACTION_PLAYLIST_LOADED);
            		it.addCategory(Intent.CATEGORY_DEFAULT);
            		
            		// Stored before sending, so a receiver that calls getCurrentPlaylist on
            		// PLAYLIST_LOADED sees the new playlist.
            		currentPlaylist = playlist;
            		
                    it.putExtra(EXTRA_FILENAME, filename);
                    it.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    // broadcast the completion
                    broadcaster.sendBroadcast(it);
            	}
            }

            else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	// Expanding builds a new playlist from currentPlaylist, so a load must have
            	// succeeded earlier in the process.
            	Playlist oldPlaylist = currentPlaylist;
            	if (oldPlaylist == null) {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            		return;
            	}
            	String playlistId = oldPlaylist.id;
            	// Each resource id defaults to 0 when its extra is missing.
            	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// Saving after expanding needs the flag and a non-empty filename; a null filename
            	// passes this test, and savePlaylist then reports ERROR_SAVING.
            	boolean saveAfterExpanding = 
            			!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            	Playlist extendedPlaylist = null;
            	// Once onStartCommand sets cancelled, it stays true for the rest of this service
            	// instance, so every later expand on it stops here.
            	if (cancelled) {
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		broadcastError(null, oldPlaylist.id);
            		return;
            	} else if (oldPlaylist != null) {
            		Resources res = getResources();
            		if (res != null) {
        		    	// The expander gets the old playlist's id and name, and below its title,
        		    	// creator, description and options, so these carry over to the built
        		    	// playlist.
        		    	expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
        		    	if (expander != null) {
        		    		String[] files = res.getStringArray(filesResId);
        		    		String[] titles = res.getStringArray(titlesResId);
        		    		String[] descriptions = res.getStringArray(descriptionsResId);
        		    		String[] trackTypes = res.getStringArray(trackTypesResId);

        		    		// The volatile field is read once, so the whole addTracks and build
        		    		// chain runs on one instance.
        		    		Playlist.PlaylistExpander currentExpander = expander;
        		    		currentExpander.title = oldPlaylist.title;
        		    		currentExpander.creator = oldPlaylist.creator;
        		    		currentExpander.description = oldPlaylist.description;
        		    		currentExpander.options = oldPlaylist.options;
                			extendedPlaylist = currentExpander.addTracks(files, titles, descriptions, trackTypes).build();
        		    	}
            		}
            	}
            	// A cancel during addTracks wins over a built playlist.
            	if (expander != null && expander.isCancelled()) {
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		broadcastError(null, playlistId);
            	} else if (extendedPlaylist != null) {
        			setStatus(PlaylistStatus.EXPANDED);
        			// AudioService receives the extended playlist before currentPlaylist is swapped.
        			AudioService.playlistExpanded(extendedPlaylist);
            		Playlist it = extendedPlaylist;
            		if (it != null) {
            			Intent ii = new Intent();
            			ii.setAction(ACTION_PLAYLIST_EXPANDED);
            			ii.addCategory(Intent.CATEGORY_DEFAULT);

                		currentPlaylist = extendedPlaylist;
                		
                        ii.putExtra(EXTRA_PLAYLIST_ID, it.id);
                        // broadcast the completion
                        		
                        broadcaster.sendBroadcast(ii);
                	}
                	
        			// The save runs after the EXPANDED broadcast, so receivers first see the
        			// expansion and then a PLAYLIST_SAVED or error broadcast.
        			if (saveAfterExpanding) {
        				savePlaylist(extendedPlaylist, filename);
        			}
            	} else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, playlistId);
            	}
            }
            
            else if (ACTION_SAVE.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
            	// SAVING is set here and again inside savePlaylist; with no current playlist,
            	// savePlaylist ends in ERROR_SAVING.
            	savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            
            else if (ACTION_CANCEL.equals(action)) {
            	;// handled in onStartCommand
            }
        }
    }
    
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
    		cancelled = true;
    		if (loader != null) {
    			loader.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
    		}
    		if (expander != null) {
    			expander.cancel();
    		}
    		stopSelf();
    	}
		// The cancel intent is still passed to super, which queues it; onHandleIntent does nothing
		// for it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
