/*
 * Runs playlist load, expand and save requests one at a time on a background worker, and reports
 * each outcome as a local broadcast. Progress is tracked as a status held both in a field and in
 * private shared preferences. Loading reads a file header first and skips the body when the stored
 * timestamp falls outside the allowed age. Expanding builds a new playlist from the current one
 * plus four string-array resources, and saving writes the current playlist to a file. A loaded or
 * expanded playlist becomes the static current playlist, which later expand and save requests
 * read. A cancel request sets flags from onStartCommand so the running job can stop, and static
 * helpers let other components query the stored status.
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

public class AudioplayerPlaylistManager extends IntentService {
	/**
	 * In-memory copy of the last status set; broadcastError and broadcastLoaded put it into
	 * EXTRA_STATUS, so it must be set before they run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Loader and expander of the job in progress; volatile because onStartCommand and onDestroy
     * read them on the main thread to cancel work running on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private LocalBroadcastManager broadcaster;

    /**
     * Set by a cancel request on the main thread and checked by load and expand on the worker
     * thread.
     */
    private volatile boolean cancelled;
    /**
     * Shared by all requests: set when a load or expand succeeds, read as the source for expand
     * and as the list written by save.
     */
    private static Playlist currentPlaylist;
    static final String PACKAGE_NAME =
            "com.brirenex.lguyesleofln.Audioplayer_1596550179_08192275a6.PlaylistManager";
    // Intent extras use a shorter prefix than actions and broadcasts
    static final String EXTRA_PACKAGE_NAME = "com.brirenex.lguyesleofln.PlaylistManager";
    static final String ACTION_LOAD = PACKAGE_NAME + ".action.LOAD";
    static final String ACTION_EXPAND = PACKAGE_NAME + ".action.EXPAND";
    static final String ACTION_SAVE = PACKAGE_NAME + ".action.SAVE";
    static final String ACTION_CANCEL = PACKAGE_NAME + ".action.CANCEL";
    static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_NAME + ".broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED =
                                                     PACKAGE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_NAME + ".broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_NAME + ".broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = PACKAGE_NAME + ".broadcast.ERROR";
    static final String EXTRA_STATUS = EXTRA_PACKAGE_NAME + ".extra.STATUS";
    static final String EXTRA_FILENAME = EXTRA_PACKAGE_NAME + ".extra.FILENAME";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PACKAGE_NAME + ".extra.PLAYLIST_ID";
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PACKAGE_NAME + ".extra.MAX_AGE_MILLISECS";
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, which fits in int before widening; used as the default
     * load age limit.
     */
    static final long MILLISECS_IN_ONE_DAY = 24 * 3600 * 1000;
    static final String EXTRA_FILES_RES_ID = EXTRA_PACKAGE_NAME + ".extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PACKAGE_NAME + ".extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PACKAGE_NAME + ".extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PACKAGE_NAME + ".extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING =
                                                    EXTRA_PACKAGE_NAME + ".extra.SAVE_AFTER_EXPANDING";
    /**
     * Preferences file holding the status, so other components can read it through readStatus
     * without a service instance.
     */
    static final String PLAYLIST_STORAGE = PACKAGE_NAME;
    static final String PLAYLIST_STORAGE_STATUS = "STATUS";
    
    
    public AudioplayerPlaylistManager() {
        super("Audioplayer_1596550179_08192275a6_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                                           AudioplayerPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // An age limit of 0 turns off the staleness test in loadPlaylist, so a file of any age is
        // loaded.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist playlist = null;
        PlaylistStatus status = null;

        playlistLoader = new Playlist.PlaylistLoader();

        try {
            if (playlistLoader != null) {
                long loadTime = System.currentTimeMillis();

                playlistLoader.readHeader(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    // Example with a one-day limit: a header stamped 5,000 ms before loadTime
                    // gives diff 5000 and is loaded; a stamp later than loadTime gives a negative
                    // diff and is STALE, as is one more than 86,400,000 ms old.
                    long diff = loadTime - playlistLoader.timestamp;
                    if (maxAgeMilliseconds > 0 && (diff < 0 || diff > maxAgeMilliseconds)) {
                        // No playlist is read, so null is returned and the caller broadcasts
                        // PLAYLIST_NOT_LOADED with status STALE.
                        status = PlaylistStatus.STALE;
                    }
                    else {
                        playlist = playlistLoader.readPlaylist(this);
                        // FRESH is stored before AudioService is told, and the local status stays
                        // null, so the check below leaves it in place.
                        setStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(playlist);
                    }
                }        			
                else if (playlistLoader.isFailed()) {
                    status = PlaylistStatus.ERROR_LOADING;
                }
            }
        }
        catch (FileNotFoundException e) {
            // A missing file is kept apart from read errors and reaches listeners as NOT_FOUND.
            status = PlaylistStatus.NOT_FOUND;
        }
        catch (IOException e) {
            e.printStackTrace();
            status = PlaylistStatus.ERROR_LOADING;
        }
        // If readHeader ends cancelled without throwing, nothing is written here; the caller
        // reports the cancel.
        if (status != null) {
            setStatus(status);
        }
        return playlist;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        // Reads the stored status rather than the field, so it answers from any component whether
        // or not the service is running.
        PlaylistStatus status = readStatus(contextWrapper);
     
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
     
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
     
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings =
                contextWrapper.getSharedPreferences(PLAYLIST_STORAGE, Context.MODE_PRIVATE);
     
        if (settings != null) {
            // An absent key yields UNKNOWN; otherwise the text is the name() written by
            // writeStatusPref, which valueOf maps back to the constant.
            if (settings.contains(PLAYLIST_STORAGE_STATUS)) {
                String statusStr = settings.getString(PLAYLIST_STORAGE_STATUS, 
                                                                      PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusStr);
            }
        }
        return status;
    }

    public static String getPackagePrefix() {
        return AudioplayerPlaylistManager.PACKAGE_NAME + ".";
    }      

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
     
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }      

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename fails at once, broadcasting ERROR_SAVING
        // with the filename, which may be null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is set again here because broadcastExpanded calls this while status is EXPANDED.
        setStatus(PlaylistStatus.SAVING);

        // The loader wraps the given playlist; onDestroy leaves its write running while status is
        // SAVING.
        playlistLoader = new Playlist.PlaylistLoader(playlist);        
        if (playlistLoader == null) {return;}

        try {
            playlistLoader.writePlaylist(this, filename);
            setStatus(PlaylistStatus.SAVED);

            broadcastSaved(filename);
        }
        catch (IOException e) {
            e.printStackTrace();

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }        	
    }        

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void setStatus(PlaylistStatus status) {
        // Each change goes to both the field and preferences, keeping readStatus in step with what
        // broadcasts report.
        this.status = status;
        writeStatusPref(PLAYLIST_STORAGE_STATUS, status);
    }

    private void writeStatusPref(String settingName, PlaylistStatus status) {
        SharedPreferences settings =
                         getSharedPreferences(PLAYLIST_STORAGE, Context.MODE_PRIVATE);
        if (settings == null) { return; }

        SharedPreferences.Editor editor = settings.edit();
        if (editor == null) { return; }
     
        editor.putString(settingName, status.name());
        // commit applies the change synchronously, so a readStatus call after setStatus returns
        // sees the new value.
        editor.commit();
     
        return;
    }        

    @Override
    public void onCreate() {
       super.onCreate();

       // Created before any intent is handled, since every broadcast helper uses it.
       broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Unless a save is under way, an active read or write is marked CANCELLED, and a started
        // or running expander is cancelled.
        if (status != PlaylistStatus.SAVING && playlistLoader != null &&
                 (playlistLoader.isReading() || playlistLoader.isWriting()) ) {
            playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isStarted() || playlistExpander.isRunning()) ) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Requests arrive here one at a time on the worker thread, in the order they were queued.
        if (intent == null) { return; }

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored first so isLoadingOrExpanding reports true for the whole load.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAgeMillisecs =
                         intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_IN_ONE_DAY);
            if (filename == null || "".equals(filename)) {
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
               return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);                

            // Any of these flags overrides the load result, including a cancelled expander left
            // from an earlier expand, and the outcome is CANCELLED_LOADING.
            if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
                    (playlistExpander != null && playlistExpander.isCancelled()) ) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            // A null playlist here is sent as PLAYLIST_NOT_LOADED with the reason loadPlaylist
            // stored.
            broadcastLoaded(playlist, filename);
            return;
        }
        else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            String playlistId = null;
            Playlist playlist = null;
            // The static is read once into a local, so this request works on one list even if the
            // static is replaced meanwhile.
            Playlist sourcePlaylist = currentPlaylist;

            if (sourcePlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            playlistId = sourcePlaylist.id;
            // Each id must name a string-array resource; a missing extra gives 0, which
            // getStringArray cannot resolve.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes the empty check, so with the flag set the later save ends in
            // ERROR_SAVING.
            boolean saveAfterExpanding = (!"".equals(filename) && 
                                     intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

            // A cancel that arrived before this point stops the request before any resources are
            // read.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, sourcePlaylist.id);
                playlist = null;
                return;
            }
            else {
                if (sourcePlaylist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id,
                                                                         sourcePlaylist.name);
                        if (playlistExpander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);

                            // The expander copies the source's descriptive fields; its tracks come
                            // from the four arrays.
                            playlistExpander.title = sourcePlaylist.title;
                            playlistExpander.author = sourcePlaylist.author;
                            playlistExpander.description = sourcePlaylist.description;
                            playlistExpander.image = sourcePlaylist.image;

                            playlist =
                                 playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
            }
            // A cancel during expand takes precedence over a playlist that was built.
            if (playlistExpander != null && playlistExpander.isCancelled() ) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // AudioService receives the expanded playlist.
                AudioService.onPlaylistExpanded(playlist);

                // broadcastExpanded makes the new list current and, when asked, saves it under
                // filename.
                broadcastExpanded(playlist, saveAfterExpanding, filename);
                return;
            }
            // Reached when expand yielded null or no Resources were available.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
            return;
        }
        else if (ACTION_SAVE.equals(action)) {
            // Stored before the checks in savePlaylist, which replace it with ERROR_SAVING if they
            // fail.
            setStatus(PlaylistStatus.SAVING);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever list is current, which is null if nothing has set it yet.
            Playlist playlist = currentPlaylist;

            savePlaylist(playlist, filename);
        }
        else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand
        }
        return;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, so a cancel reaches the
        // job already running on the worker thread.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf ends the service, and onDestroy then runs its own cancel checks.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, and onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the status last set, so every caller calls setStatus first.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Made current before the broadcast so receivers see it through getCurrentPlaylist.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
        else {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Carries the reason stored during the load, such as STALE, NOT_FOUND or
            // ERROR_LOADING.
            intent.putExtra(EXTRA_STATUS, status.name());
            intent.putExtra(EXTRA_FILENAME, filename);
            broadcaster.sendBroadcast(intent);
        }
    }        

    private void broadcastExpanded(Playlist playlist, boolean saveAfterExpanding,
                                                                           String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Made current before the broadcast, as in broadcastLoaded.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
        // The save runs on the worker thread after the expanded broadcast and sends its own saved
        // or error broadcast.
        if (saveAfterExpanding) {
            savePlaylist(playlist, filename);
        }
    }        
}
