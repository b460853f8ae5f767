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

/** Background service to load and expand playlists, outside of the main UI thread. */
public class Audioplayer_1596632078_ebadef004f_PlaylistManager extends IntentService {
    /** Status of the last requested operation. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /** Used to load or save a playlist; kept so that the operation can be cancelled. */
    private volatile Playlist.PlaylistLoader loader;
    /** Used to cancel an expand operation. */
    private volatile Playlist.PlaylistExpander expander;
    /** Set once a cancel request has been received. */
    private volatile boolean cancelled;
    /** Used to broadcast successful or failed completion to any listeners. */
    private LocalBroadcastManager broadcastManager;

    // Custom values added to intents.
    private static final String PLAYLIST_MANAGER_PREFIX =
            "com.brirenex.lguyesleofln.Audioplayer_1596632078_ebadef004f.PlaylistManager";
    private static final String BROADCAST_PREFIX = PLAYLIST_MANAGER_PREFIX + ".broadcast.";
    /**
     * Extras use this shorter prefix rather than PLAYLIST_MANAGER_PREFIX, so senders and receivers
     * must use these constants rather than building names from getActionPrefix().
     */
    private static final String EXTRA_PREFIX = "com.brirenex.lguyesleofln.PlaylistManager";
    /** Last status of the service, read back by the static status queries. **/
    private static final String STORED_STATUS = "STATUS";

    /** Currently loaded or expanded playlist. **/
    private static Playlist currentPlaylist;

    // Intent extras.
    /** Base filename for loading or saving. */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    /** Resource id of the string array of track files. */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    /** Resource id of the string array of track titles. */
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    /** Resource id of the string array of track descriptions. */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    /** Resource id of the string array of track types. */
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    /** Flag to save the playlist immediately after it is expanded. */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    /** Maximum age of the playlist to accept; older playlists are reported as stale. */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    /** To include with broadcasts when problems loading or expanding. */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
    /** To include with broadcasts when successful loading, expanding, or saving. */
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";

    // IntentService actions.
    /** To load a playlist by filename. */
    private static final String
            ACTION_LOAD = PLAYLIST_MANAGER_PREFIX + ".action.LOAD";
    /** To expand the current playlist. */
    private static final String ACTION_EXPAND = PLAYLIST_MANAGER_PREFIX + ".action.EXPAND";
    /** To save the current playlist to the given filename. */
    private static final String ACTION_SAVE = PLAYLIST_MANAGER_PREFIX + ".action.SAVE";
    /** To cancel a currently running load or expand operation. */
    private static final String ACTION_CANCEL = PLAYLIST_MANAGER_PREFIX + ".action.CANCEL";

    // Broadcast intent actions.
    /** To broadcast playlist load-completed notifications. */
    private static final String
            PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    /** To broadcast playlist load-not-completed notifications. */
    private static final String PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    /** To broadcast playlist expand completed notifications. */
    private static final String PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    /** To broadcast playlist saved notifications. */
    private static final String PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    /** To broadcast error notifications. */
    private static final String ERROR = BROADCAST_PREFIX + "ERROR";

    /** Default constructor, naming the worker thread. */
    public Audioplayer_1596632078_ebadef004f_PlaylistManager() {
        // The name labels the worker thread; IntentService runs each queued intent on it, one at a
        // time.
        super("Audioplayer_1596632078_ebadef004f_PlaylistManager");
    }

