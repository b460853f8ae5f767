/*
 * Keeps one playlist in a static field and runs load, expand and save requests against it; the
 * IntentService worker finishes each intent before it starts the next. A load reads the file
 * header, checks the file's age, reads the playlist and publishes it. An expand builds a new
 * playlist from the current one plus four string-array resources and may then save it. A save
 * writes the current playlist to a file. Each step records a PlaylistStatus both in a volatile
 * field and in shared preferences, and every outcome goes out as a local broadcast carrying the
 * file name, the playlist id or the status. Cancel requests skip the queue: onStartCommand flags
 * the running loader or expander on the main thread, and onDestroy cancels whatever is still
 * pending or running.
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
 * IntentService that loads, expands and saves the current playlist on one worker thread, one
 * intent at a time. Each status change is stored in shared preferences so that other components
 * can read it through the static getters.
 */
public class AudioplayerPlaylistManager extends IntentService
{
    /**
     * Name of the preferences file that holds the status; getStatus and saveStatus both open it
     * with mode 0, which is Context.MODE_PRIVATE.
     */
    private static final String PREFS_NAME;
    /**
     * Ends in a dot so that the suffixes added in the static block form dotted names;
     * getPrefsPrefix returns it unchanged.
     */
    private static final String PREFS_PREFIX;
    private static final String ACTION_LOAD;
    private static final String ACTION_EXPAND;
    private static final String ACTION_SAVE;
    private static final String ACTION_CANCEL;
    /**
     * Built from PREFS_PREFIX and then used as the base of the five broadcast action names.
     */
    private static final String BROADCAST_PREFIX;
    private static final String BROADCAST_PLAYLIST_LOADED;
    private static final String BROADCAST_PLAYLIST_NOT_LOADED;
    private static final String BROADCAST_PLAYLIST_EXPANDED;
    private static final String BROADCAST_PLAYLIST_SAVED;
    private static final String BROADCAST_ERROR;
    /**
     * Extra keys are shared by request intents and result broadcasts; EXTRA_FILENAME, for example,
     * is read from a load intent and echoed in the loaded broadcast.
     */
    private static final String EXTRA_PLAYLIST_ID;
    private static final String EXTRA_FILENAME;
    private static final String EXTRA_STATUS;
    /**
     * The four resource-id extras are read as ints in the expand branch, and each must name a
     * string array.
     */
    private static final String EXTRA_FILES_RES_ID;
    private static final String EXTRA_TITLES_RES_ID;
    private static final String EXTRA_DESCRIPTIONS_RES_ID;
    private static final String EXTRA_TRACK_TYPES_RES_ID;
    /**
     * Boolean extra read only by the expand branch; it is ignored when the file name is the empty
     * string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING;
    /**
     * Long extra; any value of 0 or below turns off the age check, because loadPlaylist tests
     * maxAgeMillis > 0 before it compares ages.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS;
    /**
     * Key under which the status name is stored in the PREFS_NAME preferences.
     */
    private static final String STATUS;
    /**
     * Static, so one playlist is shared by every instance of the service. It outlives the service
     * itself as long as the process lives.
     */
    private static Playlist currentPlaylist;
    /**
     * These fields are volatile because the main thread writes them in onStartCommand and
     * onDestroy while the worker thread reads them in onHandleIntent.
     */
    private volatile PlaylistStatus status;
    /**
     * A new loader replaces this one at the start of every load and every save, so onStartCommand
     * and onDestroy act on the loader created most recently.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Created only by the expand branch and kept after the job ends; the load branch also checks
     * it for cancellation.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * Set in onCreate, which the service lifecycle runs before any intent reaches onStartCommand
     * or onHandleIntent, so every broadcast helper depends on it.
     */
    private LocalBroadcastManager broadcastManager;
    
    public AudioplayerPlaylistManager() {
        // IntentService uses this string as the name of its worker thread.
        super("Audioplayer_1596550253_de43d4d3b4_PlaylistManager");
        // Only the in-memory field starts as UNKNOWN; any status stored by an earlier instance
        // stays in preferences until the first setStatus call.
        this.status = PlaylistStatus.UNKNOWN;
    }
    
