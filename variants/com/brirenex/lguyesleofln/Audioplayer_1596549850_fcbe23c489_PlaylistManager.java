/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * with the intent's action choosing the branch. Each step records a PlaylistStatus in two places:
 * the status field and private SharedPreferences. Other components can poll the stored status
 * through getStatus, isLoading and the related helpers. Each outcome is announced as a
 * LocalBroadcastManager intent that carries the file name, the playlist id or the status.
 * Successful loads and expansions also notify AudioService and replace the static current playlist
 * before broadcasting. A CANCEL intent is caught in onStartCommand on the main thread, where it
 * flags the running loader or expander and stops the service.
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

public class Audioplayer_1596549850_fcbe23c489_PlaylistManager
        extends IntentService {

    /**
     * Actions are compared with equals against the incoming intent's action in onStartCommand and
     * onHandleIntent, so senders must use these exact strings.
     */
    private static final String ACTION_EXPAND =
            getPrefix() + "action.EXPAND";
    private static final String ACTION_LOAD =
            getPrefix() + "action.LOAD";

    private static final String BROADCAST_PLAYLIST_EXPANDED =
            getPrefix() + "broadcast.PLAYLIST_EXPANDED";

    /**
     * Key under which setStatus stores the status name in the preferences file.
     */
    private static final String STATUS = "STATUS";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; used only when a LOAD intent carries no
     * max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
    /**
     * Set in onCreate; every broadcast method uses it, so none of them may run before onCreate.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives a single service instance and is shared with callers of
     * getCurrentPlaylist; broadcastPlaylistLoaded and broadcastPlaylistExpanded replace it just
     * before sending.
     */
    private static Playlist currentPlaylist = null;
    /**
     * In-memory copy of the last status set, written alongside the persisted one.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The loader and expander are created on the worker thread and read on the main thread by
     * onStartCommand and onDestroy to cancel them, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent; nothing in this class clears it, so it holds for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it can build the static action constants during class initialisation.
     */
    public static String getPrefix() {
        return "com.example.lguyesleofln.Audioplayer_1596549850_fcbe23c489" + ".PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other code supply the playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(Playlist list) {
        currentPlaylist = list;
    }

    // Creates the intent that loads the playlist from the given file.

    static Intent createLoadIntent(Context context, String playlistFile) {

        // setClass makes the intent explicit, so the action only selects the branch in
        // onHandleIntent.
        Intent loadIntent = new Intent(
                ACTION_LOAD).setClass(
                context, Audioplayer_1596549850_fcbe23c489_PlaylistManager.class);

        loadIntent.putExtra(
                FILENAME,
                playlistFile);
        // A max age of 0 turns off the age check in loadPlaylist, which runs only for positive
        // values, so a load started this way is never reported STALE.
        loadIntent.putExtra(
                MAX_AGE_MILLISECS,
                0L);

        return loadIntent;
    }

    /**
     * Returns the playlist only when it loaded and passed the age check; otherwise null with
     * status STALE, NOT_FOUND or ERROR_LOADING, also when the loader reports an error without
     * throwing. If it reports a cancel, status is left as the caller set it.
     */
    private Playlist loadPlaylist(String playlistFile,
                                  long maxAgeMillisecs) {

        // Stays null on every path except a fresh, successful load.
        Playlist playlist = null;

        // Each load replaces the shared loader field, so onStartCommand and onDestroy cancel this
        // loader and not an older one.
        loader = new Playlist.PlaylistLoader();

        if (loader == null) {
            return null;
        }

        try {
            // Taken before loading, so the age is measured from when the request began, not from
            // when loading finished.
            long start = System.currentTimeMillis();

            loader.load(this, playlistFile);

            // A cancelled loader matches neither branch and leaves the status untouched;
            // onHandleIntent then reports the cancel.
            if (!loader.isCancelled() && !loader.hasError()) {
                // Example: with start at 100,000,000 and a timestamp of 10,000,000, the age is
                // 90,000,000 ms, which is above the default 86,400,000, so the result is STALE and
                // null.
                long ageMillisecs = start - loader.timestamp;

                // A negative age means the stored timestamp is later than the request; it is also
                // treated as stale.
                if ((maxAgeMillisecs > 0) && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                }
                else {
                    // AudioService hears of the playlist here, before onHandleIntent broadcasts
                    // it, even if a cancel is detected afterwards.
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
            else if (loader.hasError()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch (FileNotFoundException fnf) {
            // FileNotFoundException is a subclass of IOException, so this catch must stay first
            // for a missing file to be reported as NOT_FOUND.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    private static final String ACTION_CANCEL =
            getPrefix() + "action.CANCEL";
    static final String FILENAME =
            "com.example.lguyesleofln.PlaylistManager.extra.FILENAME";
    private static final String MAX_AGE_MILLISECS =
            "com.example.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String ACTION_SAVE =
            getPrefix() + "action.SAVE";
    private static final String FILES_RES_ID =
            "com.example.lguyesleofln.PlaylistManager.extra.FILES_RES_ID";
    private static final String TITLES_RES_ID =
            "com.example.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID =
            "com.example.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID =
            "com.example.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String SAVE_AFTER_EXPANDING =
            "com.example.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String PLAYLIST_ID =
            "com.example.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS =
            "com.example.lguyesleofln.PlaylistManager.extra.STATUS";
    private static final String BROADCAST_PLAYLIST_LOADED =
            getPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_ERROR =
            getPrefix() + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_SAVED =
            getPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    public Audioplayer_1596549850_fcbe23c489_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1596549850_fcbe23c489_PlaylistManager");
    }

    /**
     * Static and reading only shared preferences, so any component with a context can poll the
     * status written by setStatus without binding to the service.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences =
                contextWrapper.getSharedPreferences(
                        "com.example.lguyesleofln.Audioplayer_1596549850_fcbe23c489.PlaylistManager",
                        Context.MODE_PRIVATE);

        // Returns UNKNOWN when nothing has been stored yet; valueOf accepts only the names of
        // PlaylistStatus constants.
        if ((sharedPreferences != null) &&
                (sharedPreferences.contains(
                        STATUS))) {

            status =
                    PlaylistStatus.valueOf(
                            sharedPreferences.getString(
                                    STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading too, so callers waiting on a load also wait on an expansion.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);

        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);

        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained once per instance; it delivers only to receivers registered in this process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {

        // Runs on the main thread as each intent arrives, before the intent is queued. That is how
        // a cancel reaches a load or expansion the worker thread is still running.
        if ((intent != null) &&
                (ACTION_CANCEL.equals(intent.getAction()))) {

            cancelled = true;

            if (loader != null) {
                // The loader's state is set directly; loadPlaylist and onHandleIntent read it back
                // through isCancelled.
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // Ends the service; onDestroy then cancels the loader or expander if either is still
            // running or pending.
            stopSelf();
        }

        // The cancel intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // If the loader is cancelled, LOADING stays stored until the cancel check below
                // replaces it with CANCELLED_LOADING.
                setStatus(PlaylistStatus.LOADING);

                String playlistFile =
                        intent.getStringExtra(
                                FILENAME);

                long maxAgeMillisecs =
                        intent.getLongExtra(
                                MAX_AGE_MILLISECS,
                                DEFAULT_MAX_AGE_MILLISECS);

                // Null and empty names both end as ERROR_LOADING without creating a loader;
                // broadcastError leaves out the FILENAME extra when the name is null.
                if ((playlistFile == null) ||
                        ("".equals(playlistFile))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(
                            playlistFile,
                            null);

                    return;
                }

                Playlist playlist =
                        loadPlaylist(
                                playlistFile,
                                maxAgeMillisecs);

                // Checked after loadPlaylist returns. A cancel that arrives after a successful
                // load still replaces FRESH with CANCELLED_LOADING, and no loaded broadcast is
                // sent.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);

                    broadcastError(
                            playlistFile,
                            null);

                    return;
                }

                // A null playlist here covers STALE, NOT_FOUND and ERROR_LOADING, a loader error
                // included.
                if (playlist != null) {
                    // Broadcast the loaded playlist's id

                    broadcastPlaylistLoaded(
                            playlistFile,
                            playlist);
                }
                else {
                    // Broadcast the failure to load

                    broadcastPlaylistNotLoaded(
                            playlistFile);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // EXPAND works on the static current playlist, which a LOAD or setCurrentPlaylist
                // must have supplied. Without one it ends at ERROR_EXPANDING, with neither file
                // nor id in the error broadcast.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = getCurrentPlaylist();

                String playlistId = null;

                if (playlist != null) {
                    playlistId = playlist.id;
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(
                            null,
                            null);

                    return;
                }

                // Each id must name a string-array resource; a missing extra yields 0.
                int filesResId =
                        intent.getIntExtra(
                                FILES_RES_ID, 0);

                int titlesResId =
                        intent.getIntExtra(
                                TITLES_RES_ID, 0);

                int descriptionsResId =
                        intent.getIntExtra(
                                DESCRIPTIONS_RES_ID, 0);

                int trackTypesResId =
                        intent.getIntExtra(
                                TRACK_TYPES_RES_ID, 0);

                String playlistFile =
                        intent.getStringExtra(
                                FILENAME);

                boolean saveAfterExpanding = false;

                // Only an empty name disables saving; with a null name the flag is still read, and
                // savePlaylist then ends in ERROR_SAVING.
                if (!"".equals(playlistFile)) {
                    saveAfterExpanding =
                            intent.getBooleanExtra(
                                    SAVE_AFTER_EXPANDING,
                                    false);
                }

                Resources resources = null;
                String[] files = null;
                String[] titles = null;
                String[] descriptions = null;
                String[] trackTypes = null;
                Playlist expandedPlaylist = null;

                // Only the service's own cancel flag is checked before expanding; the expander's
                // own cancel state is checked after build.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(
                            null,
                            playlist.id);
                    return;
                }
                else if (playlist != null) {
                    // The playlist's description, image URL, author and version are copied onto
                    // the expander so the expanded playlist keeps them. The four arrays go to
                    // addTracks in the order files, titles, descriptions, track types.
                    resources = getResources();

                    if (resources != null) {
                        expander =
                                new Playlist.PlaylistExpander(
                                        playlist.id,
                                        playlist.name);

                        if (expander != null) {
                            files =
                                    resources.getStringArray(
                                            filesResId);

                            titles =
                                    resources.getStringArray(
                                            titlesResId);

                            descriptions =
                                    resources.getStringArray(
                                            descriptionsResId);

                            trackTypes =
                                    resources.getStringArray(
                                            trackTypesResId);

                            expander.description =
                                    playlist.description;
                            expander.imageUrl =
                                    playlist.imageUrl;
                            expander.author =
                                    playlist.author;
                            expander.version =
                                    playlist.version;

                            // addTracks returns an object that build is called on to produce the
                            // expanded playlist.
                            expandedPlaylist =
                                    expander.addTracks(
                                            files,
                                            titles,
                                            descriptions,
                                            trackTypes).build();
                        }
                    }
                }

                // A cancel during the expansion, through onStartCommand or onDestroy, ends as
                // CANCELLED_EXPANDING even if build returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(
                            null,
                            playlistId);

                    return;
                }

                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService hears first, then broadcastPlaylistExpanded replaces the
                    // current playlist and notifies receivers, and only after that is the file
                    // written.
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    broadcastPlaylistExpanded(expandedPlaylist);

                    // If saving fails here, the status becomes ERROR_SAVING after EXPANDED has
                    // already been broadcast.
                    if (saveAfterExpanding) {
                        savePlaylist(
                                expandedPlaylist,
                                playlistFile);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(
                            null,
                            playlistId);
                }
            }
            else if (ACTION_CANCEL.equals(action)) {
                // See onStartCommand() for cancel handling
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself once its checks pass.
                setStatus(PlaylistStatus.SAVING);

                // Saves the static current playlist, not one carried in the intent; a null
                // playlist gives ERROR_SAVING.
                Playlist playlist = getCurrentPlaylist();
                String playlistFile =
                        intent.getStringExtra(
                                FILENAME);

                savePlaylist(
                        playlist,
                        playlistFile);
            }
        }
    }

    /**
     * Shared by SAVE and EXPAND; every path ends either in SAVED with a saved broadcast or in
     * ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist,
                              String playlistFile) {
        if (playlist != null &&
                playlistFile != null &&
                !"".equals(playlistFile)) {

            // The shared loader field is then replaced by one wrapping the playlist. While the
            // status is SAVING, onDestroy leaves that loader alone, so stopping the service does
            // not cancel the write.
            setStatus(PlaylistStatus.SAVING);

            // Save the playlist and broadcast the fact

            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null) {
                return;
            }

            try {
                loader.save(
                        this,
                        playlistFile);

                // Returning here skips the error path below, which only a caught IOException
                // reaches from inside the try.
                setStatus(PlaylistStatus.SAVED);

                broadcastPlaylistSaved(
                        playlistFile);

                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Reached when the playlist or file name is missing or the write throws.
        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(
                playlistFile,
                null);
    }

    /**
     * Cancels work that is still running or pending when the service stops, including the stop
     * requested by a CANCEL intent.
     */
    @Override
    public void onDestroy() {
        // don't cancel the loader while a playlist is being saved

        if ((status != PlaylistStatus.SAVING) && (loader != null)) {
            // kill load operations

            if (loader.isRunning() || loader.isPending()) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }

        if (expander != null) {
            // kill expand operations

            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    private void setStatus(PlaylistStatus status) {
        // broadcastError and broadcastPlaylistNotLoaded send this in-memory copy, so setStatus
        // must be called before those broadcasts.
        this.status = status;

        // The persisted copy is what the static getStatus helpers read.
        saveStatus(STATUS, status);
    }

    // Saves the specified value to persistent storage

    private void saveStatus(String statusKey,
                            PlaylistStatus status) {
        // Must use the same preferences file name that getStatus reads from.
        SharedPreferences sharedPreferences =
                getSharedPreferences(
                        "com.example.lguyesleofln.Audioplayer_1596549850_fcbe23c489.PlaylistManager",
                        Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor =
                    sharedPreferences.edit();

            if (editor != null) {
                editor.putString(statusKey, status.name());
                // commit writes synchronously, so getStatus sees the new value as soon as
                // setStatus returns.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(String playlistFile,
                                         Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();

            intent.setAction(
                    BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(
                    Intent.CATEGORY_DEFAULT);

            // Set before sending, so receivers that call getCurrentPlaylist get this playlist.
            currentPlaylist = playlist;

            intent.putExtra(
                    FILENAME,
                    playlistFile);
            intent.putExtra(
                    PLAYLIST_ID,
                    playlist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * The status name is always included; FILENAME and PLAYLIST_ID are added only when non-null.
     * For example, an EXPAND with no current playlist sends only ERROR_EXPANDING.
     */
    private void broadcastError(String playlistFile,
                                String playlistId) {
        Intent intent = new Intent();

        intent.setAction(
                BROADCAST_ERROR);
        intent.addCategory(
                Intent.CATEGORY_DEFAULT);
        intent.putExtra(
                EXTRA_STATUS,
                status.name());

        if (playlistFile != null) {
            intent.putExtra(
                    FILENAME,
                    playlistFile);
        }

        if (playlistId != null) {
            intent.putExtra(
                    PLAYLIST_ID,
                    playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();

            intent.setAction(
                    BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(
                    Intent.CATEGORY_DEFAULT);

            // As in broadcastPlaylistLoaded, the current playlist is replaced before receivers
            // hear of it.
            currentPlaylist = playlist;

            intent.putExtra(
                    PLAYLIST_ID,
                    playlist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String playlistFile) {
        Intent intent = new Intent();

        intent.setAction(
                BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(
                Intent.CATEGORY_DEFAULT);
        // Never null here, because savePlaylist calls this only after checking the name.
        intent.putExtra(
                FILENAME,
                playlistFile);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String playlistFile) {
        Intent intent = new Intent();

        intent.setAction(
                BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(
                Intent.CATEGORY_DEFAULT);
        // Lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
        intent.putExtra(
                EXTRA_STATUS,
                status.name());
        // Never null or empty here, since onHandleIntent returns earlier for such names.
        intent.putExtra(
                FILENAME,
                playlistFile);

        broadcastManager.sendBroadcast(intent);
    }
}
