/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome through local broadcasts. Every step records a
 * PlaylistStatus both in the volatile status field and in private shared preferences, so other
 * components can poll it through readStatus and the isLoading, isExpanding and isSaving checks. A
 * loaded or expanded playlist becomes the static current playlist, and later expand or save
 * intents work on it, so a load or expand must succeed before either of those. Cancel intents are
 * handled in onStartCommand on the main thread, which flags the shared loader and expander while
 * the worker is still running.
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

public class Audioplayer_1596632331_cefe7dfa1c_PlaylistManager extends IntentService {

    /**
     * Extra key for the playlist file name. Load reads from this file, expand and save write to
     * it, and the broadcasts send it back.
     */
    public static final String PLAYLIST_LOAD_FILENAME_EXTRA =
            "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME";

    /**
     * Extra for the maximum playlist age in milliseconds. When the extra is absent the one-day
     * default applies, and a value of zero or less turns the age check off.
     */
    public static final String PLAYLIST_LOAD_MAX_AGE_EXTRA =
            "com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms. This fits in an int before it is widened to long.
     */
    private static final long PLAYLIST_LOAD_MAX_AGE_MILLISECS_DEFAULT =
            1000 * 60 * 60 * 24; // 1 day

    /**
     * This extra and the next three hold ids of string-array resources that expand reads to build
     * the tracks. A missing extra arrives as 0.
     */
    public static final String PLAYLIST_EXPAND_FILES_RES_ID_EXTRA =
            "com.brirenex.lguyesleofln.PlaylistManager.extra.FILES_RES_ID";

    public static final String PLAYLIST_EXPAND_TITLES_RES_ID_EXTRA =
            "com.brirenex.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID";

    public static final String PLAYLIST_EXPAND_DESCRIPTIONS_RES_ID_EXTRA =
            "com.brirenex.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String PLAYLIST_EXPAND_TRACK_TYPES_RES_ID_EXTRA =
            "com.brirenex.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String PLAYLIST_ID_EXTRA =
            "com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Boolean extra that asks expand to write its result to the file named by the filename extra,
     * after the expanded-playlist broadcast.
     */
    public static final String PLAYLIST_EXPAND_SAVE_AFTER_EXTRA =
            "com.brirenex.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Error and not-loaded broadcasts put the status name here, read from the status field at the
     * moment they are sent.
     */
    public static final String PLAYLIST_STATUS_EXTRA =
            "com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS";

    public static final String PLAYLIST_STATUS_PREFS_KEY =
            "STATUS";

    /**
     * The status is stored under the STATUS key in a private preferences file with this name, so
     * it outlives each service instance.
     */
    private static final String PLAYLIST_STATUS_PREFS_NAME =
            "com.brirenex.lguyesleofln.Audioplayer_1596632331_cefe7dfa1c.PlaylistManager";

    /**
     * The action strings are built from getActionPrefix during class initialization. The first
     * four start work in this service, and the rest are broadcast back.
     */
    public static final String ACTION_LOAD =
            getActionPrefix() + "action.LOAD";

    public static final String ACTION_EXPAND =
            getActionPrefix() + "action.EXPAND";

    public static final String ACTION_SAVE =
            getActionPrefix() + "action.SAVE";

    public static final String ACTION_CANCEL =
            getActionPrefix() + "action.CANCEL";

    public static final String PLAYLIST_LOADED_ACTION =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";

    public static final String PLAYLIST_EXPANDED_ACTION =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    public static final String PLAYLIST_SAVED_ACTION =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    public static final String PLAYLIST_NOT_LOADED_ACTION =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    public static final String PLAYLIST_ERROR_ACTION =
            getActionPrefix() + "broadcast.ERROR";

