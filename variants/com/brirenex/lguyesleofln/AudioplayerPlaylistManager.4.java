/*
 * Runs playlist input and output on a background worker thread: loading a saved playlist with an
 * age check, expanding the current playlist from string-array resources, and writing it to a file.
 * onHandleIntent takes queued intents one at a time and routes them by action to loadPlaylist, the
 * expansion steps or savePlaylist. Every step calls setStatus, which keeps the status both in a
 * field and in shared preferences, before it sends a local broadcast. Cancellation does not wait
 * in the queue: onStartCommand reacts on the main thread through the volatile fields. The
 * resulting playlist is kept in a static field that other components share, and AudioService is
 * told about it before the broadcast goes out.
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
 * Handles I/O operations for loading, expanding or saving playlists in a background thread.
 * Results are reported through local broadcasts.
 */
public class AudioplayerPlaylistManager extends IntentService {

    /**
     * Prefix for intent actions and broadcasts of this service
     */
    private static final String TAG = "com.brirenex.lguyesleofln.Audioplayer_1596630090_dcc74031bc.PlaylistManager.";

    /**
     * Load the specified playlist.
     * <p/>
     * Intent parameters:
     * <ul>
     * <li>{@link #EXTRA_FILENAME}</li>
     * <li>{@link #EXTRA_MAX_AGE_MILLISECS} (optional)</li>
     * </ul>
     */
    private static final String ACTION_LOAD = TAG + "action.LOAD";

    /**
     * One day in milliseconds
     */
    private static final long MILLISECS_PER_DAY = 86400 * 1000;

    /**
     * Expand the current playlist.
     * <p/>
     * Intent parameters:
     * <ul>
     * <li>{@link #EXTRA_FILES_RES_ID}</li>
     * <li>{@link #EXTRA_TITLES_RES_ID}</li>
     * <li>{@link #EXTRA_DESCRIPTIONS_RES_ID}</li>
     * <li>{@link #EXTRA_TRACK_TYPES_RES_ID}</li>
     * <li>{@link #EXTRA_FILENAME} (optional - only if you plan to save the playlist)</li>
     * <li>{@link #EXTRA_SAVE_AFTER_EXPANDING} (optional - only if you plan to save the playlist)</li>
     * </ul>
     */
    private static final String ACTION_EXPAND = TAG + "action.EXPAND";

    /**
     * Write the current playlist to the filesystem.
     * <p/>
     * Intent parameters:
     * <ul>
     * <li>{@link #EXTRA_FILENAME}</li>
     * </ul>
     */
    private static final String ACTION_SAVE = TAG + "action.SAVE";

    /**
     * Cancel any active actions
     * <p/>
     * No additional parameters.
     */
    private static final String ACTION_CANCEL = TAG + "action.CANCEL";

    /**
     * Intent extra with the ID of the playlist involved.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Intent extra that specifies the name of the playlist file.
     */
    private static final String EXTRA_FILENAME = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME";

