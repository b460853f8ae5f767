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
 * An intent service that loads and saves a playlist file, and expands a playlist
 * using the track info contained in string array resources.
 * Loading a playlist file and expanding a playlist can take time,
 * so this is done on the service's worker thread without freezing the UI.
 * The playlist status is saved to SharedPreferences, so it can be read even if
 * the activity is recreated while those operations take place. The playlist status
 * indicates whether the service is loading, expanding or saving, and whether it
 * finished, was unable to do that or cancelled the task.
 * Results, including unsuccessful ones, are sent as local broadcasts,
 * allowing the UI to react when it's needed.
 * <p/>
 * The expanded playlist may be saved or not depending on the extra
 * it gets with the ACTION_EXPAND intent.
 */
public class Audioplayer_1599399400_fe12544b41_PlaylistManager extends IntentService {
    /**
     * Common root for the service's action and broadcast names; getPrefix returns it.
     */
    public final static String PREFIX =
            "com.brirenex.lguyesleofln.Audioplayer_1599399400_fe12544b41.PlaylistManager.";

    /**
     * Status is kept in this preferences file so a recreated activity can read it through
     * getStatus while a task is still running.
     */
    private static final String PREFS_NAME =
            "com.brirenex.lguyesleofln.Audioplayer_1599399400_fe12544b41.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * ACTION_CANCEL is acted on in onStartCommand; onHandleIntent does nothing with it.
     */
    public final static String
            ACTION_LOAD = PREFIX + "action.LOAD",
            ACTION_SAVE = PREFIX + "action.SAVE",
            ACTION_EXPAND = PREFIX + "action.EXPAND",
            ACTION_CANCEL = PREFIX + "action.CANCEL";

    /**
     * Extra keys use their own prefix rather than PREFIX, so senders must use these constants
     * instead of building keys from PREFIX.
     */
    public final static String EXTRA_PREFIX = "com.brirenex.lguyesleofln.PlaylistManager.extra.",
            EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME",
            EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID",
            EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID",
            EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID",
            EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID",
            EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID",
            EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING",
            EXTRA_STATUS = EXTRA_PREFIX + "STATUS",
            EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * Every broadcast adds CATEGORY_DEFAULT, so a receiver's IntentFilter must list that category
     * to match.
     */
    public final static String BC_ACTION_PREFIX = PREFIX + "broadcast",
            ACTION_ERROR = BC_ACTION_PREFIX + ".ERROR",
            ACTION_PLAYLIST_LOADED = BC_ACTION_PREFIX + ".PLAYLIST_LOADED",
            ACTION_PLAYLIST_NOT_LOADED = BC_ACTION_PREFIX + ".PLAYLIST_NOT_LOADED",
            ACTION_PLAYLIST_EXPANDED = BC_ACTION_PREFIX + ".PLAYLIST_EXPANDED",
            ACTION_PLAYLIST_SAVED = BC_ACTION_PREFIX + ".PLAYLIST_SAVED";

    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so it outlives a single service instance and getCurrentPlaylist works without the
     * service running; replaced on a successful load or expand, or by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy read and change these on the main thread while
     * onHandleIntent sets them on the worker thread.
     */
    private volatile Playlist.FileTask playlistLoader;
    private volatile Playlist.Builder playlistExpander;
    /**
     * Set only by ACTION_CANCEL and never reset here, so it stays true for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;

    /* Keeps track of the last status set */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1599399400_fe12544b41_PlaylistManager() {
        super("Audioplayer_1599399400_fe12544b41_PlaylistManager");
    }