    /**
     * Builds a load request for a fixed file name.
     */
    static Intent buildLoadIntent(final Context context, final String fileName) {
        // Naming both the action and this class makes an explicit intent, so it is delivered to
        // this service, and onHandleIntent then dispatches on the action.
        final Intent intent = new Intent(AudioplayerPlaylistManager.ACTION_LOAD, null, context, AudioplayerPlaylistManager.class);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_FILENAME, fileName);
        // A max age of 0 turns off the staleness check in loadPlaylist. Without this extra,
        // onHandleIntent falls back to a 24-hour limit.
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    /**
     * Returns null when the playlist is cancelled, failed, stale, missing or unreadable. Each of
     * these except cancel leaves its own status.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
        // Assigned to the field before any reading starts, so a cancel that arrives on the main
        // thread during readHeader can reach it.
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null) {
            try {
                // The time is read before the header so that the age does not include time spent
                // reading.
                final long currentTimeMillis = System.currentTimeMillis();
                // Reads only the header, which supplies the timestamp; the loader can report
                // itself cancelled or failed instead of throwing.
                this.loader.readHeader(this, fileName);
                if (this.loader.isCancelled() || this.loader.isFailed()) {
                    if (this.loader.isFailed()) {
                        this.setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    // A cancelled loader returns null without setting a status, and onHandleIntent
                    // then reports CANCELLED_LOADING.
                    return null;
                }
                // A negative age, meaning the header timestamp is in the future, also counts as
                // stale. For example, with maxAge 86400000 and a timestamp 90000000 ms old, the
                // playlist is STALE.
                final long ageMillis = currentTimeMillis - this.loader.timestamp;
                if (maxAgeMillis > 0L && (ageMillis < 0L || ageMillis > maxAgeMillis)) {
                    this.setStatus(PlaylistStatus.STALE);
                    return null;
                }
                // The full read runs only after the age check has passed or when the check is
                // turned off.
                playlist = this.loader.readPlaylist(this);
                this.setStatus(PlaylistStatus.FRESH);
                // AudioService gets the playlist here, before onHandleIntent stores it in
                // currentPlaylist and sends the loaded broadcast.
                AudioService.playlistLoaded(playlist);
            }
            catch (FileNotFoundException ex) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex) {
                ex.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * The stored string must be a PlaylistStatus name. Renaming an enum constant makes valueOf
     * throw for values saved under the old name.
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Mode 0 is MODE_PRIVATE. If no status has ever been stored, the result stays UNKNOWN.
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(AudioplayerPlaylistManager.PREFS_NAME, 0);
        if (sharedPreferences != null && sharedPreferences.contains(AudioplayerPlaylistManager.STATUS)) {
            result = PlaylistStatus.valueOf(sharedPreferences.getString(AudioplayerPlaylistManager.STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }
    
    /**
     * Exposes the prefix that every action and broadcast name built in the static block starts
     * with.
     */
    public static String getPrefsPrefix() {
        return AudioplayerPlaylistManager.PREFS_PREFIX;
    }
    
