/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome through in-process local broadcasts. Every state change goes
 * through setStatus, which keeps the state in a volatile field and also saves its name to shared
 * preferences. That lets static helpers such as isBusy and readStatus query it from other
 * components. A loaded or expanded playlist is held in the static currentPlaylist, which EXPAND
 * and SAVE then work on, so a LOAD or setCurrentPlaylist must come first. Cancel intents are
 * caught in onStartCommand on the main thread, which flags the running loader and expander.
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

public class Audioplayer_1596549730_c9ee32a2bf_PlaylistManager extends IntentService
{
    private static final String ACTION_CANCEL ;
    private static final String ACTION_EXPAND ;
    private static final String ACTION_LOAD ;
    private static final String ACTION_SAVE ;
    private static final String BROADCAST_ERROR ;
    private static final String BROADCAST_PLAYLIST_EXPANDED ;
    private static final String BROADCAST_PLAYLIST_LOADED ;
    private static final String BROADCAST_PLAYLIST_NOT_LOADED ;
    private static final String BROADCAST_PLAYLIST_SAVED ;
    private static final String EXTRA_DESCRIPTIONS_RES_ID ;
    private static final String EXTRA_FILENAME ;
    private static final String EXTRA_FILES_RES_ID ;
    private static final String EXTRA_MAX_AGE_MILLISECS ;
    private static final String EXTRA_PLAYLIST_ID ;
    private static final String EXTRA_SAVE_AFTER_EXPANDING ;
    private static final String EXTRA_STATUS ;
    private static final String EXTRA_TITLES_RES_ID ;
    private static final String EXTRA_TRACK_TYPES_RES_ID ;
    /**
     * Shared by every instance in the process: LOAD and EXPAND replace it on success, and EXPAND
     * and SAVE read it, so it outlives any one service instance.
     */
    private static Playlist currentPlaylist;
    /**
     * Only ever set to true (in onStartCommand), so once cancelled this instance treats later load
     * and expand work as cancelled; it is volatile because it is written on the main thread and
     * read on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager localBroadcast;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Starts as UNKNOWN in memory only; nothing is persisted until the first setStatus call.
     */
    private volatile PlaylistStatus status;
    
    static {
        // The action and broadcast strings start with the value returned by getPrefix, while the
        // extra keys use a shorter prefix without the class name.
        ACTION_LOAD = "com.example.playerapp.Audioplayer_1596549730_c9ee32a2bf.PlaylistManager.action.LOAD";
        ACTION_EXPAND = "com.example.playerapp.Audioplayer_1596549730_c9ee32a2bf.PlaylistManager.action.EXPAND";
        ACTION_SAVE = "com.example.playerapp.Audioplayer_1596549730_c9ee32a2bf.PlaylistManager.action.SAVE";
        ACTION_CANCEL = "com.example.playerapp.Audioplayer_1596549730_c9ee32a2bf.PlaylistManager.action.CANCEL";
        EXTRA_FILENAME = "com.example.playerapp.PlaylistManager.extra.FILENAME";
        EXTRA_MAX_AGE_MILLISECS = "com.example.playerapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
        EXTRA_PLAYLIST_ID = "com.example.playerapp.PlaylistManager.extra.PLAYLIST_ID";
        EXTRA_FILES_RES_ID = "com.example.playerapp.PlaylistManager.extra.FILES_RES_ID";
        EXTRA_TITLES_RES_ID = "com.example.playerapp.PlaylistManager.extra.TITLES_RES_ID";
        EXTRA_DESCRIPTIONS_RES_ID = "com.example.playerapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        EXTRA_TRACK_TYPES_RES_ID = "com.example.playerapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
        EXTRA_SAVE_AFTER_EXPANDING = "com.example.playerapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
        EXTRA_STATUS = "com.example.playerapp.PlaylistManager.extra.STATUS";
        BROADCAST_PLAYLIST_LOADED = "com.example.playerapp.Audioplayer_1596549730_c9ee32a2bf.PlaylistManager.broadcast.PLAYLIST_LOADED";
        BROADCAST_PLAYLIST_EXPANDED = "com.example.playerapp.Audioplayer_1596549730_c9ee32a2bf.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
        BROADCAST_PLAYLIST_SAVED = "com.example.playerapp.Audioplayer_1596549730_c9ee32a2bf.PlaylistManager.broadcast.PLAYLIST_SAVED";
        BROADCAST_PLAYLIST_NOT_LOADED = "com.example.playerapp.Audioplayer_1596549730_c9ee32a2bf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
        BROADCAST_ERROR = "com.example.playerapp.Audioplayer_1596549730_c9ee32a2bf.PlaylistManager.broadcast.ERROR";
    }
    
