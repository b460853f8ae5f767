/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread and
 * reports each outcome through local broadcasts. Each job first records a PlaylistStatus both in a
 * volatile field and in private shared preferences, so other components can poll progress through
 * the static readStatus helpers without binding to the service. A loaded or expanded playlist is
 * kept in a static field, and later EXPAND and SAVE intents work on that field, so they depend on
 * a prior successful load, expansion or setCurrentPlaylist call. Cancellation arrives on the main
 * thread through onStartCommand or onDestroy and reaches the running loader or expander through
 * their flags, which the worker checks once the job returns.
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

public class Audioplayer_1596551793_6f215f56c2_PlaylistManager extends IntentService {

    /**
     * Assigned in onCreate and used by every broadcast helper, so no broadcast can be sent before
     * onCreate has run.
     */
    private LocalBroadcastManager broadcaster;

    private static final String PACKAGE = "com.brirenex.lguyesleofln.Audioplayer_1596551793_6f215f56c2";

    /**
     * Exposed only through getPrefix.
     */
    private static final String PREFIX = PACKAGE + ".PlaylistManager.";

    /**
     * Preference key that setStatus writes the status name under and readStatus reads back.
     */
    private static final String PREF_STATUS = "STATUS";

    /**
     * Handled in onHandleIntent; CANCEL is also intercepted earlier in onStartCommand.
     */
    private static final String ACTION_LOAD = PACKAGE + ".PlaylistManager.action.LOAD";

    private static final String ACTION_EXPAND = PACKAGE + ".PlaylistManager.action.EXPAND";

    private static final String ACTION_SAVE = PACKAGE + ".PlaylistManager.action.SAVE";

    private static final String ACTION_CANCEL = PACKAGE + ".PlaylistManager.action.CANCEL";

    /* Local broadcasts sent by this service */
    private static final String BROADCAST_ERROR = PACKAGE + ".PlaylistManager.broadcast.ERROR";

    private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_SAVED = PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Extra keys use a different namespace from the actions and broadcasts, so senders and
     * receivers must use these exact strings.
     */
    private static final String EXTRA_FILENAME = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME";

    /**
     * A value of zero or less accepts a playlist of any age; if the extra is absent, the load uses
     * one day.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";

    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /* Status bundled in the ERROR and PLAYLIST_NOT_LOADED broadcasts */
    private static final String EXTRA_STATUS = "com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS";

    /**
     * Written on the main thread in onStartCommand and read on the worker thread; volatile makes
     * the write visible there.
     */
    private volatile boolean cancelled;

    /**
     * Mirrors the last value persisted by setStatus; the broadcast helpers copy its name into
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Holds the loader of the current load or save so the cancel paths on the main thread can flag
     * it.
     */
    private volatile Playlist.PlaylistLoader playlistFile;

