/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome to clients through local broadcasts. Each request moves the volatile status
 * through updateStatus, which also persists it to private shared preferences, so the static is...
 * helpers can query progress from any component without binding. A loaded or expanded playlist
 * becomes the static currentPlaylist, which later expand and save requests read. Cancellation
 * arrives through onStartCommand on the main thread, which flags the loader or expander while
 * queued work is still running.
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

public class Audioplayer_1596549630_7ccfb039c6_PlaylistManager extends IntentService {
    /**
     * Replaced by each load or save, so onStartCommand and onDestroy can mark the loader in use as
     * cancelled.
     */
    private Playlist.PlaylistLoader loader;
    /**
     * Set by each expand; the load branch also checks this expander's cancelled flag when deciding
     * whether to report CANCELLED_LOADING.
     */
    private Playlist.PlaylistExpander expander;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Last status set by updateStatus; broadcastError and the not-loaded broadcast read it, so it
     * must be updated before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so it outlives one service instance; set by a successful load or expand and by
     * setCurrentPlaylist, and read by expand and save.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1596549630_7ccfb039c6_PlaylistManager() {
        super(Audioplayer_1596549630_7ccfb039c6_PlaylistManager.class.getSimpleName());
    }

    /**
     * Max age 0 turns off the staleness check in loadPlaylist, while a load intent lacking the
     * extra gets a one-day limit of 24*60*60*1000 = 86,400,000 ms.
     */
    static Intent createLoadIntent(Context packageContext, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, packageContext,
                Audioplayer_1596549630_7ccfb039c6_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    // Prefix of the actions and broadcasts.
    static final String PREFIX = "com.brirenex.lguyesleofln.Audioplayer_1596549630_7ccfb039c6.PlaylistManager.";
    // Prefix of the extras.
    private static final String EXTRA_PREFIX = "com.brirenex.lguyesleofln.PlaylistManager.";
    /**
     * Private preferences file that holds the persisted status under the STATUS key.
     */
    private static final String PREFS_NAME = "com.brirenex.lguyesleofln.Audioplayer_1596549630_7ccfb039c6.PlaylistManager";
    /**
     * Holds the current status in error and not-loaded broadcasts.
     */
    static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    /**
     * Used to inform any client activity that the playlist with specified name
     * was successfully loaded.
     */
    static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    /**
     * Used to inform any client activity that the playlist with specified name
     * was NOT successfully loaded.
     */
    static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Used to inform any client activity that the playlist with specified name
     * was successfully saved.
     */
    static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    /**
     * Used to inform any client activity that the current playlist was
     * successfully expanded.
     */
    static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    /**
     * Used to represent the file name of the playlist.
     */
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    /**
     * Age limit for a loaded playlist; a value of 0 or less accepts any age.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String STATUS = "STATUS";
    /**
     * Used to broadcast information about an error condition to any client
     * activity.
     */
    static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    /**
     * Used to represent the identifier of the playlist.
     */
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    /**
     * The load action is private; outside callers get a load intent through createLoadIntent.
     */
    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    /**
     * Resource ids of the four string arrays that the expand branch passes to addTracks; a missing
     * extra yields id 0.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    /**
     * Honoured only when the file name is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Reads the persisted status rather than the instance field, so any component holding a
     * context can call it; with no stored value the result is UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(STATUS)) {
            result = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * Lets other classes set the playlist that a following expand or save works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns null if the file is stale, missing or unreadable, or if the loader reports cancelled
     * or failed. Cancelled loads leave the status unchanged; failed ones set ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            PlaylistStatus errorStatus = null;
            try {
                // Captured before open, so time spent opening does not add to the measured age.
                long now = System.currentTimeMillis();
                loader.open(this, fileName);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: with max age 500 and a timestamp 1000 ms before now, the age 1000
                    // exceeds 500, so STALE is stored and null returned without reading; a
                    // timestamp later than now gives a negative age and also counts as stale.
                    long estimatedAge = now - loader.timestamp;
                    if (maxAgeMillisecs > 0) {
                        if (estimatedAge < 0 || estimatedAge > maxAgeMillisecs) {
                            // The existing playlist is stale.
                            updateStatus(PlaylistStatus.STALE);
                            return null;
                        }
                    }
                    // The status becomes FRESH and AudioService is told before onHandleIntent
                    // sends the loaded broadcast.
                    playlist = loader.read(this);
                    updateStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
                else if (loader.hasFailed()) {
                    errorStatus = PlaylistStatus.ERROR_LOADING;
                }
            }
            catch (FileNotFoundException e) {
                errorStatus = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException e) {
                e.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }
            // Stored once here, so each failure path writes exactly one status.
            if (errorStatus != null) {
                updateStatus(errorStatus);
            }
        }
        return playlist;
    }

    private void updateStatus(PlaylistStatus state) {
        status = state;
        storeStatus(STATUS, status);
    }

    /**
     * commit writes synchronously, so a readStatus call right after sees the new value.
     */
    private void storeStatus(String key, PlaylistStatus state) {
        SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();

            if (editor != null) {
                editor.putString(key, state.name());
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Carries the current status field, so callers set the status first; a null name or id is left
     * out of the extras.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * This check and the two below read only the persisted status; any status not listed,
     * including UNKNOWN, yields false.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        boolean result = false;
        PlaylistStatus status = readStatus(contextWrapper);

        switch (status) {

            case EXPANDING:
                result = true;
                break;
        }
        return result;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        boolean result = false;
        PlaylistStatus status = readStatus(contextWrapper);

        switch (status) {

            case LOADING:
            case EXPANDING:
                result = true;
                break;
        }
        return result;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        boolean result = false;
        PlaylistStatus status = readStatus(contextWrapper);

        switch (status) {

            case SAVING:
            case EXPANDING:
                result = true;
                break;
        }
        return result;
    }

    /**
     * A null playlist or a null or empty name stores ERROR_SAVING and broadcasts an error without
     * writing; otherwise SAVING is stored before the write, then SAVED or ERROR_SAVING after it.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);
            // Assigned to the shared loader field, which onDestroy leaves alone while the status
            // is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.write(this, fileName);
                    updateStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                }
                catch (IOException e) {
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled; every broadcast sent here relies on it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A write in progress is not flagged as cancelled when the service stops during a save;
        // other reads or writes are.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isReading() || loader.isWriting()) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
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
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Status is LOADING before validation, so a null or empty name goes from LOADING
            // straight to ERROR_LOADING.
            if (ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
                if (fileName == null || "".equals(fileName)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
                    // Cancellation is checked first, so even a playlist that was read is reported
                    // as CANCELLED_LOADING once a cancel came in.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist == null) {
                        Intent loadIntent = new Intent();
                        loadIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is the one loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        loadIntent.putExtra(EXTRA_STATUS, status.name());
                        loadIntent.putExtra(EXTRA_FILENAME, fileName);
                        broadcaster.sendBroadcast(loadIntent);
                    } else if (playlist != null) {
                        Intent loadIntent = new Intent();
                        loadIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Only a successful load replaces the current playlist that expand and
                        // save use.
                        currentPlaylist = playlist;
                        loadIntent.putExtra(EXTRA_FILENAME, fileName);
                        loadIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(loadIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // The final status is one of CANCELLED_EXPANDING, ERROR_EXPANDING or EXPANDED;
                // with no current playlist nothing is built and the error broadcast carries
                // neither file name nor id.
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist playlist;
                playlist = currentPlaylist;
                String playlistId = null;
                int playingTracksAudioResId = 0;
                int previewIconsResId = 0;
                int descriptionIconsResId = 0;
                int trackTypeIconsResId = 0;
                String fileName = null;
                boolean saveAfterExpanding = false;
                Playlist expanded = null;

                if (playlist != null) {
                    playlistId = playlist.id;
                    playingTracksAudioResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    previewIconsResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionIconsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypeIconsResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes this test, in which case savePlaylist later stores
                    // ERROR_SAVING.
                    saveAfterExpanding = (!("".equals(fileName)))
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        expanded = null;
                        // Returns before any expander is built, so no expanded broadcast or save
                        // follows.
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new expander starts from the current playlist's id and name and
                            // takes its description, author, category and language before the
                            // tracks are added.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                String[] playingTracksAudioNames = resources.getStringArray(playingTracksAudioResId);
                                String[] previewIconUris = resources.getStringArray(previewIconsResId);
                                String[] descriptionIconUris = resources.getStringArray(descriptionIconsResId);
                                String[] trackTypeIconUris = resources.getStringArray(trackTypeIconsResId);
                                expander.description = playlist.description;
                                expander.author = playlist.author;
                                expander.category = playlist.category;
                                expander.language = playlist.language;
                                expanded = expander.addTracks(playingTracksAudioNames,
                                        previewIconUris, descriptionIconUris, trackTypeIconUris).build();
                            }
                        }
                    }
                }
                // A cancelled expander outranks a built result.
                if (playlist != null && expander != null && expander.isCancelled()) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expanded == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    updateStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told before currentPlaylist is replaced and the broadcast is
                    // sent.
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        Intent expandIntent = new Intent();
                        expandIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expanded;
                        expandIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        broadcaster.sendBroadcast(expandIntent);
                    }
                    // Saving runs on the same worker thread after the expanded broadcast, so
                    // clients get that first and then a saved or error broadcast.
                    if (saveAfterExpanding) {
                        savePlaylist(expanded, fileName);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // The status goes to SAVING even when savePlaylist then rejects a null playlist or
                // name.
                updateStatus(PlaylistStatus.SAVING);
                Playlist playlist;
                playlist = currentPlaylist;
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread as the intent arrives, unlike onHandleIntent, so a cancel takes
     * effect while earlier work is still running instead of waiting in the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the service to end, which in turn runs onDestroy.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
