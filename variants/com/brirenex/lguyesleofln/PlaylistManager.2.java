/*
 * Runs playlist work on an IntentService worker thread: the intent action picks loading a playlist
 * file, expanding the cached playlist with tracks from string-array resources, or saving the
 * cached playlist, and each result goes out as a local broadcast. Every step passes through
 * setStatus, which keeps the status in a field and in private shared preferences, so the static
 * is* checks work from any ContextWrapper. A successful load or expansion replaces the static
 * _loadedPlaylist, which expansion and saving read, so a load must succeed first. A cancel is
 * handled on the main thread in onStartCommand, which flags the current loader and expander and
 * stops the service.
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

/**
 * An {@link IntentService} subclass for handling loading,
 * expanding and saving playlists.
 */
public class PlaylistManager extends IntentService {
    /**
     * Public ACTION_ strings are the commands this service accepts, and public BROADCAST_ strings
     * are the results it sends. The private EXTRA_ strings key the intent extras read and written
     * here.
     */
    public static final String ACTION_LOAD = "com.example.lguyesleofln.Audioplayer_1596631465_5e49b292d3.PlaylistManager.action.LOAD";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILENAME = "com.example.lguyesleofln.PlaylistManager.extra.FILENAME";
    public static final String ACTION_EXPAND = "com.example.lguyesleofln.Audioplayer_1596631465_5e49b292d3.PlaylistManager.action.EXPAND";
    private static final String EXTRA_FILES_RES_ID = "com.example.lguyesleofln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.example.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String ACTION_SAVE = "com.example.lguyesleofln.Audioplayer_1596631465_5e49b292d3.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.example.lguyesleofln.Audioplayer_1596631465_5e49b292d3.PlaylistManager.action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.example.lguyesleofln.Audioplayer_1596631465_5e49b292d3.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String EXTRA_STATUS = "com.example.lguyesleofln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.example.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.lguyesleofln.Audioplayer_1596631465_5e49b292d3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.example.lguyesleofln.Audioplayer_1596631465_5e49b292d3.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.lguyesleofln.Audioplayer_1596631465_5e49b292d3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = "com.example.lguyesleofln.Audioplayer_1596631465_5e49b292d3.PlaylistManager.broadcast.ERROR";
    // Cache of the loaded playlist
    private static Playlist _loadedPlaylist;
    /**
     * Also the base of getPrefix(), which appends a dot.
     */
    private static final String PREFS_NAME = "com.example.lguyesleofln.Audioplayer_1596631465_5e49b292d3.PlaylistManager";
    /**
     * Key of the single preferences entry that holds the status as a PlaylistStatus name;
     * saveStatus writes it and readStatus reads it in the PREFS_NAME file.
     */
    private static final String PREF_KEY_PLAYLIST_STATUS = "STATUS";
    /**
     * onStartCommand and onDestroy read and write these volatile fields on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus _status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader _playlistLoader;
    private volatile boolean _cancelled;
    /**
     * Set in onCreate, which the service lifecycle runs before onStartCommand or onHandleIntent,
     * so every broadcast method can use it.
     */
    private LocalBroadcastManager _broadcaster;
    /**
     * Assigned only by the expand branch and kept afterwards, so onStartCommand and onDestroy may
     * still find the expander of an earlier expansion.
     */
    private volatile Playlist.PlaylistExpander _playlistExpander;

    /**
     * Android instantiates services through this public no-argument constructor.
     */
    public PlaylistManager() {
        // The name passed to super names the IntentService worker thread.
        super("Audioplayer_1596631465_5e49b292d3_PlaylistManager");
    }

