/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Every step records a PlaylistStatus in a volatile
 * field and in private shared preferences, and the static helpers read it back from there. A load
 * reads a file through Playlist.PlaylistLoader and keeps it only if it is young enough. An expand
 * takes the static shared playlist, fills it from four string-array resources through
 * Playlist.PlaylistExpander and can then save it. A save writes the shared playlist, which only a
 * successful load, a successful expand or setSharedPlaylist replaces. Cancel intents are acted on
 * at once in onStartCommand, which sets a flag, cancels the active loader or expander, and stops
 * the service.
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

/** Loads, expands and saves playlists on a background thread. */
public class Audioplayer_1596551529_d5265550cc_PlaylistManager extends IntentService {
    /**
     * PACKAGE_PREFIX is also the name of the preferences file (PREFS), so changing it loses the
     * stored status.
     */
    private static final String PACKAGE_PREFIX = "com.example.lguyesleofln.Audioplayer_1596551529_d5265550cc.PlaylistManager";
    // Extras use a shorter prefix than actions and broadcasts
    private static final String EXTRA_PREFIX = "com.example.lguyesleofln.PlaylistManager";

    /**
     * Adds a trailing dot, which gives the start of every ACTION_ and BROADCAST_ string.
     */
    public static String getPackagePrefix() {
        return PACKAGE_PREFIX + ".";
    }

    /**
     * ACTION_CANCEL is acted on in onStartCommand; the other three are handled in onHandleIntent.
     */
    public static final String ACTION_LOAD = PACKAGE_PREFIX + ".action.LOAD";
    public static final String ACTION_EXPAND = PACKAGE_PREFIX + ".action.EXPAND";
    public static final String ACTION_SAVE = PACKAGE_PREFIX + ".action.SAVE";
    public static final String ACTION_CANCEL = PACKAGE_PREFIX + ".action.CANCEL";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";

