/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Cancel requests are acted on in onStartCommand on the main thread, through volatile flags and
 * loader and expander states that the worker checks. Each step records a PlaylistStatus both in
 * the status field and in private SharedPreferences, so the static query methods can read progress
 * from any context. Outcomes go out as local broadcasts carrying the file name, playlist id or
 * status name. The static currentPlaylist holds the last loaded or expanded playlist, and expand
 * and save work on it, so one must be set first.
 */
package com.brirenex.audioplayer;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioplayerPlaylistManager extends IntentService {

    /**
     * Intent actions. onHandleIntent dispatches load, save and expand, while cancel takes effect
     * in onStartCommand.
     */
    public static final String ACTION_CANCEL = "com.brirenex.lguyesleofln.Audioplayer_1596630244_e8008c70e3.PlaylistManager.action.CANCEL"; //$NON-NLS-1$
    public static final String ACTION_LOAD = "com.brirenex.lguyesleofln.Audioplayer_1596630244_e8008c70e3.PlaylistManager.action.LOAD"; //$NON-NLS-1$
    public static final String ACTION_SAVE = "com.brirenex.lguyesleofln.Audioplayer_1596630244_e8008c70e3.PlaylistManager.action.SAVE"; //$NON-NLS-1$
    public static final String ACTION_EXPAND = "com.brirenex.lguyesleofln.Audioplayer_1596630244_e8008c70e3.PlaylistManager.action.EXPAND"; //$NON-NLS-1$
    /**
     * Result actions are sent through LocalBroadcastManager, so only receivers registered in this
     * app's process get them.
     */
    public static final String BROADCAST_ERROR = "com.brirenex.lguyesleofln.Audioplayer_1596630244_e8008c70e3.PlaylistManager.broadcast.ERROR"; //$NON-NLS-1$
    public static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguyesleofln.Audioplayer_1596630244_e8008c70e3.PlaylistManager.broadcast.PLAYLIST_LOADED"; //$NON-NLS-1$
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguyesleofln.Audioplayer_1596630244_e8008c70e3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"; //$NON-NLS-1$
    public static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguyesleofln.Audioplayer_1596630244_e8008c70e3.PlaylistManager.broadcast.PLAYLIST_SAVED"; //$NON-NLS-1$
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguyesleofln.Audioplayer_1596630244_e8008c70e3.PlaylistManager.broadcast.PLAYLIST_EXPANDED"; //$NON-NLS-1$
    /**
     * Extra keys read from incoming intents or put on outgoing broadcasts; these use a shorter
     * prefix than the action names.
     */
    public static final String EXTRA_FILENAME = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME"; //$NON-NLS-1$
    public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID"; //$NON-NLS-1$
    public static final String EXTRA_STATUS = "com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS"; //$NON-NLS-1$
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS"; //$NON-NLS-1$
    public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID"; //$NON-NLS-1$
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; //$NON-NLS-1$
    public static final String EXTRA_FILES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILES_RES_ID"; //$NON-NLS-1$
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID"; //$NON-NLS-1$
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING"; //$NON-NLS-1$
    /**
     * Preferences file in which only the STATUS key is written.
     */
    public static final String PREFS_NAME = "com.brirenex.lguyesleofln.Audioplayer_1596630244_e8008c70e3.PlaylistManager"; //$NON-NLS-1$
    private static final String PREFS_STATUS = "STATUS"; //$NON-NLS-1$
    /**
     * Volatile because onStartCommand and onDestroy change its state on the main thread while the
     * worker thread is loading or saving with it.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Static, so it outlives a single service instance. EXPAND and SAVE read it, and a successful
     * load or expand replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * Holds the same value that setStatus last wrote to preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a cancel request. It is checked after a load returns and before an expansion
     * starts.
     */
    private volatile boolean cancelled;
    private android.support.v4.content.LocalBroadcastManager broadcaster;

    /**
     * The name given to the worker thread.
     */
    public AudioplayerPlaylistManager() {
        super("Audioplayer_1596630244_e8008c70e3_PlaylistManager");
    }

    /**
     * Builds an explicit intent for this service. An intent without the age extra gets a one-day
     * limit in onHandleIntent, so this helper sets the age extra to 0.
     */
    static Intent newLoadIntent(Context context, final String fileName) {
        Intent i = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, fileName);
        // An age of 0 disables the staleness check
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Returns null when the file is stale, missing or fails to load, or when the load is
     * cancelled; the status field records which case. Example: with maxAge 86,400,000 and a stored
     * timestamp 90,000,000 ms old, age exceeds the limit and the status becomes STALE.
     */
    private Playlist loadPlaylist(final String fileName, long maxAgeMillisecs) {

        Playlist playlist = null;

        // A new loader is made for each call and kept in the field, so a cancel or onDestroy can
        // reach it mid-load.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The time is taken before loading, so the age is measured from the start of the
                // load.
                long current = System.currentTimeMillis();
                loader.load(AudioplayerPlaylistManager.this, fileName);
                // A cancelled load enters neither branch. The status stays LOADING, and
                // onHandleIntent then reports the cancellation.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = current - loader.timestamp;
                    // A stored playlist older than the allowed age is not used
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        status = PlaylistStatus.STALE;
                        setStatus(status);
                    }
                    else {
                        // Only this fresh path yields a playlist and notifies AudioService.
                        playlist = loader.getPlaylist(this);
                        status = PlaylistStatus.FRESH;
                        setStatus(status);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (loader.hasFailed()) {
                    status = PlaylistStatus.ERROR_LOADING;
                    setStatus(status);
                }
            }
            catch (FileNotFoundException e) {
                status = PlaylistStatus.NOT_FOUND;
                setStatus(status);
            }
            catch (IOException e) {
                e.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
                setStatus(status);
            }
        }

        return playlist;
    }

    /**
     * Reads the persisted status rather than an instance field, so it works without a running
     * service. It returns UNKNOWN when the key was never written. Stored values are enum names
     * written by saveStatus.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * The action, broadcast and preference names start with this prefix; the EXTRA_ names do not.
     */
    public static String getNamePrefix() {
        return "com.brirenex.lguyesleofln.Audioplayer_1596630244_e8008c70e3.PlaylistManager."; //$NON-NLS-1$
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty name, or an IOException all end in ERROR_SAVING with an
     * error broadcast. Only a completed save sets SAVED and sends the saved broadcast.
     */
    private void savePlaylist(Playlist playlist2Save, final String fileName) {

        boolean saved = false;

        if (playlist2Save != null && fileName != null && !"".equals(fileName)) { //$NON-NLS-1$
            status = PlaylistStatus.SAVING;
            setStatus(status);
            // The loader is replaced with one wrapping the playlist, so onDestroy and cancel act
            // on the save in progress.
            loader = new Playlist.PlaylistLoader(playlist2Save);
            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    status = PlaylistStatus.SAVED;
                    setStatus(status);
                    saved = true;
                    broadcastPlaylistSaved(fileName);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!saved) {
            status = PlaylistStatus.ERROR_SAVING;
            setStatus(status);
            broadcastError(fileName, null);
        }
    }

    /**
     * Keeps the field and the stored value in step. Every status change in this class goes through
     * here.
     */
    private void setStatus(PlaylistStatus status2Save) {
        status = status2Save;
        saveStatus(PREFS_STATUS, status2Save);
    }

    /**
     * Carries only the file name that was saved.
     */
    private void broadcastPlaylistSaved(final String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * commit writes synchronously, so a later getStatus from any component sees the new value.
     */
    private void saveStatus(final String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * The current status name tells receivers which failure or cancellation happened. The file
     * name and id are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * The static checks below compare the persisted status against the in-progress states.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before any intent is handled; every broadcast method depends on it.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * A running load is cancelled unless a save is in progress. A pending or running expander is
     * always cancelled.
     */
    @Override
    public void onDestroy() {
        // A running load is stopped, unless a save is in progress
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                // LOADING is recorded before the file name is checked, so an empty name moves
                // LOADING to ERROR_LOADING.
                status = PlaylistStatus.LOADING;
                setStatus(status);

                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, a stored playlist older than one day is treated as stale.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                Playlist loadedPlaylist = null;
                if (fileName != null && !"".equals(fileName)) { //$NON-NLS-1$
                    loadedPlaylist = loadPlaylist(fileName, maxAgeMillisecs);
                    // Any of the three cancel signals turns the outcome into CANCELLED_LOADING. A
                    // playlist loaded before the cancel was seen is neither made current nor
                    // broadcast.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        status = PlaylistStatus.CANCELLED_LOADING;
                        setStatus(status);
                        broadcastError(fileName, null);
                        return;
                    }
                } else {
                    status = PlaylistStatus.ERROR_LOADING;
                    setStatus(status);
                    broadcastError(fileName, null);
                    return;
                }
                // On success, currentPlaylist is set before the loaded broadcast, so receivers
                // reading getCurrentPlaylist get the new one.
                if (loadedPlaylist != null) {
                    if (loadedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                        currentPlaylist = loadedPlaylist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);

                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // The not-loaded broadcast carries the status set by loadPlaylist, such as
                    // STALE, NOT_FOUND or ERROR_LOADING.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);

                    broadcaster.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                status = PlaylistStatus.EXPANDING;
                setStatus(status);

                Playlist expandedPlaylist = null;
                // Expansion starts from the current playlist. With none, the request ends in
                // ERROR_EXPANDING with no id.
                Playlist playlist = currentPlaylist;
                boolean save = false;

                if (playlist != null) {
                    final String playlistId = playlist.id;
                    // The resource ids default to 0 when the extras are missing.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);

                    // Saving needs the flag and a non-empty name. A null name passes this test,
                    // but savePlaylist then reports ERROR_SAVING.
                    save = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false); //$NON-NLS-1$

                    // A cancel received before this point stops the expansion before any resources
                    // are read.
                    if (cancelled) {
                        status = PlaylistStatus.CANCELLED_EXPANDING;
                        setStatus(status);
                        broadcastError(null, playlist.id);
                        return;
                    } else {

                        if (playlist != null) {
                            final Resources res = getResources();

                            if (res != null) {

                                // The expander keeps the source playlist's id and title, and
                                // copies its creator, artwork, description and settings, so these
                                // carry over into the expanded playlist.
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                                if (expander != null) {

                                    // The four arrays go to expand in the order files, titles,
                                    // descriptions, track types.
                                    final String[] filesArray = res.getStringArray(filesResId);
                                    final String[] titlesArray = res.getStringArray(titlesResId);
                                    final String[] descriptionsArray = res.getStringArray(descriptionsResId);
                                    final String[] trackTypesArray = res.getStringArray(trackTypesResId);

                                    expander.creator = playlist.creator;
                                    expander.artwork = playlist.artwork;
                                    expander.description = playlist.description;
                                    expander.settings = playlist.settings;

                                    expandedPlaylist = expander.expand(filesArray, titlesArray, descriptionsArray, trackTypesArray).toPlaylist();
                                }
                            }
                        }
                    }

                    // A cancel that arrived during expansion discards the result.
                    if (expander != null && expander.isCancelled()) {
                        status = PlaylistStatus.CANCELLED_EXPANDING;
                        setStatus(status);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        // EXPANDED is recorded before AudioService and receivers are told.
                        status = PlaylistStatus.EXPANDED;
                        setStatus(status);

                        // AudioService receives the expanded playlist, and is called before
                        // currentPlaylist becomes it.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }

                        // Save after expanding if requested
                        if (save) {
                            // The save uses the same file name that came with the expand request.
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        status = PlaylistStatus.ERROR_EXPANDING;
                        setStatus(status);
                        broadcastError(null, playlistId);
                    }
                } else {
                    status = PlaylistStatus.ERROR_EXPANDING;
                    setStatus(status);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist when its inputs are valid.
                status = PlaylistStatus.SAVING;
                setStatus(status);
                Playlist playlist = currentPlaylist;
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Ignore, cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handled here on the main thread, because onHandleIntent would only reach this intent
            // after the current job finished. Marking the loader and expander lets the running job
            // notice at its next check. stopSelf leads to onDestroy, which repeats these cancels.
            if (ACTION_CANCEL.equals(action)) {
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

        // The intent is still queued for the worker; a cancel intent reaches onHandleIntent and
        // does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }

}
