/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through in-process local broadcasts. A load reads a file through a
 * PlaylistLoader and rejects it if it is older than the requested age; otherwise it becomes the
 * shared static current playlist. An expand builds a larger list from that current playlist plus
 * four string-array resources, and may save the result afterwards. A save writes the current
 * playlist to a file. Every status change is held in a volatile field and committed to private
 * shared preferences, so the static helpers can report progress to other components. Cancel
 * intents are handled in onStartCommand on the main thread; they set flags that the worker checks
 * after loading or expanding.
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

/**
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1596550819_b595f30cce_PlaylistManager extends IntentService {
	public static String getActionPrefix(){
		return "com.brirenex.lguyesleofln.Audioplayer_1596550819_b595f30cce.PlaylistManager.";
	}

	static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    
    static final String BROADCAST_PREFIX = getActionPrefix() + "broadcast";

    public static final String EXTRA_FILENAME = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME";
    static final String EXTRA_FILES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_STATUS = "com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS";
    
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
    static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";

    /**
     * Static, so the list outlives any one service instance and is shared by the static accessors
     * and the worker thread.
     */
    private static Playlist currentPlaylist = null;
    
    /**
     * Written by the worker thread and read by onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by a cancel intent and polled by the worker once a load or expansion
     * returns.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader for a load and also the loader built to write a file in savePlaylist;
     * onDestroy depends on this double use.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    
    private LocalBroadcastManager broadcaster; 

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
	 * accepted. Without this extra, onHandleIntent would fall back to one day.
	 */
	static Intent createLoadIntent(final Context context,
    		final String playlistFile) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596550819_b595f30cce_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFile);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

    	return intent;
    }
	
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist list) {
    	currentPlaylist = list;
    }

    /**
     * Reads the same preferences file and key that setStatus writes. It returns UNKNOWN when no
     * status has been stored yet, and valueOf throws if the stored name matches no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        // Get current playlist status from shared preferences
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = cw.getSharedPreferences(
            "com.brirenex.lguyesleofln.Audioplayer_1596550819_b595f30cce.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

    	return status;
    }

    /**
     * Each of these helpers reads the preferences again, so it sees the latest committed status
     * from any component in the process.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);

        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);

        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);

        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * The name is passed to IntentService as the name of its worker thread.
     */
    public Audioplayer_1596550819_b595f30cce_PlaylistManager() {
        super("Audioplayer_1596550819_b595f30cce_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Created here so that every worker-thread broadcast has a manager; these broadcasts reach
        // only receivers in this process.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // During SAVING, the loader field holds the object writing the file, so it is left alone
        // and the save is not marked cancelled.
        if (status != PlaylistStatus.SAVING) {
        	if ((loader != null) && (loader.isPending() || loader.isRunning())) {
        		loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        	}        	
        }

        if (expander != null) {
        	if (expander.isPending() || expander.isRunning()) {
        		expander.cancel();
        	}
        }
        
    	super.onDestroy();
    }
    
    @Override
    public int onStartCommand(android.content.Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // This runs on the main thread before the intent is queued, so a cancel takes effect
            // while onHandleIntent is still busy with an earlier request. The cancel intent is
            // still passed to super and reaches onHandleIntent, which ignores it.
            if (ACTION_CANCEL.equals(action)) {
            	// Cancel any loading operations and return
            	
            	cancelled = true;
            	
            	if (loader != null) {
            		loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            	}
            	
            	if (expander != null) {
            		expander.cancel();
            	}
            	
                stopSelf();
            }
        }
    	
    	return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(android.content.Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
		// IntentService hands intents to this method one at a time, so the load, expand and save
		// branches never overlap.
		if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                
                // Attempt to load last saved playlist; the default maximum age is one day
            	final String playlistFile = intent.getStringExtra(EXTRA_FILENAME);
            	// The one-day default applies only when the extra is absent; createLoadIntent
            	// always passes 0, which disables the age check.
            	final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

            	if ((playlistFile != null) && !"".equals(playlistFile)) {
                	final Playlist list = loadPlaylist(playlistFile, maxAgeMillisecs);
                	
                	// Cancellation is checked only after loadPlaylist returns. Any of the three
                	// flags makes the result be dropped, even when a list was built.
                	if (cancelled || ((loader != null) && loader.isCancelled()) ||
                    	((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFile, null);
        	        	return;
                	}

                if (list != null) {
                    final Intent onListLoadedIntent = new Intent();
                    onListLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    onListLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static list is set before the broadcast, so receivers that call
                    // getCurrentPlaylist get the new list.
                    currentPlaylist = list;
                    onListLoadedIntent.putExtra(EXTRA_FILENAME, playlistFile);
                    if (list != null) {
                        onListLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, list.id);
                    }
                    
                    broadcaster.sendBroadcast(onListLoadedIntent);
                } else {
                	Intent onNotFoundIntent = new Intent();
                    onNotFoundIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    onNotFoundIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                    onNotFoundIntent.putExtra(EXTRA_STATUS, status.name());
                    onNotFoundIntent.putExtra(EXTRA_FILENAME, playlistFile);

                    broadcaster.sendBroadcast(onNotFoundIntent);
                }
            	} else {
                    // A null or empty file name fails at once with ERROR_LOADING; no loader is
                    // created.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFile, null);
    	        	return;            		
            	}
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

            	// Get current playlist and playlist resources
            	final Playlist list = currentPlaylist;

            	if (list != null) {
            	Playlist expanded = null;
            	final String playlistId = list.id;
            	
            	// All four IDs must be supplied. The default of 0 is not a valid resource, and
            	// getStringArray throws Resources.NotFoundException for it.
            	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            	final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
            	boolean saveAfterExpansion = false;

            	// A save is only considered when the name is not the empty string. savePlaylist
            	// then rejects a null or empty name on its own.
            	if (!"".equals(playlistFileName)) {
            		saveAfterExpansion = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            	}

            	// Expand playlist
            	if (cancelled) {
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, list.id);
                    
            		expanded = null;
            		return;
            	} else if (list != null) {
                    final Resources res = getResources();

                    if (res != null) {
                        expander = new Playlist.PlaylistExpander(list.id, list.name);

                        if (expander != null) {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);

                            // The expander starts from the current list's settings, items, options
                            // and extras, so the expanded list carries them on.
                            expander.settings = list.settings;
                            expander.items = list.items;
                            expander.options = list.options;
                            expander.extras = list.extras;
                            expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // The expander may have been cancelled from the main thread while expand ran; the
                // built list is then discarded.
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
        	        return;
                }

                // Order: persist EXPANDED, notify AudioService, swap the static list, broadcast,
                // then save if asked. A save afterwards moves the final status on to SAVED or
                // ERROR_SAVING.
                if (expanded != null) {
                	// Update Audioplayer service
                    setStatus(PlaylistStatus.EXPANDED);
                	// AudioService receives the expanded list. currentPlaylist
                	// switches to the expanded list below.
                	AudioService.onPlaylistExpanded(expanded);

                    final Intent onListExpandedIntent = new Intent();

                    onListExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    onListExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expanded;
                    if (expanded != null) {
                        onListExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                    }

                    broadcaster.sendBroadcast(onListExpandedIntent);

                    if (saveAfterExpansion) {
                    savePlaylist(expanded, playlistFileName);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            	} else {
                    // With no current playlist, the error broadcast carries neither a file name
                    // nor a playlist ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
            	}
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null current playlist or a null or empty name leads to ERROR_SAVING and an
                // error broadcast from savePlaylist.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancellation is handled in onStartCommand
            }
        }
    }
    
    /**
     * Returns null unless the playlist is fresh. Status ends as FRESH, STALE, NOT_FOUND or
     * ERROR_LOADING; a reported error gives ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String fileName, long maxAgeMillisecs) {
        Playlist loadedPlaylist = null;
        
        loader = new Playlist.PlaylistLoader();
        
        if (loader != null) {
            try {
            	// The clock is read before the load, so time spent loading does not count toward
            	// the file's age.
            	final long now = System.currentTimeMillis();
            	
            	loader.load(this, fileName);
        
            	// A loader that is cancelled without an error leaves the status at LOADING and
            	// returns null; onHandleIntent then reports CANCELLED_LOADING.
            	if (!loader.isCancelled() && !loader.hasError()) {
            		// Check that playlist isn't too old and therefore invalid
            		final long ageMillisecs = now - loader.timestamp;
            		
                	// A timestamp later than now also counts as stale. Example: with one day
                	// (86,400,000 ms) and a file stamped 90,000,000 ms ago, 90,000,000 >
                	// 86,400,000, so the status is STALE and null is returned.
                	if ((maxAgeMillisecs > 0) && 
                		((ageMillisecs < 0) || (ageMillisecs > maxAgeMillisecs))) {
                		// Don't use loaded playlist if it's too old
                		setStatus(PlaylistStatus.STALE);
                	} else {
                		// Build playlist from loaded item data
                		loadedPlaylist = loader.buildPlaylist(this);
                		
                		setStatus(PlaylistStatus.FRESH);
                		
                        // Update Audioplayer service
                        AudioService.onPlaylistLoaded(loadedPlaylist);
                	}
                } else if (loader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }  catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }
    
    private void savePlaylist(final Playlist list, final String fileName) {
    	// Stays false on every failing path: a null list, a null or empty name, or an IOException.
    	// One error broadcast below then covers all of them.
    	boolean saved = false;
    	
    	if (list != null) {
    		if ((fileName != null) && !"".equals(fileName)) {
    			setStatus(PlaylistStatus.SAVING);
    			
                if (fileName != null) {
                    // The loader field is replaced with a loader that wraps the list; this is why
                    // onDestroy skips cancelling it while SAVING.
                    loader = new Playlist.PlaylistLoader(list);
                    
                    if (loader != null) {
                        try {
                        	loader.save(this, fileName);

                        	saved = true;
                        	setStatus(PlaylistStatus.SAVED);
                            broadcastPlaylistSaved(fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
    		}
    	}
        
        if (!saved) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }
    
    /**
     * The field and the stored preference are updated together, so this instance and other
     * components see the same status.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        saveStatus("STATUS", this.status);
    }

    private void saveStatus(final String key, PlaylistStatus status) {
    	final SharedPreferences prefs = getSharedPreferences(
            "com.brirenex.lguyesleofln.Audioplayer_1596550819_b595f30cce.PlaylistManager", 
            Context.MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus sees the new value as soon as
                // setStatus returns; this runs on the worker thread.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(final String fileName) {
        final Intent onListSavedIntent = new Intent();
        onListSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        onListSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        onListSavedIntent.putExtra(EXTRA_FILENAME, fileName);
        
        broadcaster.sendBroadcast(onListSavedIntent);
    }
    
    /**
     * The status extra is taken from the field, so each caller sets the failure status before
     * calling. File name and playlist ID are added only when non-null.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        final Intent onErrorIntent = new Intent();
        
        onErrorIntent.setAction(BROADCAST_ERROR);
        onErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        onErrorIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            onErrorIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            onErrorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(onErrorIntent);
    }

}