    /** Convenience method to prevent code duplication.
     * @param context Activity context.
     * @param fileName Base name of the file to load.
     * */
    static Intent createLoadIntent(final Context context, String fileName) {
        // This explicit intent targets this service, and its action selects the branch in
        // onHandleIntent.
        Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1596632078_ebadef004f_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, fileName);
        // A maximum age of zero accepts a playlist of any age.
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }
    /** Load a playlist; if the file is older than the given age, it is reported as stale.
     * @param name Base name of the file to load.
     * @param maxAgeMS Maximum acceptable age of the playlist in milliseconds, or zero for any age.
     * @return The loaded playlist, or null if not loaded.
     */
    private Playlist loadPlaylist(String name, long maxAgeMS) {
        // Kept in a field so that onStartCommand and onDestroy, on the main thread, can cancel it
        // while this runs on the worker thread.
        loader = new Playlist.PlaylistLoader();
        Playlist ret = null;
        if (loader != null) {
            try {
                final long now = System.currentTimeMillis();
                loader.open(this, name);
                // If the open is cancelled without throwing, the result stays null and the status
                // keeps whatever the caller last set; if it fails, the status is ERROR_LOADING.
                if ((!loader.isCancelled()) && !loader.isFailed()) {
                    final long age = now - loader.timestamp;
                    // A zero limit turns the check off. With a one-day limit of 86400000 ms, a
                    // file 90000000 ms old is stale. A timestamp in the future gives a negative
                    // age and also counts as stale.
                    if ((maxAgeMS > 0) && ((age < 0) || (age  > maxAgeMS))) {
                        setStatus(PlaylistStatus.STALE);
                        return ret;
                    }
                    ret = loader.read(this);
                    // FRESH is set only after a successful read, and AudioService is told before
                    // the caller broadcasts.
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(ret);
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This catch must stay before the IOException one, since FileNotFoundException is
                // a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return ret;
    }
    /** Read the most recent playlist manager status.
     * @param context Activity context.
     * @return Most recent status, or UNKNOWN if not available.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This is the same preferences file that setStatus writes, so the status is shared across
        // service instances and callers.
        SharedPreferences p = context.getSharedPreferences(PLAYLIST_MANAGER_PREFIX, Context.MODE_PRIVATE);
        if ((p != null) && p.contains(STORED_STATUS)) {
           // The stored string must be a PlaylistStatus constant name, or valueOf throws
           // IllegalArgumentException.
           status = PlaylistStatus.valueOf(p.getString(STORED_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    // Convenience method to prevent name duplication.
    static public String getActionPrefix() {
        // Each ACTION_* constant equals this prefix followed by "action." and its name, for
        // example "action.LOAD".
        return PLAYLIST_MANAGER_PREFIX + ".";
    }
    /** Set the currently loaded or expanded playlist.
     * @param newPlaylist New current playlist. */
    static void setCurrentPlaylist(Playlist newPlaylist) {
        // The field is static, so the playlist outlives each service instance; the expand and save
        // actions read it.
        currentPlaylist = newPlaylist;
    }

    /** Save the given playlist under the given name.
     * @param p Playlist to save.
     * @param name File basename.
     */
    private void savePlaylist(Playlist p, String name) {
        // A null playlist, or a null or empty name, falls through to ERROR_SAVING and an error
        // broadcast.
        if ((p != null) && (name != null) && (!"".equals(name))) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the loader while the status is SAVING keeps onDestroy from cancelling this
            // save.
            loader = new Playlist.PlaylistLoader(p);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, name);

                // The status is stored before the broadcast, so receivers that call readStatus see
                // SAVED.
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(name);
                return;
            } catch (IOException e) {
                // Fall-through intended.
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(name, null);
    }
    /** Store the given playlist status.
     * @param newStatus Playlist status to store.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The volatile field serves this instance; the stored copy serves the static status
        // queries.
        status = newStatus;
        setStatus(STORED_STATUS, newStatus);
    }
    /** Build and transmit notification of a playlist-save success.
     * @param name Playlist base file name.
     */
    private void broadcastSaved(final String name) {
        Intent i = new Intent();
        i.setAction(PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, name);
        broadcastManager.sendBroadcast(i);
    }
    /** Store state information in shared preference storage.
     * @param key Key name to use.
     * @param status New state to store.
     */
    private void setStatus(String key, PlaylistStatus status) {
        SharedPreferences p = getSharedPreferences(PLAYLIST_MANAGER_PREFIX, Context.MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor e = p.edit();
            if (e != null) {
                e.putString(key, status.name());
                // commit writes synchronously on the worker thread, so readStatus sees the new
                // value as soon as this returns.
                e.commit();
            }
        }
    }
    /** Build and transmit notification of a playlist operation failure.
     * @param name Filename of the last-requested file, if any.
     * @param id Id of the playlist that failed to expand, if any.
     */
    private void broadcastError(final String name, final String id) {
        Intent i = new Intent();
        i.setAction(ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // This sends the status field, so callers must call setStatus before broadcasting.
        i.putExtra(EXTRA_STATUS, status.name());
        if (name != null) {
            i.putExtra(EXTRA_FILENAME, name);
        }
        if (id != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(i);
    }
    /** @return The currently loaded or expanded playlist. */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /** Whether a playlist is currently expanding.
     * @param context Activity context.
     * @return True if currently expanding a playlist.
     */
    static boolean isExpanding(final ContextWrapper context) {
        // This reads the persisted status, so it reports whatever was last written, even by an
        // earlier service instance.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    /** Whether a load or expand operation is in progress.
     * @param context Activity context.
     * @return True if a load or expand operation is in progress.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }
    /** Whether a save or expand operation is in progress.
     * @param context Activity context.
     * @return True if a save or expand is in progress.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onHandleIntent, so every broadcast helper can rely on this
        // being set.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy() {
        // Cancel a running load unless a save is in progress, and cancel any running expansion.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (workIntent != null) {
            final String action = workIntent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // This is set before the name is checked, so static queries report LOADING at
                // once.
                setStatus(PlaylistStatus.LOADING);
                final String name = workIntent.getStringExtra(EXTRA_FILENAME);
                // Playlists older than this are reported as stale; defaults to one day.
                final long maxAgeMS = workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);
                if ((name == null) || "".equals(name)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(name, null);
                    return;
                }
                final Playlist newPlaylist = loadPlaylist(name, maxAgeMS);
                // Once a cancel arrives, cancelled stays true for this instance, and a cancelled
                // expander also counts here.
                if (cancelled || ((loader != null) && loader.isCancelled())
                        || ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(name, null);
                    return;
                }
                if (newPlaylist != null) {
                    if (newPlaylist != null) {
                        Intent i = new Intent();
                        i.setAction(PLAYLIST_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is replaced before the broadcast, so receivers
                        // calling getCurrentPlaylist see the new one.
                        currentPlaylist = newPlaylist;
                        i.putExtra(EXTRA_FILENAME, name);
                        i.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        broadcastManager.sendBroadcast(i);
                    }
                } else {
                    Intent i = new Intent();
                    i.setAction(PLAYLIST_NOT_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is what loadPlaylist left: STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    i.putExtra(EXTRA_STATUS, status.name());
                    i.putExtra(EXTRA_FILENAME, name);
                    broadcastManager.sendBroadcast(i);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the playlist set by a load or by setCurrentPlaylist.
                Playlist oldPlaylist = currentPlaylist;
                if (oldPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String id = oldPlaylist.id;
                // All four ids must be supplied, because the default 0 is not a valid resource id
                // and getStringArray throws Resources.NotFoundException for it.
                final int filesRes = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesRes = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsRes = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesRes = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String name = workIntent.getStringExtra(EXTRA_FILENAME);
                // A null name still passes this check, but savePlaylist then rejects it with
                // ERROR_SAVING.
                final boolean save = (!"".equals(name))
                        && workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist newPlaylist = null;
                // This is a cancel that arrived before the expansion started.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylist.id);
                    return;
                } else if (oldPlaylist != null) {
                    final Resources r = getResources();
                    if (r != null) {
                        // Kept in a field so that a cancel from onStartCommand can reach the
                        // running expansion.
                        expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                        if (expander != null) {
                            final String[] files = r.getStringArray(filesRes);
                            final String[] titles = r.getStringArray(titlesRes);
                            final String[] descriptions = r.getStringArray(descriptionsRes);
                            final String[] trackTypes = r.getStringArray(trackTypesRes);
                            // Copy compatible data from the loaded playlist.
                            expander.description = oldPlaylist.description;
                            expander.image = oldPlaylist.image;
                            expander.author = oldPlaylist.author;
                            expander.backdrop = oldPlaylist.backdrop;

                            Playlist.PlaylistExpander expandingPlaylist =
                                    expander.addTracks(files, titles, descriptions, trackTypes);

                            newPlaylist = expandingPlaylist.build();
                        }
                    }
                }

                // The expansion was cancelled while running.
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                    return;
                } else if (newPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the new playlist, before currentPlaylist is replaced
                    // below.
                    AudioService.onPlaylistExpanded(newPlaylist);
                    if (newPlaylist != null) {
                        Intent i = new Intent();
                        i.setAction(PLAYLIST_EXPANDED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = newPlaylist;
                        i.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        broadcastManager.sendBroadcast(i);
                    }
                    if (save) {
                        // The save runs after the EXPANDED broadcast and moves the status on to
                        // SAVED or ERROR_SAVING.
                        savePlaylist(newPlaylist, name);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String name = workIntent.getStringExtra(EXTRA_FILENAME);
                // If no playlist has been loaded or expanded yet, this ends with ERROR_SAVING.
                savePlaylist(currentPlaylist, name);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // This runs on the main thread while onHandleIntent may be mid-operation on the
                // worker thread, which is why these fields are volatile.
                cancelled = true;
                // Don't let current loading operation run to completion.
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                // Don't let current expanding operation run to completion.
                if (expander != null) {
                    expander.cancel();
                }
                // IntentService's onDestroy quits the worker looper, so queued intents that have
                // not started are dropped.
                this.stopSelf();
            }
        }
        // The cancel intent is queued as well, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