    /**
     * Intent extra with the maximum age of a saved playlist, in milliseconds. The default value is
     * one day; zero or less accepts a file of any age.
     * <p/>
     * If the file is older than the specified maximum age, the {@link PlaylistStatus#STALE} status
     * is set and no playlist is loaded.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Resource ID of the string array containing the audio file URIs
     */
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Resource ID of the string array containing the titles corresponding to the URIs referenced by
     * the file resource {@link #EXTRA_FILES_RES_ID}
     */
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Resource ID of the string array containing the descriptions corresponding to the URIs
     * referenced by the file resource {@link #EXTRA_FILES_RES_ID}
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Resource ID of the string array containing the track types corresponding to the URIs
     * referenced by the file resource {@link #EXTRA_FILES_RES_ID}
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Directs the service to save the playlist after expanding, using the filename specified by
     * {@link #EXTRA_FILENAME}.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Intent extra with the name of the current {@link PlaylistStatus}
     */
    private static final String EXTRA_STATUS = "com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS";

    /**
     * Sent by broadcastPlaylistSaved after a write succeeds, with the file name as an extra.
     */
    private static final String BROADCAST_PLAYLIST_SAVED = TAG + "broadcast.PLAYLIST_SAVED";

    /**
     * Sent by broadcastError with the current status name, plus the file name and playlist ID when
     * they are known. Failures and cancellations share this action, and receivers tell them apart
     * by the status extra.
     */
    private static final String BROADCAST_ERROR = TAG + "broadcast.ERROR";

    /**
     * Static so the playlist outlives this service instance, which is destroyed once its queue is
     * empty; other components read it through getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Set if any action was cancelled
     */
    private volatile boolean cancelled;

    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile; the
     * persisted copy in shared preferences is what readStatus returns.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and cancel whatever
     * loader or expander the worker thread last stored here.
     */
    private volatile Playlist.PlaylistLoader storage;
    /**
     * Holds the expander from the latest ACTION_EXPAND and is never reset to null. A later LOAD
     * therefore also tests its cancelled state before reporting a result.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set in onCreate, which runs before any intent is handled. Every result of this service goes
     * out through it, inside this app's process.
     */
    private LocalBroadcastManager broadcastManager;

    public AudioplayerPlaylistManager() {
        // The name is used for the IntentService worker thread.
        super("Audioplayer_1596630090_dcc74031bc_PlaylistManager");
    }

    /**
     * Callers can build the action and broadcast names from this prefix, e.g. prefix +
     * "broadcast.PLAYLIST_LOADED".
     */
    public static String getPackagePrefix() {
        return TAG;
    }

    /**
     * The caller must still hand the returned intent to startService. The playlist name becomes
     * the file name that loadPlaylist reads.
     */
    static Intent createLoadIntent(final Context context, final String playlistName) {
        Intent result = new Intent(ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, playlistName);
        // Zero disables the age check, so this intent loads a file of any age; the one-day default
        // applies only when the extra is absent.
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Null until a load or an expansion succeeds, or until setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Replaces the playlist that a later ACTION_SAVE writes and that ACTION_EXPAND takes as its
     * source.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Checks to see if a playlist is being expanded
     *
     * @param context The calling context
     * @return {@code true} if a playlist is being expanded
     */
    static boolean isExpanding(final ContextWrapper context) {
        // Reads the persisted status, so it reflects the last setStatus even after the service has
        // stopped.
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading too, since expansion ends with a new current playlist.
     */
    static boolean isLoading(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as saving too, since expansion may be followed by a save.
     */
    static boolean isSaving(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Get the most recent status
     *
     * @param context The caller
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        // Stays UNKNOWN when the preference file has no STATUS key, for example before the first
        // setStatus.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Must be the same file name as in saveStatus, or callers never see the service's status.
        SharedPreferences prefs = context.getSharedPreferences("com.brirenex.lguyesleofln.Audioplayer_1596630090_dcc74031bc.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // The last written status persists after the service stops. valueOf throws
            // IllegalArgumentException if the stored text is not a PlaylistStatus name.
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before the first broadcast; all the broadcast helpers depend on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left running; only a load is marked cancelled when the service is
        // destroyed.
        if (status != PlaylistStatus.SAVING) {
            // A loader that has already finished is left alone. Only one that is still running or
            // pending is switched to CANCELLED, and loadPlaylist and onHandleIntent detect that
            // through isCancelled.
            if (storage != null && (storage.isRunning() || storage.isPending())) {
                storage.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status is, including when it is SAVING.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        // Called last, so the cancel flags are already set when IntentService stops its worker
        // looper.
        super.onDestroy();
    }

    /**
     * Automatically called when startService is called.
     *
     * @param intent parameters
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent is ignored and leaves the status unchanged.
        if (intent != null) {
            final String action = intent.getAction();
            // Intents are handled in the order they arrive. A SAVE queued behind a LOAD therefore
            // writes the playlist that the load produced.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is 86,400,000 ms. An intent from createLoadIntent
                // carries 0, which turns the age check off.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_PER_DAY);
                // A null or empty name fails at once with ERROR_LOADING, and no loader is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself, and
                    // returns null unless the data is fresh.
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation wins over any result: a loaded playlist is discarded and
                    // CANCELLED_LOADING is reported.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // Cancelled loads share the error broadcast and are told apart from
                        // failures by CANCELLED_LOADING in the status extra.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                // The literal equals TAG + "broadcast.PLAYLIST_LOADED", and the
                                // extra names below equal EXTRA_FILENAME and EXTRA_PLAYLIST_ID.
                                broadcastIntent.setAction("com.brirenex.lguyesleofln.Audioplayer_1596630090_dcc74031bc.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast so receivers calling getCurrentPlaylist
                                // already get the new playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME", filename);
                                broadcastIntent.putExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // Stale, missing and unreadable files get this broadcast instead of
                            // BROADCAST_ERROR. Cancellations and empty names use broadcastError.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.brirenex.lguyesleofln.Audioplayer_1596630090_dcc74031bc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Here status is STALE, NOT_FOUND or ERROR_LOADING; receivers tell the
                            // cases apart by it.
                            broadcastIntent.putExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME", filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // The status stays EXPANDING until a final state is set, and isLoading and
                // isSaving both return true during that time.
                setStatus(PlaylistStatus.EXPANDING);
                // Stays null if getResources returns null, and the intent then ends in
                // ERROR_EXPANDING.
                Playlist playlist = null;
                // Snapshot of the static field, so a concurrent setCurrentPlaylist cannot swap the
                // source mid-expansion.
                final Playlist source = currentPlaylist;
                if (source != null) {
                    // Kept so that the error broadcasts after expansion can name the source
                    // playlist.
                    final String playlistId = source.id;
                    boolean save = false;
                    // A missing resource ID defaults to 0, and getStringArray(0) throws
                    // Resources.NotFoundException; all four IDs must be supplied.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off whatever EXTRA_SAVE_AFTER_EXPANDING says;
                    // a null filename is later rejected by savePlaylist with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // A cancel that arrived before expansion starts ends the intent here. No
                    // expander is created and currentPlaylist is untouched.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    } else if (source != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before tracks are added, so a cancel from
                            // onStartCommand or onDestroy reaches this expander while it works.
                            expander = new Playlist.PlaylistExpander(source.id, source.name);
                            if (expander != null) {
                                // The four arrays correspond by index: entry i of each describes
                                // the same track.
                                final String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // Metadata is carried over from the source so the expanded
                                // playlist keeps its ID, name, description, author, image and
                                // genre.
                                expander.description = source.description;
                                expander.author = source.author;
                                expander.imageUri = source.imageUri;
                                expander.genre = source.genre;
                                // The result replaces currentPlaylist only if the expander was not
                                // cancelled, as checked below.
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked before the result is used. A cancelled expansion is reported as
                    // CANCELLED_EXPANDING even if build returned a playlist, and the source stays
                    // current.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // EXPANDED is set before AudioService is notified, so readStatus called
                        // from that callback no longer reports EXPANDING.
                        setStatus(PlaylistStatus.EXPANDED);
                        // Called with the expanded playlist; currentPlaylist is replaced by it
                        // just below.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.brirenex.lguyesleofln.Audioplayer_1596630090_dcc74031bc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // The save runs only after the EXPANDED broadcast, moving status on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when build returned null or the resources could not be obtained.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // There was no current playlist to expand, so the error carries neither a file
                    // name nor a playlist ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again on success, or ERROR_SAVING when the playlist or
                // file name is missing.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current; with none, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while an
        // earlier intent is still being handled.
        if (intent != null) {
            final String action = intent.getAction();
            // Only CANCEL is acted on here. Other actions pass through unchanged to the worker
            // queue.
            if (ACTION_CANCEL.equals(action)) {
                // This flag is never cleared on this instance. Any LOAD or EXPAND intent it
                // handles afterwards is reported as cancelled.
                cancelled = true;
                // These refer to the most recently created loader and expander; earlier ones are
                // no longer reachable.
                if (storage != null) {
                    storage.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() with no start ID stops the service even with other intents queued;
                // onDestroy then cancels the loader and expander.
                stopSelf();
            }
        }
        // The cancel intent is still queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns a playlist only when the read succeeds, is not cancelled and passes the age check.
     * Every other outcome returns null with the reason in the status, except a cancel, which
     * leaves LOADING for onHandleIntent to replace.
     */
    private Playlist loadPlaylist(final String filename, final long maxLoadageMillisecs) {
        Playlist result = null;
        // Stored in the field before reading so that a cancel from the main thread can reach this
        // loader.
        storage = new Playlist.PlaylistLoader();
        if (storage != null) {
            try {
                // Taken before the read, so time spent reading does not count toward the age.
                long timestamp = System.currentTimeMillis();
                // After read returns, storage.timestamp holds the file's write time, which is used
                // for the age check below.
                storage.read(this, filename);
                if (storage.isCancelled() || storage.isFailed()) {
                    // Cancelled or error; a cancel is reported by the caller
                    if (storage.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long age = timestamp - storage.timestamp;
                    // Example: maximum 86,400,000, file written 86,400,001 ms ago, so STALE. A
                    // negative age (file time ahead of the clock) is also stale. A maximum of 0 or
                    // less skips both checks.
                    if (maxLoadageMillisecs > 0 && (age < 0 || age > maxLoadageMillisecs)) {
                        // Data is too stale; don't load it
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before the caller sets currentPlaylist and
                        // broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // above the general one or missing files would be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // No broadcast is sent here; onHandleIntent reports the null result as
                // PLAYLIST_NOT_LOADED with this status.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Used by ACTION_SAVE and, when saving is requested, after an expansion. It always ends by
     * sending either BROADCAST_PLAYLIST_SAVED or BROADCAST_ERROR, with SAVED or ERROR_SAVING as
     * the last status.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null filename yields an error broadcast with no filename extra.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any earlier loader, so a later cancel or onDestroy acts on this writer;
            // onDestroy skips it while status is SAVING.
            storage = new Playlist.PlaylistLoader(playlist);
            if (storage == null) {
                return;
            }
            try {
                // SAVED is set only after write returns without an exception, and the success
                // broadcast follows it.
                storage.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Changes the current status
     *
     * @param newStatus The new status
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field is updated first, so a broadcastError right after this on the same thread
        // reads the value that is being persisted.
        status = newStatus;
        // commit() writes synchronously on the worker thread, so readStatus in another component
        // sees the new status as soon as this returns.
        saveStatus("STATUS", newStatus);
    }

    /**
     * Save a status to the given key
     *
     * @param preferenceKey The key
     * @param status        Status to save
     */
    private void saveStatus(final String preferenceKey, final PlaylistStatus status) {
        // Uses the same preference file as readStatus, which is how other components see this
        // service's progress.
        SharedPreferences prefs = getSharedPreferences("com.brirenex.lguyesleofln.Audioplayer_1596630090_dcc74031bc.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored as the enum name, which readStatus parses with valueOf. Renaming a
                // PlaylistStatus constant would make an existing stored value throw when it is
                // read.
                editor.putString(preferenceKey, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The file name is never null or empty here, because savePlaylist rejects those before
        // writing.
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Report an error
     *
     * @param filename   Filename involved in the error (optional)
     * @param playlistId Playlist that was being expanded
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the current status, so setStatus must come before every broadcastError call.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        // Missing values are left out instead of being stored as null, so receivers can test for
        // them with hasExtra.
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        // Delivered only to receivers registered with LocalBroadcastManager for BROADCAST_ERROR
        // and the default category.
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
