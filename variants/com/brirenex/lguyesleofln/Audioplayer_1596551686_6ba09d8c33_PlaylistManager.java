/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread, and
 * reports each outcome two ways: through local broadcasts and through a PlaylistStatus stored in
 * private SharedPreferences that other components read with the static helpers. LOAD reads a file
 * through PlaylistLoader and hands the result to AudioService. EXPAND builds a larger playlist
 * from currentPlaylist plus four string-array resources through PlaylistExpander, and can go on to
 * save it. SAVE writes currentPlaylist out. The static currentPlaylist carries data between these
 * jobs, so EXPAND and SAVE only have something to work on after a successful LOAD or a call to
 * setCurrentPlaylist. CANCEL is caught on the main thread in onStartCommand, which flags the
 * running loader and expander and stops the service.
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

import com.brirenex.lguyesleofln.Playlist.PlaylistExpander;
import com.brirenex.lguyesleofln.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1596551686_6ba09d8c33_PlaylistManager extends IntentService {

    /**
     * Mirror of the last status written by setStatus; it is volatile because onDestroy reads it on
     * the main thread while jobs update it on the worker thread, and broadcastError copies it into
     * the STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced for every load or save; volatile so the main thread can mark the loader in flight
     * as CANCELLED from onStartCommand or onDestroy.
     */
    private volatile PlaylistLoader loader;

    /**
     * Assigned only by EXPAND, and volatile for the same cross-thread cancellation as loader.
     */
    private volatile PlaylistExpander expander;

    /**
     * Static, so the playlist outlives a single service instance and is visible to the
     * package-level getter; a successful LOAD and a successful EXPAND both overwrite it.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * Set by a CANCEL intent on the main thread and checked by LOAD and EXPAND; nothing here
     * clears it, so it stays true until this instance is destroyed.
     */
    private volatile boolean cancelled;

    public static String getActionPrefix()
    {
        return "com.brirenex.lguyesleofln.Audioplayer_1596551686_6ba09d8c33.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Reads the stored status rather than the field, so it works from any component without a
     * running service; it returns UNKNOWN when nothing has been stored yet, and valueOf throws
     * IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                                    "com.brirenex.lguyesleofln.Audioplayer_1596551686_6ba09d8c33.PlaylistManager",
                MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
        {
            String s = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(s);
        }
        return result;
    }

    /**
     * Builds a LOAD request with a maximum age of 0, which makes load skip the staleness test, so
     * the file is accepted however old its timestamp is.
     */
    static Intent createLoadIntent(Context context, String fileName)
    {
        Intent intent = new Intent("com.brirenex.lguyesleofln.Audioplayer_1596551686_6ba09d8c33.PlaylistManager.action.LOAD", null,
                context, Audioplayer_1596551686_6ba09d8c33_PlaylistManager.class);
        intent.putExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS",
                (long)(0));
        return intent;
    }

    /**
     * These predicates read the stored status, so they reflect the last job even after the service
     * has stopped, until the next setStatus overwrites it.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1596551686_6ba09d8c33_PlaylistManager() {
        super("Audioplayer_1596551686_6ba09d8c33_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this manager, so no job can report anything before onCreate
        // has run.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Each status change goes to both the field and preferences; commit writes before returning,
     * so readStatus sees the new value as soon as this call returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus("STATUS", status);
    }

    private void storeStatus(String key, PlaylistStatus status)
    {
        SharedPreferences prefs = this.getSharedPreferences(
                "com.brirenex.lguyesleofln.Audioplayer_1596551686_6ba09d8c33.PlaylistManager", MODE_PRIVATE);
        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns null when the file is stale, missing, unreadable, or when the loader reports
     * cancelled or failed. In the cancelled case the status is left as the caller set it; a
     * failure sets ERROR_LOADING.
     */
    private Playlist load(String fileName, long maxAgeMillisecs) {
        loader = new PlaylistLoader();
        if (loader==null) {
            return null;
        }
        Playlist playlist = null;
        try {
            long currentTimeMillis = System.currentTimeMillis();
            loader.open(this,
                    fileName);
            boolean cancelledOrFailed = loader.isCancelled() ||
                    loader.isFailed();
            if (!cancelledOrFailed) {
                // Example with the default one-day limit of 86400000 ms: a file stamped 90000000
                // ms ago is stale, and so is one stamped in the future, since its age is negative;
                // a limit of 0 disables both tests.
                long ageMillisecs = currentTimeMillis - loader.timestamp;
                if (maxAgeMillisecs > 0 && (ageMillisecs < 0 ||
                    ageMillisecs > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                }
                else {
                    // Status becomes FRESH only after read returns, and AudioService gets the
                    // playlist before onHandleIntent broadcasts PLAYLIST_LOADED.
                    playlist = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.playlistLoaded(playlist);
                }
            }
            else if (loader.isFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Writes the playlist through a new PlaylistLoader and broadcasts PLAYLIST_SAVED; a null
     * playlist, a null or empty name, or an IOException all fall through to ERROR_SAVING and an
     * ERROR broadcast.
     */
    private void save(Playlist playlist, String outPlaylistName) {
        if (playlist != null
                && outPlaylistName != null
                && !"".equals(outPlaylistName)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new PlaylistLoader(playlist);
            if (loader==null) {
                return;
            }
            try {
                loader.write(this,
                        outPlaylistName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(outPlaylistName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Status must be set before broadcastError, because that method copies the status field
        // into the STATUS extra.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(outPlaylistName, null);
    }

    private void broadcastSaved(String fileName) {
        Intent msg = new Intent();
        msg.setAction("com.brirenex.lguyesleofln.Audioplayer_1596551686_6ba09d8c33.PlaylistManager" +
                ".broadcast.PLAYLIST_SAVED");
        msg.addCategory(Intent.CATEGORY_DEFAULT);
        msg.putExtra(
                "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME",
                fileName);
        broadcastManager.sendBroadcast(msg);
    }


    /**
     * Sends the generic ERROR broadcast; the STATUS extra comes from the status field, so callers
     * set the specific error status first, and FILENAME and PLAYLIST_ID are added only when they
     * are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent msg = new Intent();
        msg.setAction("com.brirenex.lguyesleofln.Audioplayer_1596551686_6ba09d8c33.PlaylistManager" +
                ".broadcast.ERROR");
        msg.addCategory(Intent.CATEGORY_DEFAULT);
        msg.putExtra(
                "com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS",
                status.name());
        if (fileName != null) {
            msg.putExtra(
                    "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME",
                    fileName);
        }
        if (playlistId != null) {
            msg.putExtra(
                    "com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        }
        broadcastManager.sendBroadcast(msg);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the loader is left alone; otherwise a loader that is loading or
        // saving is flagged CANCELLED, and an expander that has started or is running is
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader!=null) {
                if (loader.isLoading() ||
                        loader.isSaving()) {
                    loader.state = PlaylistLoader.LoadState.CANCELLED;
                }
            }
        }
        if (expander != null &&
                (expander.isStarted() ||
                expander.isRunning()) ) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.brirenex.lguyesleofln.Audioplayer_1596551686_6ba09d8c33.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loader!=null) {
                    loader.state = PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the system to destroy the service, which leads to onDestroy
                // repeating the cancellation.
                stopSelf();
            }
        }
        // CANCEL is still passed to the superclass, so it is also queued, and onHandleIntent
        // ignores it there.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.brirenex.lguyesleofln.Audioplayer_1596551686_6ba09d8c33.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME");
                // defaults to one day
                long maxAgeMillisecs = intent.getLongExtra(
                        "com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                // An absent or empty file name fails at once with ERROR_LOADING, and no loader is
                // created.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                Playlist p = load(fileName, maxAgeMillisecs);
                // Checked after load returns, so a cancel that arrived during the read overrides
                // the LOADING status that load leaves in place, and is reported as
                // CANCELLED_LOADING.
                if (cancelled ||
                        ((loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                if (p != null) {
                    if (p != null) {
                        Intent msg = new Intent();
                        msg.setAction("com.brirenex.lguyesleofln.Audioplayer_1596551686_6ba09d8c33.PlaylistManager" +
                                ".broadcast.PLAYLIST_LOADED");
                        msg.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is set before the broadcast so that a receiver calling
                        // getCurrentPlaylist already sees the new playlist.
                        currentPlaylist = p;
                        msg.putExtra(
                                "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME",
                                fileName);
                        msg.putExtra(
                                "com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID",
                                p.id);
                        broadcastManager.sendBroadcast(msg);
                    }
                }
                else {
                    Intent msg = new Intent();
                    msg.setAction("com.brirenex.lguyesleofln.Audioplayer_1596551686_6ba09d8c33.PlaylistManager" +
                            ".broadcast.PLAYLIST_NOT_LOADED");
                    msg.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                    msg.putExtra(
                            "com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS",
                            status.name());
                    msg.putExtra(
                            "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME",
                            fileName);
                    broadcastManager.sendBroadcast(msg);
                    return;
                }
            }
            else if ("com.brirenex.lguyesleofln.Audioplayer_1596551686_6ba09d8c33.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on whatever currentPlaylist holds when this intent is dequeued;
                // with none loaded it reports ERROR_EXPANDING with neither a file name nor an id.
                Playlist playlist = currentPlaylist;
                Playlist result = null;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String expandedPlaylistId = playlist.id;

                // All four resource ids default to 0 when absent, and getStringArray throws
                // Resources.NotFoundException for 0, so callers must supply every one of them.
                int filesResourceId = intent.getIntExtra(
                        "com.brirenex.lguyesleofln.PlaylistManager.extra.FILES_RES_ID",
                        0);
                int titlesResourceId = intent.getIntExtra(
                        "com.brirenex.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID",
                        0);
                int descriptionsResourceId = intent.getIntExtra(
                        "com.brirenex.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                        0);
                int trackTypesResourceId = intent.getIntExtra(
                        "com.brirenex.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                        0);

                String outPlaylistName = intent.getStringExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME");

                // A null name passes the empty-string test, so with the flag set, save still runs
                // and then reports ERROR_SAVING for the null name; an empty name turns saving off.
                boolean saveAfterExpanding = (!"".equals(outPlaylistName) &&
                        intent.getBooleanExtra("com.brirenex.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                false));


                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                }
                else if (playlist != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        // The expander is seeded with the source playlist's id, title,
                        // description, author, category and tags before the resource tracks are
                        // added.
                        this.expander = new PlaylistExpander(playlist.id,
                                playlist.title);
                        if (this.expander != null) {
                            String[] files = res.getStringArray(filesResourceId);
                            String[] titles = res.getStringArray(titlesResourceId);
                            String[] descriptions = res.getStringArray(descriptionsResourceId);
                            String[] trackTypes = res.getStringArray(trackTypesResourceId);

                            expander.description = playlist.description;
                            expander.author = playlist.author;
                            expander.category = playlist.category;
                            expander.tags = playlist.tags;

                            result = expander.addTracks(files, titles,
                                    descriptions, trackTypes).build();
                        }
                    }
                }

                // A cancel during addTracks or build takes priority over a non-null result, and
                // the error carries the id captured before expansion.
                if (this.expander != null &&
                        (this.expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, expandedPlaylistId);
                    return;
                }
                else if (result != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the expanded result, which currentPlaylist also
                    // becomes.
                    AudioService.playlistExpanded(result);
                    if (result != null) {
                        Intent msg = new Intent();
                        msg.setAction("com.brirenex.lguyesleofln.Audioplayer_1596551686_6ba09d8c33.PlaylistManager" +
                                ".broadcast.PLAYLIST_EXPANDED");
                        msg.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = result;
                        msg.putExtra(
                                "com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID",
                                result.id);
                        broadcastManager.sendBroadcast(msg);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, expandedPlaylistId);
                    return;
                }

                // Saving runs only after a successful expansion that was not cancelled; it passes
                // result, which is the same object now held in currentPlaylist.
                if (saveAfterExpanding) {
                    save(result, outPlaylistName);
                }

            }
            else if ("com.brirenex.lguyesleofln.Audioplayer_1596551686_6ba09d8c33.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever currentPlaylist holds at this point, which may be a
                // playlist built by an earlier EXPAND.
                setStatus(PlaylistStatus.SAVING);
                final Playlist p = currentPlaylist;
                final String fileName = intent.getStringExtra(
                        "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME");
                save(p, fileName);
            }
            else if ("com.brirenex.lguyesleofln.Audioplayer_1596551686_6ba09d8c33.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

}
