/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and keeps the result in a process-wide static playlist. Each step records a PlaylistStatus both
 * in a volatile field and in private SharedPreferences, so the static helpers can report progress
 * without a service instance. Outcomes go out as local broadcasts that carry the status name, file
 * name or playlist ID. A CANCEL intent is acted on as soon as it arrives in onStartCommand, which
 * marks the loader and expander cancelled so that checks on the worker drop their result.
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

public class Audioplayer_1596631633_ce2199b234_PlaylistManager extends IntentService
{
    /**
     * Created in onCreate; every broadcast helper sends through it, so none of them may run before
     * onCreate.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Shared by all instances and by callers through the static accessors, so it outlives any one
     * service run; LOAD, EXPAND and SAVE all read or replace it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread; onDestroy reads it to decide what to cancel.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent; checked after a load finishes and before an expansion is built.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader for the current load, or for the current save, because savePlaylist
     * replaces it; onDestroy uses the status to tell the two apart.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    
    /**
     * Reads the persisted status so any component can query it without the service; returns
     * UNKNOWN when nothing is stored yet. valueOf throws if the stored string is not a constant
     * name, and setStatus always writes name().
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus valueOf = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.brirenex.lguyesleofln.Audioplayer_1596631633_ce2199b234.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            valueOf = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", valueOf.name()));
        }
        return valueOf;
    }
    
    /**
     * True only for LOADING or EXPANDING: SAVING passes the null check, fails both comparisons and
     * returns false, while EXPANDING skips the inner return and reaches result = true.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final boolean fallback = false;
        final PlaylistStatus status = getStatus(contextWrapper);
        boolean result = fallback;
        if (status != null) {
            result = fallback;
            if (status != PlaylistStatus.LOADING) {
                final boolean notMatching = fallback;
                if (status != PlaylistStatus.EXPANDING) {
                    return notMatching;
                }
            }
            result = true;
        }
        return result;
    }
    
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Same shape as isLoadingOrExpanding, but true only for SAVING or EXPANDING.
     */
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final boolean fallback = false;
        final PlaylistStatus status = getStatus(contextWrapper);
        boolean result = fallback;
        if (status != null) {
            result = fallback;
            if (status != PlaylistStatus.SAVING) {
                final boolean notMatching = fallback;
                if (status != PlaylistStatus.EXPANDING) {
                    return notMatching;
                }
            }
            result = true;
        }
        return result;
    }
    
    /**
     * Sets a maximum age of 0, which turns off the staleness check in loadPlaylist; an intent
     * without that extra gets one day instead.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent("com.brirenex.lguyesleofln.Audioplayer_1596631633_ce2199b234.PlaylistManager.action.LOAD", null, context, Audioplayer_1596631633_ce2199b234_PlaylistManager.class);
        intent.putExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audioplayer_1596631633_ce2199b234_PlaylistManager.currentPlaylist = currentPlaylist;
    }
    
    static Playlist getCurrentPlaylist() {
        return Audioplayer_1596631633_ce2199b234_PlaylistManager.currentPlaylist;
    }
    
    public Audioplayer_1596631633_ce2199b234_PlaylistManager() {
        // The name labels the IntentService worker thread.
        super("Audioplayer_1596631633_ce2199b234_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A pending or running loader is marked cancelled only when no save is in progress,
        // because during SAVING this field holds the saving loader.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.brirenex.lguyesleofln.Audioplayer_1596631633_ce2199b234.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored first, so isLoadingOrExpanding reports true for the whole
                // request, even when the name is then rejected.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME");
                // Falls back to one day when the extra is absent; createLoadIntent always sets 0.
                final long maxAgeMillis = intent.getLongExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if (filename != null && !"".equals(filename)) {
                    final Playlist loaded = this.loadPlaylist(filename, maxAgeMillis);
                    // Any of the three cancel markers turns the outcome into CANCELLED_LOADING
                    // even if a playlist was read, so a late cancel still suppresses the loaded
                    // broadcast.
                    if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                        if (loaded != null) {
                            this.broadcastLoaded(filename, loaded);
                        }
                        else {
                            // loaded is null here, and the NOT_LOADED broadcast carries whatever
                            // status loadPlaylist left, such as STALE or NOT_FOUND.
                            this.broadcastNotLoaded(filename);
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
            }
            else if ("com.brirenex.lguyesleofln.Audioplayer_1596631633_ce2199b234.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Works on the static playlist from an earlier load or setCurrentPlaylist; without
                // one, the request falls through to ERROR_EXPANDING with no IDs.
                final Playlist currentPlaylist = Audioplayer_1596631633_ce2199b234_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    final String id = currentPlaylist.id;
                    boolean save = false;
                    // Each of the four resource IDs must name a string-array resource, since the
                    // default 0 names none; the four arrays go to addTracks together.
                    final int filesResId = intent.getIntExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME");
                    // Saving needs the flag and a name that is not empty; a null name passes this
                    // test, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                        save = true;
                    }
                    Playlist expand;
                    // A cancel seen before the build leaves the static playlist untouched.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, currentPlaylist.id);
                        expand = null;
                        return;
                    }
                    else if (currentPlaylist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (this.expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The expander starts from the ID and title, then copies author,
                                // artwork, description and category, so the built playlist keeps
                                // the current playlist's metadata.
                                expander.author = currentPlaylist.author;
                                expander.artwork = currentPlaylist.artwork;
                                expander.description = currentPlaylist.description;
                                expander.category = currentPlaylist.category;
                                expand = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                            else {
                                expand = null;
                            }
                        }
                        else {
                            expand = null;
                        }
                    }
                    else {
                        expand = null;
                    }
                    // Checked after the build, so a cancel during addTracks or build throws the
                    // result away without replacing the static playlist.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, id);
                        return;
                    }
                    if (expand != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist. broadcastExpanded makes it the
                        // static current playlist before any save runs.
                        AudioService.onPlaylistExpanded(expand);
                        this.broadcastExpanded(expand);
                        // The save runs on the expanded playlist in this same worker call, so its
                        // SAVING and SAVED statuses overwrite EXPANDED.
                        if (save) {
                            this.savePlaylist(expand, filename);
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, id);
                    }
                    return;
                }
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, null);
            }
            else if ("com.brirenex.lguyesleofln.Audioplayer_1596631633_ce2199b234.PlaylistManager.action.SAVE".equals(action)) {
                // Saves the static current playlist; a null playlist or a missing name ends in
                // ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Audioplayer_1596631633_ce2199b234_PlaylistManager.currentPlaylist, intent.getStringExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME"));
            }
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // CANCEL is handled here on the main thread, so it reaches work already running on the
        // worker; the intent is still passed on, and onHandleIntent has no branch for it.
        if (intent != null && "com.brirenex.lguyesleofln.Audioplayer_1596631633_ce2199b234.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed. In every case
     * but a cancel, the status says why.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null) {
            PlaylistStatus errorStatus;
            try {
                // The time is taken before open, so the age is measured from the start of the
                // request.
                final long currentTimeMillis = System.currentTimeMillis();
                this.loader.open(this, filename);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    // Example: with a maximum age of one day (86,400,000 ms) and a file stamped
                    // two days ago, age is 172,800,000 and the file is STALE; with a maximum age
                    // of 0, any timestamp passes.
                    final long age = currentTimeMillis - this.loader.timestamp;
                    // A positive maximum age rejects files that are older or dated in the future
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        this.setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    // This is the only path that produces a playlist; the status becomes FRESH and
                    // AudioService is told before the caller decides whether to broadcast.
                    playlist = this.loader.read(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
                else if (this.loader.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            }
            catch (FileNotFoundException ex) {
                // FileNotFoundException is caught before IOException because it is a subclass; in
                // the other order, Java rejects the second catch as unreachable.
                errorStatus = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }
            this.setStatus(errorStatus);
        }
        return playlist;
    }
    
    private void broadcastLoaded(final String filename, final Playlist currentPlaylist) {
        if (currentPlaylist != null) {
            final Intent intent = new Intent();
            intent.setAction("com.brirenex.lguyesleofln.Audioplayer_1596631633_ce2199b234.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The static playlist is replaced before sending, so a receiver that calls
            // getCurrentPlaylist sees the loaded one. A null playlist sends nothing and changes
            // nothing.
            Audioplayer_1596631633_ce2199b234_PlaylistManager.currentPlaylist = currentPlaylist;
            intent.putExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME", filename);
            intent.putExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID", currentPlaylist.id);
            this.broadcaster.sendBroadcast(intent);
        }
    }
    
    private void broadcastNotLoaded(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lguyesleofln.Audioplayer_1596631633_ce2199b234.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS", this.status.name());
        intent.putExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME", filename);
        this.broadcaster.sendBroadcast(intent);
    }
    
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
        else {
            this.setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field with one that wraps the playlist; from here on, a CANCEL
            // or onDestroy sees this saving loader.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastSaved(filename);
            }
            catch (IOException ex) {
                ex.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_SAVING);
                this.broadcastError(filename, null);
            }
        }
    }
    
    private void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lguyesleofln.Audioplayer_1596631633_ce2199b234.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME", filename);
        this.broadcaster.sendBroadcast(intent);
    }
    
    private void broadcastExpanded(final Playlist currentPlaylist) {
        if (currentPlaylist != null) {
            final Intent intent = new Intent();
            intent.setAction("com.brirenex.lguyesleofln.Audioplayer_1596631633_ce2199b234.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaced before sending, as in broadcastLoaded.
            Audioplayer_1596631633_ce2199b234_PlaylistManager.currentPlaylist = currentPlaylist;
            intent.putExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID", currentPlaylist.id);
            this.broadcaster.sendBroadcast(intent);
        }
    }
    
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        // The field feeds this instance's broadcasts, and the stored copy serves the static
        // queries; commit writes before returning, so the new value is readable as soon as this
        // call ends.
        this.saveStatus("STATUS", status);
    }
    
    private void saveStatus(final String key, final PlaylistStatus playlistStatus) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.brirenex.lguyesleofln.Audioplayer_1596631633_ce2199b234.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                edit.commit();
            }
        }
    }
    
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lguyesleofln.Audioplayer_1596631633_ce2199b234.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is always sent; the file name and playlist ID are sent only when known, so
        // receivers must allow either to be absent.
        intent.putExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcaster.sendBroadcast(intent);
    }
    
    /**
     * Matches the start of the action and broadcast strings; the extra keys use the shorter
     * com.brirenex.lguyesleofln.PlaylistManager.extra. prefix instead.
     */
    public static String getPackagePrefix() {
        return "com.brirenex.lguyesleofln.Audioplayer_1596631633_ce2199b234.PlaylistManager.";
    }
}
