/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each result as a local broadcast. A load reads a file through a PlaylistLoader,
 * rejects it as STALE when it is older than the requested age, and hands it to AudioService. An
 * expand builds a new playlist from the current one plus tracks read from four resource string
 * arrays. A save writes the current playlist. Every step's status goes both into a volatile field
 * and into SharedPreferences, so other components can query it through readStatus and the
 * isLoading, isSaving and isExpanding helpers. A cancel request is handled on the main thread in
 * onStartCommand, which flags the running loader or expander that the worker checks.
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

public class Audioplayer_1596551737_080679eba2_PlaylistManager extends IntentService {

  /**
   * Set in onCreate; every broadcast helper sends through it, so none of them may run before
   * onCreate.
   */
  private LocalBroadcastManager broadcaster;
  
  /**
   * Volatile because the worker thread writes it while onStartCommand and onDestroy read it on the
   * main thread; setStatus mirrors each change into the preferences.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set by a cancel request in onStartCommand; onHandleIntent checks it after a load and before an
   * expansion.
   */
  private volatile boolean cancelled;

  /**
   * Holds the running read or write job so that a cancel request or onDestroy on the main thread
   * can mark it cancelled.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;

  /**
   * Preferences file whose KEY_STATUS entry holds the PlaylistStatus constant name.
   */
  private static final String PREFS_NAME =
      "com.brirenex.lguyesleofln.Audioplayer_1596551737_080679eba2.PlaylistManager";
  private static final String KEY_STATUS = "STATUS";

  /**
   * Ends with a dot and prefixes the outgoing broadcast actions; getActionPrefix exposes it so
   * receivers can match them.
   */
  private static final String ACTION_PREFIX =
      "com.brirenex.lguyesleofln.Audioplayer_1596551737_080679eba2.PlaylistManager.";
  
  private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
  private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
  private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

  /**
   * Has no trailing dot; the request actions append ".action.X", so ACTION_LOAD is this prefix
   * followed by ".action.LOAD".
   */
  private static final String ACTION_PREFIX_ =
      "com.brirenex.lguyesleofln.Audioplayer_1596551737_080679eba2.PlaylistManager";
  private static final String ACTION_LOAD  = ACTION_PREFIX_ + ".action.LOAD";
  private static final String ACTION_EXPAND = ACTION_PREFIX_ + ".action.EXPAND";
  private static final String ACTION_SAVE = ACTION_PREFIX_ + ".action.SAVE";
  private static final String ACTION_CANCEL = ACTION_PREFIX_ + ".action.CANCEL";

  /**
   * The extras use a shorter key prefix than the actions do.
   */
  private static final String EXTRA_FILENAME =
      "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS =
      "com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS =
      "com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID =
      "com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_FILES_RES_ID =
      "com.brirenex.lguyesleofln.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID =
      "com.brirenex.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID =
      "com.brirenex.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID =
      "com.brirenex.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING =
      "com.brirenex.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * Static and shared with every caller; the loaded and expanded broadcast helpers and
   * setCurrentPlaylist replace it, and expand and save read it.
   */
  private static Playlist currentPlaylist;

  public Audioplayer_1596551737_080679eba2_PlaylistManager() {
    super("Audioplayer_1596551737_080679eba2_PlaylistManager");
  }