    /**
     * This field is static, so the current playlist outlives each service instance. Only
     * setCurrentPlaylist, called from the two broadcast helpers, replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * These fields are volatile because onStartCommand and onDestroy change them on the main
     * thread while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel intent and never cleared. A cancel therefore also affects any later load or
     * expand handled by the same instance.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
    /**
     * Holds the last value written by setStatus. Change it only through that method, so it stays
     * in step with the copy in preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1596632331_cefe7dfa1c_PlaylistManager() {

        // IntentService uses this name for its worker thread.
        super("Audioplayer_1596632331_cefe7dfa1c_PlaylistManager");
    }

    // Set up the local broadcaster
    public void onCreate() {

        super.onCreate();

        // This must be set before any broadcast helper runs. onCreate always runs before the first
        // onHandleIntent call.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    // Abort any unfinished loading or expansion
    @Override

    public void onDestroy() {

        // While the status is SAVING the loader is writing, so it is not marked ABORTED. A loader
        // that is still reading is marked ABORTED.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isStarted() || loader.isRunning())) {

            loader.state = Playlist.PlaylistLoader.LoadState.ABORTED;  // Abort
        }

        if (expander != null && (expander.isStarted() || expander.isRunning())) {

            expander.cancel();  // Abort
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String v_action = intent.getAction();

            if (ACTION_LOAD.equals(v_action)) {

                // LOADING is recorded before the filename is checked, so even a bad request
                // updates the stored status.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(PLAYLIST_LOAD_FILENAME_EXTRA);

                final long maxAgeMillisecs =
                        intent.getLongExtra(PLAYLIST_LOAD_MAX_AGE_EXTRA, PLAYLIST_LOAD_MAX_AGE_MILLISECS_DEFAULT);

                // A missing or empty name ends as ERROR_LOADING. If the name was null, the error
                // broadcast carries no filename extra.
                if (filename == null || "".equals(filename)) {

                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // The cancel checks run after loadPlaylist returns. A cancel that arrived during
                // loading turns the result into CANCELLED_LOADING even if a playlist was read. The
                // expander checked here can be one left over from an earlier expand on this
                // instance.
                if (cancelled || (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {

                    setStatus(PlaylistStatus.CANCELLED_LOADING);

                    broadcastError(filename, null);
                }

                else if (playlist != null) {

                    // This also makes the loaded playlist current before the broadcast is sent.
                    broadcastPlaylistLoaded(playlist, filename);
                }

                else {

                    // Reached for stale, not-found and failed loads. The status that loadPlaylist
                    // set goes into the broadcast.
                    broadcastPlaylistNotLoaded(filename);
                }
            }

            else if (ACTION_EXPAND.equals(v_action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from the current playlist, which an earlier load or expand must
                // have set.
                Playlist preexpandedPlaylist = Audioplayer_1596632331_cefe7dfa1c_PlaylistManager.getCurrentPlaylist();

                String playlistId = null;

                if (preexpandedPlaylist != null) {

                    playlistId = preexpandedPlaylist.id;
                }

                // Report an error if there is no current playlist

                else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                    return;
                }

                int filesResId = intent.getIntExtra(PLAYLIST_EXPAND_FILES_RES_ID_EXTRA, 0);
                int titlesResId = intent.getIntExtra(PLAYLIST_EXPAND_TITLES_RES_ID_EXTRA, 0);
                int descriptionsResId = intent.getIntExtra(PLAYLIST_EXPAND_DESCRIPTIONS_RES_ID_EXTRA, 0);
                int trackTypesResId = intent.getIntExtra(PLAYLIST_EXPAND_TRACK_TYPES_RES_ID_EXTRA, 0);
                // The save target reuses the load filename extra.
                String saveAsFilename = intent.getStringExtra(PLAYLIST_LOAD_FILENAME_EXTRA);

                boolean saveAfterExpanding = false;

                // A null filename passes this check. savePlaylist then rejects it and ends with
                // ERROR_SAVING.
                if (!"".equals(saveAsFilename)) {

                    if (intent.getBooleanExtra(PLAYLIST_EXPAND_SAVE_AFTER_EXTRA, false)) {

                        saveAfterExpanding = true;
                    }
                }

                final Playlist playlist;

                // A cancel seen before expansion starts ends the intent here, and the error
                // broadcast carries the source playlist id.
                if (cancelled) {

                    playlist = null;

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, preexpandedPlaylist.id);
                    return;
                }

                else if (preexpandedPlaylist != null) {

                    Resources resources = getResources();
                    String[] files = null, titles = null, descriptions = null, codes = null;

                    if (resources != null) {

                        // The expander receives the id and title in its constructor. The other
                        // descriptive fields are copied below, before the tracks are added.
                        expander = new Playlist.PlaylistExpander(preexpandedPlaylist.id, preexpandedPlaylist.title);

                        // Get resource arrays

                        if (expander != null) {

                            // Each id must name a string-array resource. getStringArray throws
                            // Resources.NotFoundException for 0 or an unknown id, and this method
                            // does not catch it.
                            files = resources.getStringArray(filesResId);
                            titles = resources.getStringArray(titlesResId);
                            descriptions = resources.getStringArray(descriptionsResId);
                            codes = resources.getStringArray(trackTypesResId);

                            // Copy all properties from the source playlist to the target playlist.

                            expander.description = preexpandedPlaylist.description;

                            expander.category = preexpandedPlaylist.category;

                            expander.creator = preexpandedPlaylist.creator;

                            expander.artwork = preexpandedPlaylist.artwork;

                            // The four arrays are passed to addTracks in matching order, and build
                            // returns the expanded playlist.
                            playlist = expander.addTracks(files, titles, descriptions, codes).build();
                        }

                        else {

                            playlist = null;
                        }
                    }

                    else {

                        playlist = null;
                    }
                }

                else {

                    playlist = null;
                }

                // A cancel sent through onStartCommand while the playlist was being built is
                // detected here through the expander.
                if (expander != null && expander.isCancelled()) {

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlistId);
                }

                else if (playlist != null) {

                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService gets the expanded playlist. The broadcast
                    // then makes the expanded playlist current, and the save runs only after that,
                    // replacing EXPANDED with SAVING and then SAVED or ERROR_SAVING.
                    AudioService.onPlaylistExpanded(playlist);

                    broadcastPlaylistExpanded(preexpandedPlaylist, playlist);
                    if (saveAfterExpanding) {

                        savePlaylist(playlist, saveAsFilename);
                    }
                }

                else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, playlistId);
                }
            }

            else if (ACTION_SAVE.equals(v_action)) {

                setStatus(PlaylistStatus.SAVING);

                // Saves the current playlist. A null current playlist or a missing filename ends
                // as ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(PLAYLIST_LOAD_FILENAME_EXTRA));
            }

            else if (ACTION_CANCEL.equals(v_action)) {

                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override

    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            final String v_action = intent.getAction();

            // Cancel is handled here on the main thread. onHandleIntent processes intents one by
            // one, so a queued cancel would otherwise wait behind the very work it is meant to
            // stop.
            if (ACTION_CANCEL.equals(v_action)) {

                cancelled = true;

                if (loader != null) {

                    loader.state = Playlist.PlaylistLoader.LoadState.ABORTED;  // Abort
                }

                if (expander != null) {

                    expander.cancel();  // Abort
                }

                stopSelf();  // This should call onDestroy()
            }
        }

        // The cancel intent is still queued for onHandleIntent, where its branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null when the playlist is stale, cancelled, failed or unreadable. If open reports
     * cancelled, the status stays LOADING; if it reports failed, it is ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist playlist = null;
        PlaylistStatus errorStatus;

        // Kept in the field so that onStartCommand and onDestroy can reach the loader while open
        // and read are running.
        loader = new Playlist.PlaylistLoader();

        if (loader == null) {

            return null;
        }

        try {

            // The time is taken before open, so the age is measured from the moment loading began.
            final long now = System.currentTimeMillis();

            loader.open(this, filename);

            if (!loader.isCancelled() && !loader.hasFailed()) {

                // INFO: Treat times far in the future as stale.

                final long ageMilliseconds = now - loader.timestamp;

                // With the one-day default, a timestamp 25 hours old gives 90,000,000 > 86,400,000
                // and counts as stale. A timestamp 1,000 ms ahead of now gives -1,000 and is also
                // stale.
                if (maxAgeMillisecs > 0 && (ageMilliseconds < 0 || ageMilliseconds > maxAgeMillisecs)) {

                    setStatus(PlaylistStatus.STALE);

                    return playlist;
                }

                // The playlist is read only after the age check passes. FRESH is recorded and
                // AudioService is notified before the caller sends any broadcast.
                playlist = loader.read(this);

                setStatus(PlaylistStatus.FRESH);

                // Considered fresh, usable

                AudioService.onPlaylistLoaded(playlist);
            }
            else if (loader.hasFailed()) {

                setStatus(PlaylistStatus.ERROR_LOADING);
            }

            // If open reported cancelled, this returns null without changing the status.
            return playlist;
        }

        catch (FileNotFoundException e) { errorStatus = PlaylistStatus.NOT_FOUND; }

        catch (IOException e) { e.printStackTrace(); errorStatus = PlaylistStatus.ERROR_LOADING; }

        // Reached only from the two catch blocks. FileNotFoundException is caught first because it
        // is a subclass of IOException, so a missing file becomes NOT_FOUND and any other I/O
        // error becomes ERROR_LOADING.
        setStatus(errorStatus);

        return playlist;
    }

    /**
     * Returns the status stored by any instance, or UNKNOWN if none has been stored. valueOf
     * throws IllegalArgumentException if the stored string matches no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        final SharedPreferences sharedPreferences =
                contextWrapper.getSharedPreferences(PLAYLIST_STATUS_PREFS_NAME, MODE_PRIVATE);

        return sharedPreferences != null && sharedPreferences.contains(PLAYLIST_STATUS_PREFS_KEY) ?
                PlaylistStatus.valueOf(sharedPreferences.getString(PLAYLIST_STATUS_PREFS_KEY,
                        PlaylistStatus.UNKNOWN.name())) :
                PlaylistStatus.UNKNOWN;
    }

    /**
     * A static method, so the static action constants can call it during class initialization.
     */
    public static String getActionPrefix() {

        return "com.brirenex.lguyesleofln.Audioplayer_1596632331_cefe7dfa1c.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {

        Audioplayer_1596632331_cefe7dfa1c_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static Playlist getCurrentPlaylist() {

        return currentPlaylist;
    }

    /**
     * These checks read the stored status, so they work from any ContextWrapper without a running
     * service. EXPANDING counts as both loading and saving.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {

        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {

        PlaylistStatus s = readStatus(contextWrapper);

        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {

        PlaylistStatus s = readStatus(contextWrapper);

        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String filename) {

        Intent intent = new Intent(ACTION_LOAD,
                null, context, Audioplayer_1596632331_cefe7dfa1c_PlaylistManager.class);

        intent.putExtra(PLAYLIST_LOAD_FILENAME_EXTRA, filename);

        // INFO: A value of zero disables the age check

        intent.putExtra(PLAYLIST_LOAD_MAX_AGE_EXTRA, 0L);

        return intent;
    }

    /**
     * Writes through a new loader that wraps the playlist. The loader is kept in the field so
     * onDestroy, seeing SAVING, leaves it alone. A null playlist, a null or empty filename, or an
     * IOException all end as ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null) {

                return;
            }

            try {

                loader.write(this, filename);

                setStatus(PlaylistStatus.SAVED);

                broadcastPlaylistSaved(filename);

                return;
            }

            catch (IOException e) {e.printStackTrace(); }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {

        this.status = status;

        // Every status change goes through here, so the field and the preferences copy always
        // agree.
        storeStatus(PLAYLIST_STATUS_PREFS_KEY, status);
    }

    private void broadcastPlaylistSaved(String filename) {

        Intent intent = new Intent();

        intent.setAction(PLAYLIST_SAVED_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PLAYLIST_LOAD_FILENAME_EXTRA, filename);

        broadcaster.sendBroadcast(intent);
    }

    private void storeStatus(String key, PlaylistStatus status) {

        SharedPreferences sharedPreferences =
                getSharedPreferences(PLAYLIST_STATUS_PREFS_NAME, MODE_PRIVATE);

        if (sharedPreferences != null) {

            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {

                editor.putString(key, status.name());

                // commit returns only after the value is stored, so a receiver that reads the
                // status right after the broadcast sees the new value.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {

        Intent intent = new Intent();

        intent.setAction(PLAYLIST_ERROR_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name is taken from the field, so callers set the status before broadcasting.
        intent.putExtra(PLAYLIST_STATUS_EXTRA, status.name());

        if (filename != null) {

            intent.putExtra(PLAYLIST_LOAD_FILENAME_EXTRA, filename);
        }

        if (playlistId != null) {

            intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {

        Intent intent = new Intent();

        intent.setAction(PLAYLIST_LOADED_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current playlist is replaced before sending, so receivers can read it through
        // getCurrentPlaylist.
        setCurrentPlaylist(playlist);
        intent.putExtra(PLAYLIST_LOAD_FILENAME_EXTRA, filename);

        if (playlist != null) {

            intent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
        }

        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist originalPlaylist, Playlist expandedPlaylist) {

        Intent intent = new Intent();

        intent.setAction(PLAYLIST_EXPANDED_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // In the same way, the expanded playlist becomes current before any receiver runs.
        setCurrentPlaylist(expandedPlaylist);

        if (expandedPlaylist != null) {

            intent.putExtra(PLAYLIST_ID_EXTRA, expandedPlaylist.id);
        }

        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {

        Intent intent = new Intent();

        intent.setAction(PLAYLIST_NOT_LOADED_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell stale, not-found and failed loads apart by this status.
        intent.putExtra(PLAYLIST_STATUS_EXTRA, status.name());
        intent.putExtra(PLAYLIST_LOAD_FILENAME_EXTRA, filename);

        broadcaster.sendBroadcast(intent);
    }
}