    /**
     * Builds an ACTION_LOAD request; the explicit max age overrides the one-day default that
     * onHandleIntent applies when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // a max age of 0 accepts the playlist file however old it is
        return new Intent(ACTION_LOAD, null, context, Audioplayer_1599399400_fe12544b41_PlaylistManager.class)
                .putExtra(EXTRA_FILENAME, filename)
                .putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    }

    /**
     * Loads a playlist from the passed file. Only gets called as a result of an ACTION_LOAD intent
     * and sets the playlist status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        // Stored in the field before loading starts so onStartCommand and onDestroy can cancel it
        // mid-load.
        playlistLoader = new Playlist.FileTask();
        if (playlistLoader != null) {
            try {
                // Taken before loading, so the age is measured from when loading started.
                long now = System.currentTimeMillis();
                // do the loading
                playlistLoader.load(this, filename);

                // if loading was cancelled or interrupted, return no playlist
                if (playlistLoader.isCancelled() || playlistLoader.isInterrupted()) {
                    // onHandleIntent reports CANCELLED_LOADING if the loader is cancelled; an
                    // interrupted load is an error.
                    if (playlistLoader.isInterrupted()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // see how old the loaded playlist is
                long age = now - playlistLoader.timestamp;
                // A max age of 0 or less disables the check. With the one-day default of 86400000
                // ms, an age of 90000000 ms is STALE, and so is any negative age.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    // in the future or too long ago
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                // get the result of successful loading
                playlist = playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // hand the loaded playlist to the player service
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                // playlist stays null, so onHandleIntent sends ACTION_PLAYLIST_NOT_LOADED carrying
                // NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * @return the last status saved to the shared preferences, or UNKNOWN if none was saved.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Same file and mode 0 (MODE_PRIVATE) as writeStatus.
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
        if (preferences != null && preferences.contains(PREF_STATUS)) {
            // valueOf throws IllegalArgumentException for a stored name that is not a
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * The next ACTION_SAVE or ACTION_EXPAND uses whatever playlist is set here.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the passed playlist to filename. This method is only called from onHandleIntent
     * as a result of ACTION_SAVE or ACTION_EXPAND intents and sets the playlist status.
     *
     * @param playlist
     * @param filename
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Status is set before the broadcast because broadcastError reads the status field.
        if (playlist == null || filename == null || "".equals(filename)) {
            //Not saved
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // onDestroy checks for SAVING so it leaves a save in progress alone.
        setStatus(PlaylistStatus.SAVING);

        // Reuses the loader field, so an ACTION_CANCEL during the save sets this task's state to
        // CANCELLED.
        playlistLoader = new Playlist.FileTask(playlist);
        if (playlistLoader == null) {
            return;
        }
        try {
            playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when save threw an IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Notifies the receivers that the playlist was saved.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // pass the filename the playlist is saved to in the notification
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Puts the now latest status to shared preferences.
     *
     * @param status
     */
    private void setStatus(PlaylistStatus status) {
        // Field first, then preferences; broadcasts read the field and other components read the
        // preferences.
        this.status = status;
        writeStatus(PREF_STATUS, status);
    }