  /**
   * Puts a max age of 0, which loadPlaylist treats as no age limit; a load intent without this
   * extra gets a one-day limit instead.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent i = new Intent(ACTION_LOAD, null, context,
        Audioplayer_1596551737_080679eba2_PlaylistManager.class);
    i.putExtra(EXTRA_FILENAME, filename);
    i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return i;
  }

  /** Reads the status the playlist manager saves in SharedPreferences. */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    if (prefs != null && prefs.contains(KEY_STATUS))
      status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, status.name()));
    return status;
  }

  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }
  
  /**
   * Takes "now" before reading and compares it with the file's timestamp: with a one-day limit
   * (86,400,000 ms), a file stamped 90,000,000 ms earlier gives a delta above the limit and
   * returns null as STALE, and a future stamp (negative delta) is stale too. A null result also
   * covers not found, failure and cancellation; a cancelled read leaves the status at LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    Playlist playlist = null;
    // Stored in the field before reading so a cancel request arriving during the read can mark
    // this loader.
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        long timestamp = System.currentTimeMillis();
        loader.read(this, filename);
        if (!loader.isCancelled() && !loader.hasFailed()) {
          long delta = timestamp - loader.timestamp;
          if (maxAgeMillisecs > 0 && (delta < 0 || delta > maxAgeMillisecs)) {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = loader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        } else if (loader.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException ex) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ex) {
        ex.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error broadcast;
   * otherwise wraps the playlist in a new loader and writes it.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // Replaces the loader field, so a later cancel request targets this write.
    loader = new Playlist.PlaylistLoader(playlist);
    if (loader != null) {
      try {
        loader.write(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
      } catch (IOException ex) {
        ex.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
      }
    }
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * Like isLoading and isSaving below, reads the persisted status, so it works from any component
   * holding a ContextWrapper.
   */
  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  /**
   * EXPANDING counts as both loading and saving, so callers that check either one see an expansion
   * as busy.
   */
  static boolean isLoading(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null)
      return;
    final String action = intent.getAction();
    if (ACTION_LOAD.equals(action)) {
      setStatus(PlaylistStatus.LOADING);
      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      // With the extra absent, files older than one day are treated as stale.
      final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
      if (filename == null || "".equals(filename)) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
      // Checked after loading, so a cancelled load reports CANCELLED_LOADING as an error even when
      // a playlist was read.
      if (cancelled ||
          (loader != null && loader.isCancelled()) ||
          (expander != null && expander.isCancelled())) {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }
      // The loaded broadcast also makes this playlist the current one.
      if (playlist != null)
        broadcastPlaylistLoaded(playlist, filename);
      else
        broadcastPlaylistNotLoaded(filename);
    } else if (ACTION_EXPAND.equals(action)) {
      setStatus(PlaylistStatus.EXPANDING);
      // Snapshot of the shared playlist, so a concurrent setCurrentPlaylist does not change what
      // is expanded.
      final Playlist oldPlaylist = currentPlaylist;
      if (oldPlaylist == null ) {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      // Each resource id defaults to 0, which is never a valid resource, so getStringArray throws
      // Resources.NotFoundException if the extra is missing.
      int filesResId =
          intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
      int titlesResId =
          intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
      int descriptionsResId =
          intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
      int trackTypesResId =
          intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
      String filename =
          intent.getStringExtra(EXTRA_FILENAME);
      // False when the filename is the empty string or the flag extra is absent.
      boolean saveAfterExpanding = !"".equals(filename) &&
          intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
      Playlist playlist = null;
      // Checked before any resources are read, so a cancel that arrived earlier skips all the
      // expansion work.
      if (cancelled) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, oldPlaylist.id);
        return;
      } else if (oldPlaylist != null) {
        Resources resources = getResources();
        if (resources != null) {
          expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
          if (expander != null) {
            String[] fileUris = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            // Carry the old playlist's settings over to the expanded one.
            expander.settings = oldPlaylist.settings;
            expander.properties = oldPlaylist.properties;
            expander.metadata = oldPlaylist.metadata;
            expander.extras = oldPlaylist.extras;
            // The four arrays are passed together, one entry per track across all of them.
            playlist = expander.addTracks(fileUris, titles, descriptions, trackTypes).build();
          }
        }
      }
      // Catches a cancel that arrived while the expander was adding tracks or building.
      if (expander != null && expander.isCancelled()) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, oldPlaylist.id);
        return;
      }
      if (playlist != null) {
        setStatus(PlaylistStatus.EXPANDED);
        // The audio service receives the new playlist; currentPlaylist switches to it in the
        // broadcast that follows.
        AudioService.onPlaylistExpanded(playlist);
        broadcastPlaylistExpanded(playlist);
        // Runs after the expanded broadcast, which has already made this playlist the current one;
        // it saves this playlist directly.
        if (saveAfterExpanding)
          savePlaylist(playlist, filename);
      } else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, oldPlaylist.id);
      }
    } else if (ACTION_SAVE.equals(action)) {
      // Saves whatever currentPlaylist holds when this intent is handled, which may be null and
      // then ends in ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      String filename = intent.getStringExtra(EXTRA_FILENAME);
      savePlaylist(currentPlaylist, filename);
    } else if (ACTION_CANCEL.equals(action)) {
      // Cancellation is handled in onStartCommand.
    }
  }

  /**
   * Always carries the status name, so receivers can tell which step failed; the filename and
   * playlist id are added only when they are non-null.
   */
  private void broadcastError(String filename, String playlistId) {      
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
      intent.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null)
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    broadcaster.sendBroadcast(intent);
  }

  /**
   * Sets currentPlaylist before sending, so a receiver that calls getCurrentPlaylist sees the new
   * playlist.
   */
  private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
    if (playlist == null) {
      broadcastPlaylistNotLoaded(filename);
      return;
    }
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    currentPlaylist = playlist;
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    broadcaster.sendBroadcast(intent);
  }

  /**
   * As with a load, currentPlaylist switches before the broadcast goes out.
   */
  private void broadcastPlaylistExpanded(Playlist playlist) {
    if (playlist == null) {
      return;
    }
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    currentPlaylist = playlist;
    intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    broadcaster.sendBroadcast(intent);
  }

  /**
   * The status extra says why nothing loaded, for example STALE, NOT_FOUND or ERROR_LOADING.
   */
  private void broadcastPlaylistNotLoaded(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcaster.sendBroadcast(intent);
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcaster.sendBroadcast(intent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (loader != null)
          loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        if (expander != null)
          expander.cancel();
        stopSelf();
      }
    }
    return super.onStartCommand(intent,flags,startId);
  }

  @Override
  public void onDestroy() {
    // A loader is not cancelled here while the status is SAVING, so a write in progress is allowed
    // to run on.
    if (status != PlaylistStatus.SAVING &&
        loader != null &&
        (loader.isReading() || loader.isWriting()))
      loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    if (expander != null &&
        (expander.isExpanding() || expander.isBuilding()))
      expander.cancel();
    super.onDestroy();
  }

  /**
   * Updates the field and the preferences together, so the broadcasts and readStatus report the
   * same value.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus(KEY_STATUS, status);
  }

  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
    if (prefs != null) {
      SharedPreferences.Editor prefsEditor = prefs.edit();
      if (prefsEditor != null) {
        prefsEditor.putString(key, status.name());
        // commit writes synchronously, so a readStatus call made right after this returns sees the
        // new value.
        prefsEditor.commit();
      }
    }
  }

}