    public Audioplayer_1596549730_c9ee32a2bf_PlaylistManager() {
        super("Audioplayer_1596549730_c9ee32a2bf_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }
    
    /**
     * A max age of 0 makes loadPlaylist skip the freshness check, so the file is accepted however
     * old it is.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596549730_c9ee32a2bf_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    /**
     * Returns the playlist, or null with status set to STALE, NOT_FOUND or ERROR_LOADING; on
     * cancellation it returns null and leaves the status at its previous value so the caller can
     * spot the cancel.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null) {
            PlaylistStatus status;
            try {
                // Taken before open, so time spent opening the file is not counted in the age; the
                // check below compares it with loader.timestamp after open.
                final long currentTimeMillis = System.currentTimeMillis();
                this.loader.open(this, filename);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    // Example: with a max age of 86400000 (one day) and a timestamp two days old,
                    // age is 172800000, which exceeds the limit, so the result is STALE and null;
                    // a timestamp in the future gives a negative age and is also STALE.
                    final long age = currentTimeMillis - this.loader.timestamp;
                    // a non-positive maximum age accepts a playlist of any age
                    if (maxAge > 0L && (age < 0L || age > maxAge)) {
                        this.setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = this.loader.readPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    // The audio service is told about the new playlist here, before onHandleIntent
                    // publishes it to currentPlaylist and broadcasts LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                }
                else if (this.loader.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            }
            catch (FileNotFoundException ex) {
                status = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }
            this.setStatus(status);
        }
        return playlist;
    }
    
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell which failure or cancellation caused the error
        // broadcast.
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.localBroadcast.sendBroadcast(intent);
    }
    
    private void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        this.localBroadcast.sendBroadcast(intent);
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    public static String getPrefix() {
        return "com.example.playerapp.Audioplayer_1596549730_c9ee32a2bf.PlaylistManager.";
    }
    
    /**
     * True only for SAVING or EXPANDING, as read from the persisted status, so it works from any
     * component without a service instance.
     */
    static boolean isBusy(final ContextWrapper contextWrapper) {
        switch (readStatus(contextWrapper)) {
            default: {
                return false;
            }
            case SAVING:
            case EXPANDING: {
                return true;
            }
        }
    }
    
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * EXPANDING counts as loading as well as busy, so a caller checking either one sees an
     * expansion in progress.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        switch (readStatus(contextWrapper)) {
            default: {
                return false;
            }
            case LOADING:
            case EXPANDING: {
                return true;
            }
        }
    }
    
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        // This preferences file name and the STATUS key must match those used by storeStatus, or
        // the default UNKNOWN is returned.
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.example.playerapp.Audioplayer_1596549730_c9ee32a2bf.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            // valueOf expects a constant name, which is what storeStatus writes.
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }
    
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist, or a null or empty filename, skips the write and goes straight to
        // ERROR_SAVING with an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.write(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                // SAVED is stored before the broadcast, so a receiver that calls readStatus sees
                // the final state.
                this.broadcastSaved(filename);
                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }
    
    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audioplayer_1596549730_c9ee32a2bf_PlaylistManager.currentPlaylist = currentPlaylist;
    }
    
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.storeStatus("STATUS", status);
    }
    
    private void storeStatus(final String key, final PlaylistStatus playlistStatus) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.example.playerapp.Audioplayer_1596549730_c9ee32a2bf.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                // commit writes synchronously, so the new status is visible to readStatus as soon
                // as setStatus returns.
                edit.commit();
            }
        }
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because every broadcast below goes through it; it delivers only to
        // receivers in this process.
        this.localBroadcast = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A loader that is writing during SAVING is left alone so an in-progress save can finish;
        // reads and other writes are marked cancelled.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isReading() || this.loader.isWriting())) {
            this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra the limit defaults to one day; createLoadIntent always passes 0,
            // which means any age.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            if (filename != null && !"".equals(filename)) {
                final Playlist loaded = this.loadPlaylist(filename, maxAgeMillis);
                // Cancellation can come from the service flag, the loader or the expander; it
                // overrides the load result and is reported as CANCELLED_LOADING.
                if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }
                if (loaded == null) {
                    // Status here is STALE, NOT_FOUND, ERROR_LOADING or a value left unchanged,
                    // and it travels in the broadcast so receivers can tell why.
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    this.localBroadcast.sendBroadcast(broadcastIntent);
                    return;
                }
                if (loaded != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static field is updated before the broadcast, so receivers calling
                    // getCurrentPlaylist get the new playlist.
                    currentPlaylist = loaded;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
                    this.localBroadcast.sendBroadcast(broadcastIntent);
                }
            }
            else {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(filename, null);
            }
        }
        else if (ACTION_EXPAND.equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);
            // A local copy keeps this job on one playlist even if setCurrentPlaylist replaces the
            // static field meanwhile.
            final Playlist playlist = currentPlaylist;
            if (playlist == null) {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, null);
                return;
            }
            final String id = playlist.id;
            // Each array resource id defaults to 0 when the extra is missing.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes this check, in which case savePlaylist later rejects it and
            // reports ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist expanded;
            // Checked before any resource work, so a cancel that arrived earlier stops the job
            // early.
            if (this.cancelled) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError(null, playlist.id);
                expanded = null;
                return;
            }
            else if (playlist == null) {
                expanded = null;
            }
            else {
                final Resources resources = this.getResources();
                if (resources == null) {
                    expanded = null;
                }
                else {
                    // The expander takes the source playlist's id and name, and its title, author,
                    // description and artwork are copied below, so the result keeps the same
                    // identity.
                    this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    if (this.expander == null) {
                        expanded = null;
                    }
                    else {
                        final String[] files = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                        final String[] trackTypes = resources.getStringArray(trackTypesResId);
                        expander.title = playlist.title;
                        expander.author = playlist.author;
                        expander.description = playlist.description;
                        expander.artwork = playlist.artwork;
                        // The four parallel arrays supply the tracks; a null result from build
                        // leads to ERROR_EXPANDING.
                        expanded = expander.setTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // Checked again after building, so a cancel that arrives during expansion discards the
            // result instead of publishing it.
            if (this.expander != null && this.expander.isCancelled()) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError(null, id);
                return;
            }
            if (expanded != null) {
                this.setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expanded);
                if (expanded != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expanded;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                    this.localBroadcast.sendBroadcast(broadcastIntent);
                }
                // The save runs in the same call, after the EXPANDED broadcast, so observers see
                // EXPANDED and then SAVING followed by SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    this.savePlaylist(expanded, filename);
                }
            }
            else {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, id);
            }
        }
        else if (ACTION_SAVE.equals(action)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Saves whatever currentPlaylist holds; with no playlist or no filename the status
            // ends as ERROR_SAVING.
            this.savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        }
        else {
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // This runs on the main thread while onHandleIntent may be busy on the worker thread, so a
        // cancel acts at once instead of waiting its turn in the queue; the intent is still queued
        // by super, and onHandleIntent ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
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
}