    /**
     * Replaces the shared playlist that expand and save both act on.
     */
    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        AudioplayerPlaylistManager.currentPlaylist = currentPlaylist;
    }
    
    /**
     * A null playlist or a null or empty file name fails at once with ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
            return;
        }
        this.setStatus(PlaylistStatus.SAVING);
        // The loader field is reused for writing. This is why onDestroy checks for SAVING before
        // it cancels the loader.
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader != null) {
            try {
                // Any IOException from the write lands in the catch below; on success, SAVED is
                // stored before the saved broadcast goes out.
                this.loader.write(this, fileName);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(fileName);
            }
            catch (IOException ex) {
                ex.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_SAVING);
                this.broadcastError(fileName, null);
            }
        }
    }
    
    /**
     * Every status change is persisted, not just held in memory, so the static getters see it from
     * other components.
     */
    private void setStatus(final PlaylistStatus status) {
        // The field feeds broadcastError and the not-loaded broadcast, while the persisted copy
        // feeds getStatus, isLoading, isExpanding and isBusySaving.
        this.status = status;
        this.saveStatus(AudioplayerPlaylistManager.STATUS, status);
    }
    
    private void broadcastPlaylistSaved(final String fileName) {
        // Carries only the file name; the saved playlist itself is not put in the intent.
        final Intent intent = new Intent();
        intent.setAction(AudioplayerPlaylistManager.BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(intent);
    }
    
    private void saveStatus(final String key, final PlaylistStatus playlistStatus) {
        // If the preferences or the editor is null, nothing is stored and only the in-memory
        // status changes.
        final SharedPreferences sharedPreferences = this.getSharedPreferences(AudioplayerPlaylistManager.PREFS_NAME, 0);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                // commit writes synchronously, so getStatus sees the new value as soon as
                // setStatus returns.
                edit.commit();
            }
        }
    }
    
    /**
     * EXTRA_STATUS is taken from the current status, so callers must call setStatus before calling
     * this method.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        // The file name and playlist id are optional; a null value leaves its extra out, so
        // receivers read null for it.
        final Intent intent = new Intent();
        intent.setAction(AudioplayerPlaylistManager.BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            intent.putExtra(AudioplayerPlaylistManager.EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(AudioplayerPlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Returns the playlist set most recently by a load, an expand or setCurrentPlaylist, and null
     * until one of them has run in this process.
     */
    static Playlist getCurrentPlaylist() {
        return AudioplayerPlaylistManager.currentPlaylist;
    }
    
    /**
     * Reads the persisted status, so it works from any component without a service instance.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Example: a stored EXPANDING makes isLoading, isExpanding and isBusySaving all return true,
     * while a stored LOADING makes only isLoading true.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        // Expanding also counts as loading.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isBusySaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        // Expanding also counts as busy saving, since an expand can end in a save.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this one local manager, so results stay inside the app's
        // process.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A write in progress is not cancelled when the service is destroyed. Only pending or
        // running loads are.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            // Writes the loader's state field directly; loadPlaylist and onHandleIntent then see
            // the cancel through isCancelled.
            this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            // The expander is cancelled whatever the status, because the SAVING exception above
            // applies only to the loader.
            this.expander.cancel();
        }
        super.onDestroy();
    }
    
    // Cancel requests are handled here so that they reach a load or expand already running on the worker thread.
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread while onHandleIntent may be busy on the worker; the null checks
        // cover a cancel that arrives before any job has started.
        if (intent != null && AudioplayerPlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
            // Nothing in this class clears this flag, so it stays set for the rest of this
            // instance's life.
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // stopSelf leads to onDestroy, which repeats the cancel for anything still pending or
            // running.
            this.stopSelf();
        }
        // The cancel intent is still queued to the worker. It reaches the last branch of
        // onHandleIntent and does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent is ignored with no status change.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (AudioplayerPlaylistManager.ACTION_LOAD.equals(action)) {
            // LOADING is stored before the file name is checked, so even an invalid request passes
            // through LOADING on its way to ERROR_LOADING.
            this.setStatus(PlaylistStatus.LOADING);
            final String fileName = intent.getStringExtra(AudioplayerPlaylistManager.EXTRA_FILENAME);
            // When the extra is absent, the default is 86400000 ms, which is 24 hours.
            final long maxAgeMillis = intent.getLongExtra(AudioplayerPlaylistManager.EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            if (fileName == null || "".equals(fileName)) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(fileName, null);
                return;
            }
            final Playlist playlist = this.loadPlaylist(fileName, maxAgeMillis);
            // Cancellation is checked after the load, because loadPlaylist returns null when
            // cancelled. Without this check, a cancel would be reported as not loaded.
            if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.broadcastError(fileName, null);
            }
            else if (playlist != null) {
                if (playlist != null) {
                    final Intent loadedIntent = new Intent();
                    loadedIntent.setAction(AudioplayerPlaylistManager.BROADCAST_PLAYLIST_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The shared playlist is set before the broadcast so that receivers calling
                    // getCurrentPlaylist see the new one.
                    AudioplayerPlaylistManager.currentPlaylist = playlist;
                    loadedIntent.putExtra(AudioplayerPlaylistManager.EXTRA_FILENAME, fileName);
                    // Receivers get the playlist id in the broadcast and the playlist itself
                    // through getCurrentPlaylist.
                    loadedIntent.putExtra(AudioplayerPlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                    this.broadcastManager.sendBroadcast(loadedIntent);
                    return;
                }
            }
            else {
                // Reached when the load was not cancelled but still returned null.
                final Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(AudioplayerPlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Receivers learn why the load failed from the status that loadPlaylist left, such
                // as STALE or NOT_FOUND.
                notLoadedIntent.putExtra(AudioplayerPlaylistManager.EXTRA_STATUS, this.status.name());
                notLoadedIntent.putExtra(AudioplayerPlaylistManager.EXTRA_FILENAME, fileName);
                this.broadcastManager.sendBroadcast(notLoadedIntent);
            }
        }
        else if (AudioplayerPlaylistManager.ACTION_EXPAND.equals(action)) {
            // EXPANDING is stored first, so isLoading and isBusySaving both report true for the
            // whole expand.
            this.setStatus(PlaylistStatus.EXPANDING);
            // The shared playlist is read once into a local so that the whole expand works on one
            // instance.
            final Playlist currentPlaylist = AudioplayerPlaylistManager.currentPlaylist;
            if (currentPlaylist == null) {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, null);
                return;
            }
            // The id is taken now so that the error broadcasts below carry the source playlist's
            // id.
            final String playlistId = currentPlaylist.id;
            // A missing id defaults to 0. Resources.getStringArray throws
            // Resources.NotFoundException for it, so all four ids must be supplied.
            final int filesResId = intent.getIntExtra(AudioplayerPlaylistManager.EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(AudioplayerPlaylistManager.EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(AudioplayerPlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(AudioplayerPlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
            final String fileName = intent.getStringExtra(AudioplayerPlaylistManager.EXTRA_FILENAME);
            // Held as an int, 1 to save and 0 to skip, and tested against 0 before savePlaylist is
            // called.
            int saveAfterExpanding = 0;
            // Only an empty file name turns off saving. A null name still lets the flag through,
            // and savePlaylist then fails with ERROR_SAVING.
            if (!"".equals(fileName)) {
                saveAfterExpanding = (intent.getBooleanExtra(AudioplayerPlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false) ? 1 : 0);
            }
            Playlist expandedPlaylist;
            // A cancel that arrived before this point ends the job before any resource is read and
            // leaves currentPlaylist as it was.
            if (this.cancelled) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError(null, currentPlaylist.id);
                expandedPlaylist = null;
                return;
            }
            else if (currentPlaylist != null) {
                final Resources resources = this.getResources();
                if (resources != null) {
                    // The new playlist keeps the source's id and name; author, year, genre and
                    // artwork are copied onto the expander next.
                    this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                    if (this.expander != null) {
                        // The four arrays are passed to addTracks together; how their entries are
                        // paired is decided inside PlaylistExpander.
                        final String[] files = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                        final String[] trackTypes = resources.getStringArray(trackTypesResId);
                        final Playlist.PlaylistExpander expander = this.expander;
                        expander.author = currentPlaylist.author;
                        expander.year = currentPlaylist.year;
                        expander.genre = currentPlaylist.genre;
                        expander.artwork = currentPlaylist.artwork;
                        // The currentPlaylist field is not reassigned here; that happens only on
                        // the success path below.
                        expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).toPlaylist();
                    }
                    else {
                        expandedPlaylist = null;
                    }
                }
                else {
                    expandedPlaylist = null;
                }
            }
            else {
                expandedPlaylist = null;
            }
            // The expander can be cancelled from the main thread while addTracks is running. A
            // cancel wins over any result.
            if (this.expander != null && this.expander.isCancelled()) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError(null, playlistId);
                return;
            }
            if (expandedPlaylist != null) {
                this.setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the expanded playlist; the shared field is replaced only
                // below.
                AudioService.playlistExpanded(expandedPlaylist);
                if (expandedPlaylist != null) {
                    final Intent expandedIntent = new Intent();
                    expandedIntent.setAction(AudioplayerPlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The shared playlist is replaced before the broadcast, as in the load branch.
                    AudioplayerPlaylistManager.currentPlaylist = expandedPlaylist;
                    expandedIntent.putExtra(AudioplayerPlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    this.broadcastManager.sendBroadcast(expandedIntent);
                }
                // Runs after the expanded broadcast, so receivers hear EXPANDED before the status
                // moves on to SAVING and then to SAVED or ERROR_SAVING.
                if (saveAfterExpanding != 0) {
                    this.savePlaylist(expandedPlaylist, fileName);
                }
            }
            else {
                // Reached when no expanded playlist was built, for example when getResources
                // returned null.
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, playlistId);
            }
        }
        else if (AudioplayerPlaylistManager.ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again itself, because the expand path also calls it.
            this.setStatus(PlaylistStatus.SAVING);
            // Saves whatever currentPlaylist holds; when nothing has been loaded or set,
            // savePlaylist fails with ERROR_SAVING.
            this.savePlaylist(AudioplayerPlaylistManager.currentPlaylist, intent.getStringExtra(AudioplayerPlaylistManager.EXTRA_FILENAME));
        }
        else {
            // Cancel is fully handled in onStartCommand. Nothing is left to do here.
            AudioplayerPlaylistManager.ACTION_CANCEL.equals(action);
        }
    }
    
    static {
        // Every action and broadcast string is built from PREFS_PREFIX, for example ACTION_LOAD =
        // PREFS_PREFIX + "action.LOAD". Changing the prefix changes all of them, so senders and
        // receivers must change together. Changing PREFS_NAME loses any stored status.
        PREFS_NAME = "com.example.lguyesleofln.Audioplayer_1596550253_de43d4d3b4.PlaylistManager";
        PREFS_PREFIX = "com.example.lguyesleofln.Audioplayer_1596550253_de43d4d3b4.PlaylistManager.";
        ACTION_LOAD = String.valueOf(AudioplayerPlaylistManager.PREFS_PREFIX) + "action.LOAD";
        ACTION_EXPAND = String.valueOf(AudioplayerPlaylistManager.PREFS_PREFIX) + "action.EXPAND";
        ACTION_SAVE = String.valueOf(AudioplayerPlaylistManager.PREFS_PREFIX) + "action.SAVE";
        ACTION_CANCEL = String.valueOf(AudioplayerPlaylistManager.PREFS_PREFIX) + "action.CANCEL";
        // BROADCAST_PREFIX must be assigned before the five broadcast names below, because static
        // initializers run in the order they are written.
        BROADCAST_PREFIX = String.valueOf(AudioplayerPlaylistManager.PREFS_PREFIX) + "broadcast.";
        BROADCAST_PLAYLIST_LOADED = String.valueOf(AudioplayerPlaylistManager.BROADCAST_PREFIX) + "PLAYLIST_LOADED";
        BROADCAST_PLAYLIST_NOT_LOADED = String.valueOf(AudioplayerPlaylistManager.BROADCAST_PREFIX) + "PLAYLIST_NOT_LOADED";
        BROADCAST_PLAYLIST_EXPANDED = String.valueOf(AudioplayerPlaylistManager.BROADCAST_PREFIX) + "PLAYLIST_EXPANDED";
        BROADCAST_PLAYLIST_SAVED = String.valueOf(AudioplayerPlaylistManager.BROADCAST_PREFIX) + "PLAYLIST_SAVED";
        BROADCAST_ERROR = String.valueOf(AudioplayerPlaylistManager.BROADCAST_PREFIX) + "ERROR";
        // Extra keys use their own fixed prefix, not PREFS_PREFIX.
        EXTRA_PLAYLIST_ID = "com.example.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";
        EXTRA_FILENAME = "com.example.lguyesleofln.PlaylistManager.extra.FILENAME";
        EXTRA_STATUS = "com.example.lguyesleofln.PlaylistManager.extra.STATUS";
        EXTRA_FILES_RES_ID = "com.example.lguyesleofln.PlaylistManager.extra.FILES_RES_ID";
        EXTRA_TITLES_RES_ID = "com.example.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID";
        EXTRA_DESCRIPTIONS_RES_ID = "com.example.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        EXTRA_TRACK_TYPES_RES_ID = "com.example.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
        EXTRA_SAVE_AFTER_EXPANDING = "com.example.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
        EXTRA_MAX_AGE_MILLISECS = "com.example.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
        // Plain key shared by saveStatus and getStatus.
        STATUS = "STATUS";
    }
}
