/*
 * Runs playlist load, expand and save requests one at a time on a background worker, with each
 * intent's action and extras choosing the work. Each step records a PlaylistStatus in a volatile
 * field and in a private preferences file, so the static readStatus helpers let other components
 * poll progress. Results go out as local broadcasts, and a loaded or expanded playlist is kept in
 * the static currentPlaylist, which expand and save later read. A cancel intent is caught in
 * onStartCommand on the main thread, which flags the service and its active loader or expander
 * while the worker may still be busy, then stops the service.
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
 * An {@link IntentService} subclass for handling asynchronous playlist management in a background thread.
 */
public class Audioplayer_1596630179_a7e0aeed22_PlaylistManager extends IntentService {

    /** Preference file name containing PlaylistManager properties. */
    private static final String PREFS_NAME = "com.brirenex.lguyesleofln.Audioplayer_1596630179_a7e0aeed22.PlaylistManager";
    /**
     * Shared by every instance and by the static accessors. It is set after a successful load or
     * expand and read as the input of expand and save, so its value carries over between intents.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Lets other components open the same preferences file that readStatus and writeStatus use.
     */
    public static String getPrefsName()
    { return PREFS_NAME; }

    /**
     * Reads the header first and does the full read only when the playlist is fresh enough.
     * Returns null when the playlist is stale, missing, failed or cancelled. Status tells the
     * first three apart; a cancellation leaves status at LOADING for the caller to resolve.
     */
    private Playlist loadPlaylist(final String inFilename, final long inMaxPlaylistAgeMillis) {
        Playlist loadedList = null;
        // Kept in a volatile field rather than a local so that onStartCommand and onDestroy, on
        // another thread, can mark it cancelled mid-read.
        loader = new Playlist.PlaylistLoader();
        if (null != loader) {
            try {
                // Playlist age is measured against the current time
                long thisTimeMillis = System.currentTimeMillis();

                loader.readHeader(this, inFilename);
                if (! loader.isCancelled() && ! loader.hasFailed()) {
                    final long playlistAgeMillis = thisTimeMillis - loader.timestampMillis;
                    // A max age of zero or less disables the check. Example: with the default
                    // 86,400,000 ms and a header 25 hours old, the age is 90,000,000 ms, which is
                    // larger than the max, so STALE is set and nothing is loaded. A timestamp in
                    // the future gives a negative age and is also STALE.
                    if (0 < inMaxPlaylistAgeMillis &&
                            (playlistAgeMillis < 0 || inMaxPlaylistAgeMillis < playlistAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        loadedList = loader.readPlaylist(this);  // do full load
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent sends its loaded broadcast.
                        AudioService.onPlaylistLoaded(loadedList);
                    }
                }
                else if (loader.hasFailed()) {
                    // Only a failure sets ERROR_LOADING; a header read that was cancelled without
                    // failing falls through with no status change.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException ex) {
                // Kept distinct from general I/O errors, so the status extra of the not-loaded
                // broadcast tells a missing file from an unreadable one.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedList;
    }

    // Required default constructor
    public Audioplayer_1596630179_a7e0aeed22_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1596630179_a7e0aeed22_PlaylistManager");
    }

    /** Builds an Intent to load a playlist. */
    static Intent createLoadIntent(Context         inContext,
                                   String          inFilename) {
        // Explicit intent aimed at this service; its action routes it to the load branch of
        // onHandleIntent, where the 0L max age below skips the age check in loadPlaylist.
        Intent intent = new Intent(ACTION_LOAD, null, inContext, Audioplayer_1596630179_a7e0aeed22_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, inFilename);
        // No maximum age by default
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads handling status. First checks preferences (under {@value #PREFS_NAME}).
     * If status cannot be determined, returns {@link PlaylistStatus#UNKNOWN}.
     * @return the desired value.
     */
    static PlaylistStatus readStatus(ContextWrapper inContextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = inContextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key leaves UNKNOWN, so any caller polling before the service first writes a
        // status gets UNKNOWN.
        if (null != prefs && prefs.contains(PREFKEY_STATUS)) {
            String statusName = prefs.getString(PREFKEY_STATUS, PlaylistStatus.UNKNOWN.name());
            // A stored name that matches no PlaylistStatus constant makes valueOf throw
            // IllegalArgumentException.
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * Returns the playlist stored by the last successful load or expand, or by setCurrentPlaylist,
     * or null if none has been stored.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other components replace the playlist that a later save or expand intent will use.
     */
    static void setCurrentPlaylist(Playlist inPlaylist) {
        currentPlaylist = inPlaylist;
    }

    /**
     * Keeps the field and the stored preference in step. The field feeds the status extra of error
     * and not-loaded broadcasts, so setStatus must run before those broadcasts are sent.
     */
    private void setStatus(PlaylistStatus inStatus) {
        status = inStatus;
        writeStatus(PREFKEY_STATUS, inStatus);
    }

    /**
     * Reads the persisted status, so it reflects the service's last write even when called from
     * another component.
     */
    static boolean isLoadingOrExpanding(ContextWrapper inContextWrapper) {
        PlaylistStatus status = readStatus(inContextWrapper);
        return ((PlaylistStatus.LOADING == status) || (PlaylistStatus.EXPANDING == status));
    }

    /**
     * Same persisted lookup as isLoadingOrExpanding, matching SAVING or EXPANDING instead.
     */
    static boolean isSavingOrExpanding(ContextWrapper inContextWrapper) {
        PlaylistStatus status = readStatus(inContextWrapper);
        return ((PlaylistStatus.SAVING == status) || (PlaylistStatus.EXPANDING == status));
    }

    /**
     * Preference key for storing playlist management status.
     */
    static final String PREFKEY_STATUS =
            "STATUS";

    /** Playlist expander delegate. */
    private volatile Playlist.PlaylistExpander expander;

    /** Playlist loader delegate. */
    private volatile Playlist.PlaylistLoader loader;

    static boolean isExpanding(ContextWrapper inContextWrapper) {
        return (PlaylistStatus.EXPANDING == readStatus(inContextWrapper));
    }


    /** Current playlist status. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Written on the main thread by a cancel intent and read on the worker, hence volatile; it is
     * only ever set to true.
     */
    private volatile boolean cancelled;

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING before any I/O.
     * Otherwise it writes through a loader built around the playlist and reports SAVED or
     * ERROR_SAVING by broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String inFilename) {
        if (playlist == null || inFilename == null || "".equals(inFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(inFilename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so onDestroy sees an active loader, which it leaves
            // running while status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (null != loader) {
                try {
                    loader.writePlaylist(this, inFilename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(inFilename);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(inFilename, null);
                }
            }
        }
    }

    /**
     * Receivers identify the saved file by the filename extra; no playlist id is sent.
     */
    private void broadcastPlaylistSaved(final String inFilename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(Playlist_BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, inFilename);
        localBroadcastManager.sendBroadcast(savedIntent);
    }

    /**
     * commit writes synchronously, so the status is stored before the worker moves on and
     * readStatus from elsewhere sees it.
     */
    private void writeStatus(final String inKey, final PlaylistStatus inStatus) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString(inKey, inStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcast notification that playlist management could not be performed.
     * @param inFilename (optional)
     * @param inPlaylistId (optional)
     */
    private void broadcastError(final String inFilename, final String inPlaylistId) {
        // The status extra is taken from the field, so callers set the failure status first. The
        // filename and playlist id are added only when non-null.
        Intent errorIntent = new Intent();
        errorIntent.setAction(Playlist_BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (null != inFilename) {
            errorIntent.putExtra(EXTRA_FILENAME, inFilename);
        }
        if (null != inPlaylistId) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, inPlaylistId);
        }
        localBroadcastManager.sendBroadcast(errorIntent);
    }

    /** Max playlist age default: 24 hours */
    private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS  = 24 * 3600 * 1000L;

    /**
     * Actions of the local broadcasts this service sends, each with CATEGORY_DEFAULT; receivers
     * must register for these exact strings.
     */
    private static final String Playlist_BROADCAST_PLAYLIST_LOADED       = "com.brirenex.lguyesleofln.Audioplayer_1596630179_a7e0aeed22.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String Playlist_BROADCAST_PLAYLIST_NOT_LOADED   = "com.brirenex.lguyesleofln.Audioplayer_1596630179_a7e0aeed22.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String Playlist_BROADCAST_PLAYLIST_EXPANDED     = "com.brirenex.lguyesleofln.Audioplayer_1596630179_a7e0aeed22.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String Playlist_BROADCAST_PLAYLIST_SAVED        = "com.brirenex.lguyesleofln.Audioplayer_1596630179_a7e0aeed22.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String Playlist_BROADCAST_ERROR                 = "com.brirenex.lguyesleofln.Audioplayer_1596630179_a7e0aeed22.PlaylistManager.broadcast.ERROR";
    /**
     * Keys of intent extras. FILENAME is read from requests and echoed in broadcasts, PLAYLIST_ID
     * and STATUS appear only in broadcasts, and the rest are read only from requests.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME            = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID        = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS   = "com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID         = "com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS              = "com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID       = "com.brirenex.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID   = "com.brirenex.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Broadcast receiver helper.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Request actions matched in onHandleIntent; CANCEL is also matched earlier, in
     * onStartCommand.
     */
    private static final String ACTION_CANCEL             = "com.brirenex.lguyesleofln.Audioplayer_1596630179_a7e0aeed22.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND             = "com.brirenex.lguyesleofln.Audioplayer_1596630179_a7e0aeed22.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE               = "com.brirenex.lguyesleofln.Audioplayer_1596630179_a7e0aeed22.PlaylistManager.action.SAVE";
    private static final String ACTION_LOAD               = "com.brirenex.lguyesleofln.Audioplayer_1596630179_a7e0aeed22.PlaylistManager.action.LOAD";

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because onCreate runs before any intent reaches onHandleIntent, whose
        // branches broadcast through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During a save the loader keeps running until the write ends. Otherwise a pending or
        // running loader is marked cancelled by setting its state directly, while an active
        // expander is cancelled in every case.
        if (PlaylistStatus.SAVING != status) {
            // Allow saving to complete
            if (null != loader &&
                    (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }

        if (null != expander &&
                (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, and dispatches on the action;
     * a null intent or an unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent inIntent) {
        // From intents, extract required resources
        if (inIntent != null) {
            final String action = inIntent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Load or restore a playlist
                setStatus(PlaylistStatus.LOADING);
                // LOADING is already stored before the filename is checked, so pollers see the
                // request as busy; a missing or empty filename then turns it into ERROR_LOADING.
                final String filename = inIntent.getStringExtra(EXTRA_FILENAME);
                // An intent without this extra uses the 24-hour default; createLoadIntent always
                // supplies 0, which disables the age check.
                final long maxPlaylistAgeMillis = inIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
                if (null == filename || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    // Any of three cancellation signals (the service flag, the loader or the
                    // expander) suppresses both result broadcasts and turns the outcome into
                    // CANCELLED_LOADING, even when a playlist was read.
                    Playlist playlist = loadPlaylist(filename, maxPlaylistAgeMillis);
                    // if not canceled by caller, broadcast result
                    if (!cancelled &&
                            (null == loader || !loader.isCancelled()) &&
                            (null == expander || !expander.isCancelled())) {
                        if (null != playlist) {
                            // Broadcast finished load
                            if (null != playlist) {
                                Intent savedIntent = new Intent();
                                savedIntent.setAction(Playlist_BROADCAST_PLAYLIST_LOADED);
                                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast goes out, so a receiver calling
                                // getCurrentPlaylist gets this playlist.
                                currentPlaylist = playlist;
                                savedIntent.putExtra(EXTRA_FILENAME, filename);
                                savedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                localBroadcastManager.sendBroadcast(savedIntent);
                            }
                        }
                        else {
                            // Broadcast that no playlist was loaded
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(Playlist_BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Status here is STALE, NOT_FOUND or ERROR_LOADING.
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            localBroadcastManager.sendBroadcast(notLoadedIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expand a playlist
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from whatever currentPlaylist holds; with nothing there it
                // fails at once with ERROR_EXPANDING and an error broadcast carrying neither
                // filename nor id.
                Playlist loadedPlaylist = currentPlaylist;
                Playlist resultPlaylist = null;
                String playlistId = null;

                if (null == loadedPlaylist) {
                    resultPlaylist = null;
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    playlistId = loadedPlaylist.id;
                    // Each resource id defaults to 0 when absent, and passing 0 to getStringArray
                    // throws Resources.NotFoundException.
                    final int filesResId = inIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = inIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = inIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = inIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = inIntent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a filename other than empty. A null filename
                    // passes this test and is then rejected by savePlaylist with ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(filename) &&
                            inIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // A cancel that arrived before expansion started ends the intent here with
                    // CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loadedPlaylist.id);
                        return;
                    } else {

                        // Read list of asset filenames...
                        Resources res = null;
                        if (null != loadedPlaylist) {
                            res = getResources();
                            if (null != res) {
                                // Held in the volatile field so a cancel intent or onDestroy can
                                // stop it from the main thread.
                                expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.name);
                                if (null != expander) {
                                    String[] filenames = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);
                                    // Transfer identifying information from loaded playlist
                                    expander.description = loadedPlaylist.description;
                                    expander.created = loadedPlaylist.created;
                                    expander.author = loadedPlaylist.author;
                                    expander.version = loadedPlaylist.version;
                                    // ...and populate audio item list
                                    resultPlaylist = expander.addItems(filenames, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // Checked after build, so a cancel that landed mid-expansion discards the
                    // result even though building finished.
                    if ((null != expander) && expander.isCancelled()) {
                        resultPlaylist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (null == resultPlaylist) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        } else {
                            // When saving is requested, status then moves from EXPANDED to SAVING
                            // and on to SAVED or ERROR_SAVING, after the expanded broadcast has
                            // already gone out.
                            setStatus(PlaylistStatus.EXPANDED);
                            // Update in-memory context with the playlist.
                            AudioService.onPlaylistExpanded(resultPlaylist);
                            // Broadcast finished expansion
                            if (null != resultPlaylist) {
                                Intent savedIntent = new Intent();
                                savedIntent.setAction(Playlist_BROADCAST_PLAYLIST_EXPANDED);
                                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replacing currentPlaylist means a later SAVE intent writes the
                                // expanded list, not the one originally loaded.
                                currentPlaylist = resultPlaylist;
                                savedIntent.putExtra(EXTRA_PLAYLIST_ID, resultPlaylist.id);
                                localBroadcastManager.sendBroadcast(savedIntent);
                            }
                            if (saveAfterExpanding) {
                                savePlaylist(resultPlaylist, filename);
                            }
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds now; if it is null, savePlaylist ends with
                // ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                final String filename = inIntent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Nothing to do
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it for the
     * worker, so a cancel can reach a load or expand already running there. The loader is
     * cancelled by writing its state and the expander through cancel(); stopSelf then ends the
     * service, which leads to onDestroy.
     */
    @Override
    public int onStartCommand(Intent inIntent, int inFlags, int inStartId) {
        if (inIntent != null) {
            final String action = inIntent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (null != loader) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (null != expander) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still handed to super and queued, where onHandleIntent ignores it.
        return super.onStartCommand(inIntent, inFlags, inStartId);
    }
}