    /**
     * Creates an intent that starts this service to load the given playlist file.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Sets 0 explicitly, which turns the age check off. An intent without this extra gets the
        // one-day default in onHandleIntent instead.
        Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // No maximum age by default
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Loads a playlist from the given file.
     */
    private Playlist loadPlaylist(String aFileName, long maxAgeMillisecs) {
        // Returns null when the loader ends cancelled, with the status left unchanged, or pending,
        // with ERROR_LOADING. Also returns null when the file is stale, missing or unreadable. Only
        // a fresh playlist reaches AudioService.
        Playlist playlist = null;

        // Replacing the field before loading lets a cancel from onStartCommand reach this load;
        // the previous loader is dropped.
        _playlistLoader = new Playlist.PlaylistLoader();
        if (null != _playlistLoader) {
            try {
                // Taken before loadFile, so the age is measured from the start of the load.
                long now = System.currentTimeMillis();
                // loadFile may throw FileNotFoundException or another IOException, caught below;
                // otherwise the loader's state tells whether it finished, and its lastModified
                // field is compared with now.
                _playlistLoader.loadFile(this, aFileName);
                if (!(_playlistLoader.isCancelled() || _playlistLoader.isPending())) {
                    long playlistAge = now - _playlistLoader.lastModified;
                    // A max age of 0 or less skips the check. Otherwise a lastModified in the
                    // future, giving a negative age, is stale too. Example: with a max of 86400000
                    // and a file modified 90000000 ms ago, the status is STALE.
                    if ((maxAgeMillisecs > 0) &&
                            ((playlistAge < 0) || (playlistAge > maxAgeMillisecs))) {
                        // The stored playlist is too old to be used
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only this branch produces a non-null result and the FRESH status.
                        playlist = _playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist here, before onHandleIntent checks for a
                        // cancel, so it has it even when that check then reports CANCELLED_LOADING
                        // and skips the cache.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (_playlistLoader.isPending()) {
                    // Checked only when the loader is cancelled or pending; pending wins, so a
                    // loader that is both ends with ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException e) {
                // Caught ahead of IOException, of which it is a subclass, so a missing file is
                // reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // The stack trace is printed and the exception goes no further; the caller learns
                // of it only through the status.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status from the shared preferences
     *
     * @param context The context with access to the shared preferences file
     * @return The playlist status read
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Stays UNKNOWN while nothing is stored. valueOf throws IllegalArgumentException for a
        // string that is not a PlaylistStatus name; setStatus writes name(), which reads back.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Same file name and MODE_PRIVATE as saveStatus, so this reads what setStatus last
        // committed, from this or any earlier service instance.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (null != prefs) {
            if (prefs.contains(PREF_KEY_PLAYLIST_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Always ends in a dot, so appending a key yields a name under PREFS_NAME.
     */
    public static String getPrefix() {
        return PREFS_NAME + ".";
    }

    /**
     * Static, so the cache is shared process-wide and outlives any one service instance.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        // Lets other code fill the same process-wide cache that the load and expand branches
        // write, so a later ACTION_EXPAND or ACTION_SAVE uses this playlist.
        _loadedPlaylist = playlist;
    }

    /**
     * Saves the playlist to the given file
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, fails before any loader is made. The error
        // broadcast carries the filename only when it is non-null.
        final boolean validPlaylist = null != playlist;
        final boolean validFilename = (null != filename) && !"".equals(filename);
        if (!(validPlaylist && validFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Set only after validation; until saveFile returns, the SAVING status also makes
        // onDestroy leave this loader alone.
        setStatus(PlaylistStatus.SAVING);
        // Stored in the shared field so onStartCommand can mark it CANCELLED; the save result is
        // still judged only by whether saveFile throws.
        _playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (null != _playlistLoader) {
            try {
                _playlistLoader.saveFile(this, filename);
                // SAVED is committed before the broadcast, so a receiver calling isSaving already
                // gets false.
                setStatus(PlaylistStatus.SAVED);
                // Playlist saved, notify via the broadcaster
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void setStatus(PlaylistStatus status) {
        // commit() writes synchronously, so readStatus and the static is* checks see the new
        // status once this returns. broadcastError copies _status, so set the status before
        // broadcasting.
        _status = status;
        // Save status into shared preferences
        saveStatus(PREF_KEY_PLAYLIST_STATUS, status);
    }

    /**
     * The saved broadcast carries only the filename; receivers read the outcome from the action,
     * not from an EXTRA_STATUS.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        // Every broadcast here adds CATEGORY_DEFAULT, so a receiver's IntentFilter must list that
        // category, because each category of an intent has to be in the filter to match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        _broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (null != settings) {
            SharedPreferences.Editor settingsEditor = settings.edit();
            if (null != settingsEditor) {
                // Save status into shared preferences
                settingsEditor.putString(key, value.name());
                settingsEditor.commit();
            }
        }
    }

    /**
     * One error action serves every failure and cancel; receivers tell them apart by EXTRA_STATUS,
     * and the filename and id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends whatever setStatus stored last.
        intent.putExtra(EXTRA_STATUS, _status.name());
        if (null != filename) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlistId) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        _broadcaster.sendBroadcast(intent);
    }

    /**
     * Null until a load or expansion succeeds or setLoadedPlaylist stores a playlist.
     */
    static Playlist getLoadedPlaylist() {
        return _loadedPlaylist;
    }

    /**
     * With no status stored, readStatus gives UNKNOWN and this returns false.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus storedStatus = readStatus(context);
        return PlaylistStatus.EXPANDING == storedStatus;
    }

    /**
     * isLoading and isSaving both also count EXPANDING. All three read the persisted status, so
     * they need no running service and keep reporting the last stored value after it stops.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus storedStatus = readStatus(context);
        return (PlaylistStatus.LOADING == storedStatus) || (PlaylistStatus.EXPANDING == storedStatus);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus storedStatus = readStatus(context);
        return (PlaylistStatus.SAVING == storedStatus) || (PlaylistStatus.EXPANDING == storedStatus);
    }

    @Override
    public void onCreate() {
        // super.onCreate starts the IntentService worker that later calls onHandleIntent.
        super.onCreate();
        // Get the local broadcaster
        _broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is left alone. Otherwise an active load or save is
        // marked CANCELLED, and a preparing or running expansion is cancelled.
        if ((PlaylistStatus.SAVING != _status) && (null != _playlistLoader) &&
                (_playlistLoader.isLoading() || _playlistLoader.isSaving())) {
            // Writing the state directly lets the worker's loadPlaylist see isCancelled if
            // loadFile returns before the worker stops.
            _playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if ((null != _playlistExpander) && (_playlistExpander.isPreparing() || _playlistExpander.isExpanding())) {
            // cancel is called only on an expander still preparing or expanding; one that has
            // finished or was cancelled is left as it is.
            _playlistExpander.cancel();
        }
        // super.onDestroy quits the worker looper after the cancel flags are set.
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents arrive one at a time on the worker thread. A null intent does nothing.
        if (null != intent) {
            // Each recognised action ends in a return; an unrecognised one falls through and
            // leaves the status untouched.
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is committed before anything else, so isLoading reports true for the
                // whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Maximum age in millisecs of the stored playlist, one day by default
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);
                // A null or empty filename ends in ERROR_LOADING without calling loadPlaylist.
                if (null != filename && !"".equals(filename)) {
                    // Returns null for every outcome but FRESH; the status it leaves decides which
                    // broadcast follows.
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancelled while loading
                    if (_cancelled || (null != _playlistLoader) && _playlistLoader.isCancelled() || (null != _playlistExpander) && _playlistExpander.isCancelled()) {
                        // A cancel wins over a loaded playlist: it is neither cached nor announced
                        // as loaded.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // The error carries only the filename; no playlist id is sent for a
                        // cancelled load.
                        broadcastError(filename, null);
                        return;
                    }
                    if (null != playlist) {
                        if (null != playlist) {
                            Intent fb = new Intent();
                            fb.setAction(BROADCAST_PLAYLIST_LOADED);
                            fb.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast, so getLoadedPlaylist already returns it
                            // then.
                            _loadedPlaylist = playlist;
                            fb.putExtra(EXTRA_FILENAME, filename);
                            // Receivers get the playlist id here and can fetch the playlist itself
                            // through getLoadedPlaylist.
                            fb.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            _broadcaster.sendBroadcast(fb);

                        }
                        return;
                    } else {
                        // Send a feedback also in case it didnt load
                        Intent notLoadFb = new Intent();
                        // Reached when loadPlaylist returned null. EXTRA_STATUS is then STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        notLoadFb.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadFb.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadFb.putExtra(EXTRA_STATUS, _status.name());
                        notLoadFb.putExtra(EXTRA_FILENAME, filename);
                        // Failed loads that reached loadPlaylist come here, while an empty
                        // filename or a cancel goes out as BROADCAST_ERROR, so a receiver tracking
                        // loads needs both actions.
                        _broadcaster.sendBroadcast(notLoadFb);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                return;
            }
            if (ACTION_EXPAND.equals(action)) {
                // EXPANDING makes isLoading, isSaving and isExpanding all return true until the
                // status moves on.
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the cached playlist. With nothing cached it ends in
                // ERROR_EXPANDING, and the broadcast has neither filename nor id.
                final Playlist playlist = _loadedPlaylist;
                if (null != playlist) {
                    // Taken from the cached playlist, so the error broadcasts below name the
                    // playlist that was to be expanded.
                    final String playlistId = playlist.id;
                    // An absent id reads as 0, and getStringArray(0) throws
                    // Resources.NotFoundException. All four ids must therefore be supplied.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test and is then rejected by savePlaylist with
                    // ERROR_SAVING. Saving stays off unless the extra is true.
                    boolean savePlaylist = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Expand the loaded playlist
                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before this intent was handled skips the expansion.
                    if (_cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        // With null resources nothing is expanded and expandedPlaylist stays null.
                        Resources resources = getResources();
                        if (null != resources) {
                            // The expander starts from the cached playlist's id and title; the
                            // description, language, author and image URL are copied onto it
                            // before the tracks are added.
                            _playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (null != _playlistExpander) {
                                // The four arrays are read as given and handed to addTracks
                                // together; their lengths are not compared here.
                                String[] filesArray = resources.getStringArray(filesResId);
                                String[] titlesArray = resources.getStringArray(titlesResId);
                                String[] descriptionsArray = resources.getStringArray(descriptionsResId);
                                String[] trackTypesArray = resources.getStringArray(trackTypesResId);
                                // Populate the relative playlist info first
                                _playlistExpander.description = playlist.description;
                                _playlistExpander.language = playlist.language;
                                _playlistExpander.author = playlist.author;
                                _playlistExpander.imageUrl = playlist.imageUrl;
                                // A cancel from onStartCommand during addTracks or build is picked
                                // up by the isCancelled check below.
                                expandedPlaylist = _playlistExpander.addTracks(filesArray, titlesArray,
                                        descriptionsArray, trackTypesArray).build();
                            }
                        }
                    }

                    // Cancelled while expanding
                    if ((null != _playlistExpander) && _playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (null != expandedPlaylist) {
                        // The expanded broadcast and the cache update happen before any save, so
                        // they stand even if saving fails. The status then moves to SAVING, then
                        // SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService hears of the expanded playlist before the broadcast goes
                        // out and before the cache is replaced.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        Intent fb = new Intent();
                        fb.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        fb.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replacing the cache means a later ACTION_SAVE or ACTION_EXPAND starts
                        // from the expanded playlist, not the loaded one.
                        _loadedPlaylist = expandedPlaylist;
                        fb.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        // The expanded broadcast holds only the id; receivers get the playlist
                        // through getLoadedPlaylist.
                        _broadcaster.sendBroadcast(fb);

                        // Save the expanded playlist if requested
                        if (savePlaylist) {
                            // Runs on the same worker thread, so the save finishes before the next
                            // queued intent is handled.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // Reached when no expanded playlist was produced; the error carries the
                        // cached playlist's id.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            if (ACTION_SAVE.equals(action)) {
                // Saves whatever is cached. With nothing cached or no filename, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An explicit save and a save after expansion share savePlaylist, so they report
                // the same broadcasts and statuses.
                savePlaylist(_loadedPlaylist, filename);
                return;
            }
            if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
                return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        // Runs on the main thread before the intent is queued, so a cancel reaches the current
        // loader and expander while onHandleIntent is still busy.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Never cleared, so this instance treats every later load or expansion as
                // cancelled.
                _cancelled = true;
                // Marking the loader CANCELLED lets loadPlaylist see isCancelled after loadFile
                // and return null, and makes the load branch report CANCELLED_LOADING.
                if (null != _playlistLoader) {
                    _playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (null != _playlistExpander) {
                    // The expander's own cancel is used, and the expand branch later reads its
                    // isCancelled to report CANCELLED_EXPANDING.
                    _playlistExpander.cancel();
                }
                // stopSelf() without a start id stops the service even with intents still queued.
                // onDestroy then repeats the cancel checks.
                this.stopSelf();
            }
        }
        // super still queues the cancel intent, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startid);
    }
}