    /**
     * Writes the status under the given key to the shared preferences.
     *
     * @param key
     * @param status
     */
    private void writeStatus(String key, PlaylistStatus status) {
        // commit() writes synchronously, so getStatus sees the new value as soon as this returns.
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends an error intent to the local broadcast receivers if the intent service failed
     * to load, save or expand a playlist. Adds the playlist status code to the broadcast intent.
     *
     * @param filename
     * @param playlistID
     */
    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the latest status, so callers must call setStatus before this.
        intent.putExtra(EXTRA_STATUS, status.name());
        // Filename and playlist ID are added only when non-null; receivers must handle either
        // being absent.
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These read the persisted status, not the field, so they work from any component, even when
     * no service instance exists.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here because onCreate runs before any onHandleIntent call that broadcasts.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    // when the intent service gets destroyed, stop the loader and expander if they are still working
    @Override
    public void onDestroy() {
        // send a cancel signal to the playlist loader and expander if any is running
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            // Skipped while SAVING so that a save still running is not marked cancelled.
            playlistLoader.state = Playlist.FileTask.State.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent the value passed to {@link
     *               android.content.Context#startService(android.content.Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is written before validation, so isLoadingOrExpanding is true from the start
            // of the request.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Missing extra means a one-day limit; createLoadIntent passes 0 to disable it.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // Any cancel flag overrides the result, even after a successful load that has already
            // reached AudioService and set FRESH.
            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // check whether the loading was cancelled
            if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (playlist != null) {
                if (playlist != null) {
                    // a successfully loaded playlist goes to the activity through a local broadcast
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // Set before the broadcast so receivers calling getCurrentPlaylist see the new
                    // playlist.
                    currentPlaylist = playlist;

                    loadedIntent.putExtra(EXTRA_FILENAME, filename);
                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(loadedIntent);
                }
            } else {
                // a playlist that was not loaded gets notified with its status
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Status here is STALE, NOT_FOUND or ERROR_LOADING.
                notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(notLoadedIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // Snapshot of the static field, so a setCurrentPlaylist call during expansion does not
            // change the source.
            final Playlist sourcePlaylist = currentPlaylist;
            if (sourcePlaylist == null) {
                // there is no playlist to expand
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            final String currentPlaylistID = sourcePlaylist.id;
            // All four IDs must be supplied; getStringArray throws Resources.NotFoundException for
            // the default 0, and nothing here catches it.
            final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            // A null filename passes the empty-string test, so a requested save still goes to
            // savePlaylist, which reports ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist expandedPlaylist = null;
            // Only onStartCommand sets this, so it reflects a cancel received before or during
            // earlier requests.
            if (cancelled) {
                // cancellation received through ACTION_CANCEL
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylistID);
                return;
            } else {
                Resources res = getResources();
                if (res != null) {
                    playlistExpander = new Playlist.Builder(sourcePlaylist.id, sourcePlaylist.name);
                    if (playlistExpander != null) {
                        String[] filenames = res.getStringArray(filesResID);
                        String[] titles = res.getStringArray(titlesResID);
                        String[] descriptions = res.getStringArray(descriptionsResID);
                        String[] trackTypes = res.getStringArray(trackTypesResID);

                        // Playlist metadata is copied from the source; only the tracks come from
                        // the resource arrays.
                        playlistExpander.version = sourcePlaylist.version;
                        playlistExpander.options = sourcePlaylist.options;
                        playlistExpander.flags = sourcePlaylist.flags;
                        playlistExpander.position = sourcePlaylist.position;
                        expandedPlaylist = playlistExpander.addTracks(filenames, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // Checked before the null result so a cancelled build reports CANCELLED_EXPANDING
            // rather than ERROR_EXPANDING.
            if (playlistExpander != null && playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylistID);
                return;
            }

            if (expandedPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, currentPlaylistID);
                return;
            }

            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives expandedPlaylist, which currentPlaylist also becomes
            // below.
            AudioService.onPlaylistExpanded(expandedPlaylist);

            if (expandedPlaylist != null) {
                // successfully expanded playlist goes to the activity through a local broadcast
                Intent expandedIntent = new Intent();
                expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                currentPlaylist = expandedPlaylist;

                expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                broadcastManager.sendBroadcast(expandedIntent);
            }

            // The save runs after the EXPANDED broadcast, so status then moves on to SAVING and
            // then SAVED or ERROR_SAVING.
            if (saveAfterExpanding) {
                savePlaylist(expandedPlaylist, filename);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Saves whatever currentPlaylist holds when this request is handled.
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // cancellation is handled in onStartCommand
        }
    }

    /**
     * Handles ACTION_CANCEL as soon as it arrives, before it is queued for onHandleIntent:
     * cancels the running loader and expander and stops the service.
     *
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, so a cancel acts at once instead of waiting behind the request
        // the worker is handling.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // assignment is atomic, so no synchronization needed
            cancelled = true;

            if (playlistLoader != null) {
                // Sets the loader's state directly, unlike the expander, which is cancelled
                // through its method.
                playlistLoader.state = Playlist.FileTask.State.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        // The cancel intent still goes to super, so it is also queued for onHandleIntent, which
        // ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
