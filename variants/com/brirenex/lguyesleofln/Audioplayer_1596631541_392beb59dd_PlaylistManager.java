/*
 * Runs playlist load, expand and save requests one at a time on a background worker and reports
 * each outcome through app-local broadcasts. onHandleIntent dispatches on the action: LOAD reads a
 * file through a loader and checks its age, EXPAND builds a new playlist from the current one plus
 * four string-array resources, and SAVE writes the current playlist to a file. Every state change
 * goes through setStatus, which also stores it in private shared preferences so that static
 * helpers such as getStatus and isExpanding can read it from other components. The last loaded or
 * expanded playlist is kept in a static field that outlives each service instance. CANCEL is acted
 * on in onStartCommand on the main thread, where it flags the running loader and expander.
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

public class Audioplayer_1596631541_392beb59dd_PlaylistManager extends IntentService {
    /**
     * Actions and broadcasts share this prefix, while extras use EXTRA_PREFIX; senders and
     * receivers must match the full concatenated strings.
     */
    private static final String PACKAGE_PREFIX = "com.example.lguyesleofln.Audioplayer_1596631541_392beb59dd.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.example.lguyesleofln.PlaylistManager.";
    static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
    public static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = PACKAGE_PREFIX
            + "action.EXPAND";
    public static final String ACTION_CANCEL = PACKAGE_PREFIX
            + "action.CANCEL";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX
            + "extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
            + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
            + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
            + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
            + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
            + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
            + "extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
            + "extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    public static final String BROADCAST_ERROR = PACKAGE_PREFIX
            + "broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX
            + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX
            + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX
            + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX
            + "broadcast.PLAYLIST_EXPANDED";
    private static final String SHARED_PREFERENCES_NAME = "com.example.lguyesleofln.Audioplayer_1596631541_392beb59dd.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    /**
     * loadPlaylist treats any maxAge of zero or less as "accept any age"; createLoadIntent passes
     * this value.
     */
    public static final long IGNORE_AGE = 0L;
    /**
     * 24 × 3,600,000 ms = 86,400,000 ms, one day; used when a LOAD intent carries no max-age
     * extra.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 3600000L;
    /**
     * These fields are volatile because the worker thread writes them in onHandleIntent while
     * onStartCommand and onDestroy read them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only in onStartCommand and never reset in this instance, so after one cancel every later
     * expansion in the same instance reports CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it survives the service being destroyed; the loaded and expanded broadcasts, and
     * setCurrentPlaylist, write it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;
    private LocalBroadcastManager broadcastManager;

    public static String getPackagePrefix() {
        return PACKAGE_PREFIX;
    }

    public Audioplayer_1596631541_392beb59dd_PlaylistManager() {
        super("Audioplayer_1596631541_392beb59dd_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel an unfinished load unless a save is in progress.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())
        ) {
            // savePlaylist also stores its loader in this field, and the SAVING check keeps a
            // running save from being cancelled here.
            loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        // The expander is cancelled whatever the status is.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored, with no status change and no broadcast.
        if (intent == null)
            return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the filename is checked, so isLoadingOrExpanding reports
            // true for the whole read.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent
                    .getStringExtra(EXTRA_FILENAME);
            final long maxAgeMillisecs = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            if (filename != null && !"".equals(filename)) {
                final Playlist loadedPlaylist = loadPlaylist(filename,
                        maxAgeMillisecs);
                // Cancellation is checked only after the load returns; any of the three signals
                // overrides the result, and the error broadcast carries the filename.
                if (cancelled || loader != null && loader.isCancelled()
                        || expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A null result covers the stale, not-found and failed cases; the not-loaded
                // broadcast carries the status that loadPlaylist set, for example STALE, so
                // receivers can tell these cases apart.
                if (loadedPlaylist != null) {
                    broadcastPlaylistLoaded(loadedPlaylist, filename);
                } else {
                    broadcastPlaylistNotLoaded(filename);
                }
            } else {
                // Reached for a null or empty filename; the load is not attempted.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // EXPAND needs a current playlist from an earlier load, expand or setCurrentPlaylist;
            // without one, the error broadcast has neither a filename nor an id.
            final Playlist template = getCurrentPlaylist();
            if (template == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // The id is kept in a local so that later error broadcasts can still name the
            // template.
            final String templateId = template.id;
            // Each id names a string-array resource; the four arrays are passed to expand in this
            // order: files, titles, descriptions, track types.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,
                    0);
            final int descriptionsResId = intent.getIntExtra(
                    EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(
                    EXTRA_TRACK_TYPES_RES_ID, 0);
            final String outputFile = intent
                    .getStringExtra(EXTRA_FILENAME);
            // A null outputFile passes this check, and when the save flag is true savePlaylist
            // then rejects it with ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(outputFile)
                    && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);
            final Playlist newPlaylist;
            // The cancel flag is checked before any resources are read.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, template.id);
                newPlaylist = null;
                return;
            } else {
                final Resources res = getResources();
                if (res == null) {
                    newPlaylist = null;
                } else {
                    // The expander is stored in the field before it runs, so onStartCommand and
                    // onDestroy can cancel it during expand.
                    expander = new Playlist.PlaylistExpander(template.id,
                            template.name);
                    if (expander != null) {
                        final String[] files = res.getStringArray(filesResId);
                        final String[] titles = res.getStringArray(titlesResId);
                        final String[] descriptions = res.getStringArray(descriptionsResId);
                        final String[] trackTypes = res.getStringArray(trackTypesResId);
                        final Playlist.PlaylistExpander currentExpander = expander;
                        // The template's author, version, description and options are copied onto
                        // the expander so the new playlist keeps them.
                        currentExpander.author = template.author;
                        currentExpander.version = template.version;
                        currentExpander.description = template.description;
                        currentExpander.options = template.options;
                        newPlaylist = currentExpander.expand(files, titles,
                                descriptions, trackTypes).build();
                    } else {
                        newPlaylist = null;
                    }
                }
            }
            // A cancel that lands during expand overrides a built playlist, which is then neither
            // broadcast nor saved.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, templateId);
                return;
            }
            if (newPlaylist != null) {
                // Order matters: status, then AudioService, then the broadcast, which makes the
                // new playlist current; an optional save follows and leaves the stored status at
                // SAVED or ERROR_SAVING instead of EXPANDED.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(newPlaylist);
                broadcastPlaylistExpanded(newPlaylist);
                if (saveAfterExpanding) {
                    savePlaylist(newPlaylist, outputFile);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, templateId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // savePlaylist sets ERROR_SAVING when there is no current playlist or no filename.
            savePlaylist(getCurrentPlaylist(),
                    intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand.
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel reaches a request
        // that is still being handled; the cancel intent is queued afterwards and does nothing in
        // onHandleIntent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service runs onDestroy, which repeats the cancel checks.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null unless the file loads and is fresh enough. After a cancel the status stays
     * LOADING; after a failure it is ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The start time is taken before the read, so the age is measured from the moment
                // the request began.
                final long startTime = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // Example: startTime 1,000,000 and lastModified 900,000 give an age of 100,000 ms,
                // within the one-day default, so the result is FRESH; a negative age counts as
                // stale unless maxAge <= 0.
                final long age = startTime - loader.lastModified;
                if (maxAge <= 0 || age >= 0 && age <= maxAge) {
                    // Only the fresh path builds the playlist and notifies AudioService; the stale
                    // path returns null.
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (final FileNotFoundException e) {
                // A missing file gives NOT_FOUND and returns null without printing a stack trace.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The loader field is replaced with one that wraps the playlist, which is why onDestroy
        // checks for SAVING before cancelling the loader.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            // On success the status becomes SAVED and the saved broadcast follows; an IOException
            // gives ERROR_SAVING and an error broadcast.
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (final IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is updated first and then persisted; commit writes synchronously on the calling
     * thread.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void saveStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences sp = getSharedPreferences(
                SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (sp == null) {
            return;
        }
        final SharedPreferences.Editor editor = sp.edit();
        if (editor != null) {
            // The enum name is stored and getStatus turns it back with valueOf, so renaming a
            // constant makes older stored values throw IllegalArgumentException.
            editor.putString(key, value.name());
            editor.commit();
        }
    }

    private void broadcastPlaylistLoaded(final Playlist playlist,
            final String filename) {
        if (playlist == null) {
            return;
        }
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current playlist is set before sending, so receivers that call getCurrentPlaylist
        // see the new one.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why nothing was loaded.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist == null) {
            return;
        }
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is always included; the filename and playlist id are added only when they are
        // non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Reads the stored value rather than the instance field, so it works without a running service
     * and returns UNKNOWN when nothing has been written.
     */
    static PlaylistStatus getStatus(final ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sp = cw.getSharedPreferences(
                SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (sp != null && sp.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(sp.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static Intent createLoadIntent(final Context context,
            final String filename) {
        final Intent loadIntent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1596631541_392beb59dd_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // IGNORE_AGE makes the load accept the file however old it is.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, IGNORE_AGE);
        return loadIntent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isExpanding(final ContextWrapper cw) {
        return getStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus status = getStatus(cw);
        // True while a LOAD or EXPAND request is in progress, as recorded in preferences.
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus status = getStatus(cw);
        // SAVING is stored both by ACTION_SAVE and by a save after expanding.
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }
}