    /**
     * Holds the expander of the current expansion so the cancel paths can stop it.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Static, so it outlives a single service instance within the process; replaced whenever a
     * load or expansion is broadcast.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1596551793_6f215f56c2_PlaylistManager() {
        // The name passed to super becomes the name of the worker thread.
        super(Audioplayer_1596551793_6f215f56c2_PlaylistManager.class.getSimpleName());
    }

    /* Static helper methods */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the persisted status instead of the field, so it works from any component even when no
     * service instance exists.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Sets the maximum age to 0, which loadPlaylist treats as accepting a playlist of any age; the
     * caller still has to start the service with the returned intent.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1596551793_6f215f56c2_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);

        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Leaves the loader alone while SAVING, so a save in progress is not flagged as cancelled; the
     * loader or expander is flagged only while it is still active.
     */
    @Override
    public void onDestroy() {
        // Signal PlaylistLoader to stop loading in the background thread
        if (status != PlaylistStatus.SAVING && playlistFile != null
                && (playlistFile.isOpening() || playlistFile.isReading())) {
            // The loader on the worker thread polls this state.
            playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        // Signal PlaylistExpander to stop expanding in the background thread
        if (playlistExpander != null
                && (playlistExpander.isStarted() || playlistExpander.isExpanding())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while an
     * earlier job is still running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                // Signal PlaylistLoader to stop loading in the background
                // thread
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }

                // Signal PlaylistExpander to stop expanding in the background
                // thread
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // Stopping the service triggers onDestroy, which repeats the cancel checks for any
                // job still active.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued here and reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Status is set before any work, so isLoadingOrExpanding reports true as soon as
                // the job starts.
                setStatus(PlaylistStatus.LOADING);

                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);

                final long maxAgeMillisecs = intent
                        .getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                DateUtils.DAY_IN_MILLIS);

                handleLoad(filename, maxAgeMillisecs);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                handleExpansion(intent);
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);

                // Saves the static current playlist; the intent carries only the target filename.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Nothing to do here
            }
        }
    }

    /**
     * A null or empty filename fails at once with ERROR_LOADING. Otherwise a loaded playlist is
     * broadcast only if none of the three cancel flags is set. When any flag is set, the job
     * reports CANCELLED_LOADING even if reading succeeded.
     */
    private void handleLoad(String filename, long maxAgeMillisecs) {
        if (filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
            return;
        }

        final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

        // The expander check also covers an expander left over from an earlier expansion in this
        // service instance.
        if (!cancelled
                && (playlistFile == null || !playlistFile.isCancelled())
                && (playlistExpander == null || !playlistExpander.isCancelled())) {
            if (playlist == null) {
                // The status extra gives the reason: NOT_FOUND, STALE or ERROR_LOADING.
                broadcastNotLoaded(filename);
            } else {
                broadcastPlaylistLoaded(playlist, filename);
            }
        } else {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
        }
    }

    /**
     * EXTRA_STATUS comes from the status field, so callers call setStatus first to carry the
     * reason. Filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();

        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    private void broadcastNotLoaded(String filename) {
        final Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(intent);
    }

    /**
     * Does nothing for a null playlist. Otherwise it makes the playlist current, so later EXPAND
     * and SAVE intents use it.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            final Intent intent = new Intent();

            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();

            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Makes the expanded playlist current, replacing the base playlist it was built from.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcaster.sendBroadcast(intent);
        }
    }

    /**
     * A null playlist or a null or empty filename fails with ERROR_SAVING. Otherwise the playlist
     * is written through a loader and the job ends as SAVED, or as ERROR_SAVING if an IOException
     * is thrown.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Set again here because handleExpansion calls this method while the status is
            // EXPANDED.
            setStatus(PlaylistStatus.SAVING);

            // Kept in the field so a CANCEL can flag it; onDestroy skips it because the status is
            // SAVING.
            playlistFile = new Playlist.PlaylistLoader(playlist);

            if (playlistFile == null) {
                return;
            }

            try {
                playlistFile.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(intent);
    }

    /**
     * Returns the playlist only when it opens cleanly and is fresh enough, and sets FRESH.
     * Otherwise it returns null with the status set to STALE, ERROR_LOADING or NOT_FOUND. After a
     * cancelled open, the status stays LOADING. Example with a one-day limit of 86,400,000 ms: a
     * playlist saved two hours ago has age 7,200,000, so it is read. One saved thirty hours ago
     * has age 108,000,000, so it is STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        playlistFile = new Playlist.PlaylistLoader();

        if (playlistFile != null) {
            try {
                // The current time is taken before open, so the time spent opening does not count
                // toward the age.
                final long millisecs = System.currentTimeMillis();

                playlistFile.open(this, filename);

                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    final long lastModified = millisecs - playlistFile.timestamp;

                    // A non-positive maximum age accepts a playlist of any age
                    if (maxAgeMillisecs <= 0
                            || (lastModified >= 0 && lastModified <= maxAgeMillisecs)) {
                        final Playlist playlist = playlistFile
                                .read(this);

                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told about the playlist before handleLoad broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);

                        return playlist;
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return null;
    }

    /**
     * Needs a current playlist, else it reports ERROR_EXPANDING. Resource ids default to 0 when
     * their extras are missing.
     */
    private void handleExpansion(Intent intent) {
        final Playlist playlist = currentPlaylist;

        if (playlist == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
        } else {
            final String playlistId = playlist.id;

            final int playlistFilesResId = intent
                    .getIntExtra(EXTRA_FILES_RES_ID, 0);

            final int titlesResId = intent
                    .getIntExtra(EXTRA_TITLES_RES_ID, 0);

            final int descriptionsResId = intent
                    .getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

            final int trackTypesResId = intent
                    .getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);

            // An empty filename disables saving. A null filename with the flag set still gets
            // here, and savePlaylist then reports ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(filename)
                    && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            final Playlist expanded;

            // A CANCEL received before the expansion starts ends the job without creating an
            // expander.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                expanded = null;
                return;
            } else {
                expanded = expandPlaylist(playlist,
                        playlistFilesResId, titlesResId, descriptionsResId,
                        trackTypesResId);
            }

            // After expanding, the expander's own cancel flag decides the outcome, whatever was
            // returned.
            if (playlistExpander != null && playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else {
                if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService is notified first, then the broadcast goes out, and the
                    // optional save runs last. A save leaves the status at SAVED or ERROR_SAVING
                    // instead of EXPANDED.
                    AudioService.onPlaylistExpanded(expanded);

                    broadcastPlaylistExpanded(expanded);

                    if (saveAfterExpanding) {
                        savePlaylist(expanded, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
        }
    }

    /**
     * Builds the expander with the base playlist's id and name, copies its title, author,
     * description and artwork, and feeds it four parallel resource arrays. Each id must name a
     * string-array resource, because Resources.getStringArray throws NotFoundException otherwise.
     */
    private Playlist expandPlaylist(Playlist basePlaylist, int filesResId,
                                    int titlesResId, int descriptionsResId,
                                    int trackTypesResId) {
        Playlist playlist = null;

        final Resources res = getResources();

        if (res != null) {
            // Kept in the field so the cancel paths can reach it while expand runs.
            playlistExpander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);

            if (playlistExpander != null) {
                final String[] files = res.getStringArray(filesResId);
                final String[] titles = res
                        .getStringArray(titlesResId);
                final String[] descriptions = res
                        .getStringArray(descriptionsResId);
                final String[] trackTypes = res
                        .getStringArray(trackTypesResId);

                playlistExpander.title = basePlaylist.title;
                playlistExpander.author = basePlaylist.author;
                playlistExpander.description = basePlaylist.description;

                playlistExpander.artwork = basePlaylist.artwork;

                // setTracks returns the expander itself, so expand runs on the same object.
                playlist = playlistExpander.setTracks(files, titles,
                        descriptions, trackTypes).expand();
            }
        }

        return playlist;
    }

    /**
     * The field feeds the broadcast extras, and the preference feeds readStatus in other
     * components; both must be updated together.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        putStatus(PREF_STATUS, status);
    }

    private void putStatus(String status, PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PACKAGE + ".PlaylistManager", MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(status, value.name());

                // commit writes synchronously on the worker thread, so the new status is stored
                // before the job moves on.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. Mode 0 is the value of MODE_PRIVATE, so it
     * opens the same file that putStatus writes, and the stored text must match a PlaylistStatus
     * constant name for valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = ctx.getSharedPreferences(PACKAGE + ".PlaylistManager", 0);

        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    public static String getPrefix() {
        return PREFIX;
    }

}