    /**
     * These are sent through LocalBroadcastManager, each with CATEGORY_DEFAULT, so only receivers
     * registered in this process get them.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX + ".broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX + ".broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = PACKAGE_PREFIX + ".broadcast.ERROR";

    private static final String PREFS = PACKAGE_PREFIX;
    private static final String PREF_STATUS = "STATUS";

    /**
     * Written on the worker thread and read by onDestroy on the main thread, hence volatile;
     * setStatus keeps it equal to the stored value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /** Reads the last status stored in the preferences. */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when no status has been stored yet; otherwise valueOf turns the
        // stored name back into the constant, so the stored string must match a PlaylistStatus
        // name.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * These read the stored status, not the instance field, so callers need no reference to a
     * running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus pm = readStatus(context);
        return pm == PlaylistStatus.LOADING
                || pm == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus pm = readStatus(context);
        return pm == PlaylistStatus.SAVING
                || pm == PlaylistStatus.EXPANDING;
    }

    // Builds an intent that loads the given playlist file with no age limit
    static Intent createLoadIntent(Context activity, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, activity, Audioplayer_1596551529_d5265550cc_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // A value of 0 turns off the age check, because loadPlaylist accepts any age when
        // maxAgeMillis <= 0; without this extra onHandleIntent would use a one-day limit.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * These hold the current job's helper so that onStartCommand and onDestroy, on the main
     * thread, can cancel work that the worker thread started.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Only a cancel intent sets this, and this class never resets it; it makes the load and expand
     * paths report a cancelled outcome.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    // The playlist that we're working on (loading, expanding, saving).
    private static Playlist sharedPlaylist;

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    /**
     * Only a successful save returns early, with SAVED and a saved broadcast. A null playlist, a
     * null or empty name, or an IOException from save all fall through to ERROR_SAVING and an
     * error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            this.playlistStore = new Playlist.PlaylistLoader(playlist);
            if (this.playlistStore == null) {
                return;
            }
            try {
                this.playlistStore.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * The field is set first because broadcastError reads this.status. commit writes the
     * preference synchronously, so readStatus sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusToPrefs(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent loaded = new Intent();
        loaded.setAction(BROADCAST_PLAYLIST_SAVED);
        loaded.addCategory(Intent.CATEGORY_DEFAULT);
        loaded.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(loaded);
    }

    private void saveStatusToPrefs(String prefName, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(prefName, value.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS carries whatever status was set just before the call, e.g. ERROR_SAVING; the
     * file name and playlist id are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent error = new Intent();
        error.setAction(BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            error.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(error);
    }

    public Audioplayer_1596551529_d5265550cc_PlaylistManager() {
        // IntentService uses this string as the name of its worker thread.
        super("Audioplayer_1596551529_d5265550cc_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every outcome path broadcasts through broadcastManager, so it must be set here, before
        // any intent is delivered.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel requests are handled right away instead of being queued
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (this.playlistStore != null) {
                // The loader is cancelled by writing its state field directly; onDestroy uses the
                // same form.
                this.playlistStore.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }
            stopSelf();
        }

        // The cancel intent is still passed on and queued, and onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A running save is not interrupted.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.playlistStore != null) {
                // Only a pending or running loader is marked cancelled, so a finished loader keeps
                // its own state.
                if (this.playlistStore.isPending() || this.playlistStore.isRunning()) {
                    this.playlistStore.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
            }
        }
        // The expander is cancelled whatever the status is, unlike the loader above.
        if (this.playlistExpander != null) {
            if (this.playlistExpander.isPending() || this.playlistExpander.isRunning()) {
                this.playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded before the name is checked, so an empty name moves from
                // LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without this extra the age limit is one day; createLoadIntent passes 0 to turn
                // it off.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                    // The cancel checks run after the load has returned, so a cancel wins over a
                    // playlist that was loaded anyway and gives CANCELLED_LOADING.
                    if (cancelled || (this.playlistStore != null && this.playlistStore.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist == null) {
                        // If no cancel applies, the status here is usually the one loadPlaylist
                        // set, such as NOT_FOUND, STALE or ERROR_LOADING, and EXTRA_STATUS passes
                        // it on so receivers can tell these cases apart.
                        Intent loaded = new Intent();
                        loaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        loaded.putExtra(EXTRA_STATUS, this.status.name());
                        loaded.putExtra(EXTRA_FILENAME, fileName);
                        broadcastManager.sendBroadcast(loaded);
                    } else {
                        playlistLoaded(playlist, fileName);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getSharedPlaylist();
                String playlistId = null;
                Playlist expandedPlaylist = null;
                if (playlist != null) {
                    playlistId = playlist.id;
                    // All four resource ids must be supplied: a missing extra gives 0, which is
                    // not a valid resource id, and getStringArray rejects it.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // This is true only when the extra is set and the name is not empty. A null
                    // name still passes, so savePlaylist then reports ERROR_SAVING after the
                    // expanded broadcast.
                    boolean saveAfterExpanding = !"".equals(fileName)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Each request gets a new expander, seeded with the shared playlist's
                            // id and title and then given its source, delimiter, nameKeyChar and
                            // duration.
                            this.playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (this.playlistExpander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander expander = this.playlistExpander;
                                expander.source = playlist.source;
                                expander.delimiter = playlist.delimiter;
                                expander.nameKeyChar = playlist.nameKeyChar;
                                expander.duration = playlist.duration;
                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).toPlaylist();
                            }
                        }
                    }
                    // This check runs after expand has returned, so a cancel during the expand
                    // wins over a non-null result.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the expanded playlist, which also becomes shared in
                    // playlistExpanded.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    playlistExpanded(expandedPlaylist);
                    // The save runs after PLAYLIST_EXPANDED has been sent, so receivers see that
                    // broadcast before PLAYLIST_SAVED or ERROR.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, fileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again when its inputs are valid; otherwise it goes
                // straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getSharedPlaylist(), fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * A playlist is returned only when the loader is neither cancelled nor failed and the file is
     * within the age limit; in every other case the result is null and the status gives the
     * reason. For example, with maxAgeMillis = 86,400,000 and a timestamp 90,000,000 ms old, age >
     * maxAgeMillis gives STALE and null.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
        Playlist playlist = null;
        this.playlistStore = new Playlist.PlaylistLoader();
        if (this.playlistStore != null) {
            try {
                // now is taken before the load, so time spent loading does not count toward the
                // file's age.
                long now = System.currentTimeMillis();
                this.playlistStore.load(this, fileName);
                if (this.playlistStore.isCancelled() || this.playlistStore.isFailed()) {
                    // cancelled or failed; a failure sets ERROR_LOADING
                    if (this.playlistStore.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long age = now - this.playlistStore.timestamp;
                    // A negative age, meaning a timestamp later than now, counts as stale unless
                    // the age check is turned off.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = this.playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told only about a fresh playlist, and this happens
                        // before onHandleIntent sends the loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void playlistLoaded(Playlist playlist, String fileName) {
        if (playlist != null) {
            Intent loaded = new Intent();
            loaded.setAction(BROADCAST_PLAYLIST_LOADED);
            loaded.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist is shared before the broadcast goes out, so receivers calling
            // getSharedPlaylist get this playlist.
            setSharedPlaylist(playlist);
            loaded.putExtra(EXTRA_FILENAME, fileName);
            loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(loaded);

        }
    }

    private void playlistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent expanded = new Intent();
            expanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
            expanded.addCategory(Intent.CATEGORY_DEFAULT);
            // As with a load, the playlist is shared before the broadcast, so receivers see the
            // expanded playlist.
            setSharedPlaylist(playlist);
            expanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(expanded);
        }
    }
}
