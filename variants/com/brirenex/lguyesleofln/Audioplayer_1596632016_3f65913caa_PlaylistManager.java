/*
 * Runs playlist work (load, expand from string-array resources, save) one intent at a time on the
 * IntentService worker thread, and reports each outcome as a local broadcast. The loaded or
 * expanded playlist is kept in a static field that other classes read and write through
 * getCurrentPlaylist and setCurrentPlaylist. Each status change is stored both in a volatile field
 * and in private SharedPreferences, so the static isLoading/isExpanding/isSaving checks can read
 * it from any context without a service instance. A CANCEL intent is acted on in onStartCommand on
 * the main thread, not in the queue: it flags the live tasks, and the worker checks those flags
 * after loading or expanding.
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
 * An {@link IntentService} that loads, expands and saves playlists on a
 * separate handler thread and reports the outcome through local broadcasts.
 */
public class Audioplayer_1596632016_3f65913caa_PlaylistManager extends IntentService {
  
  // IntentService can perform, e.g. ACTION_LOAD_PLAYLIST
  private static final String ACTION_LOAD_PLAYLIST =
      getActionPrefix() + "action.LOAD";
  private static final String ACTION_EXPAND_PLAYLIST =
      getActionPrefix() + "action.EXPAND";
  private static final String ACTION_CANCEL =
      getActionPrefix() + "action.CANCEL";
  private static final String ACTION_SAVE_PLAYLIST =
      getActionPrefix() + "action.SAVE";

  // Parameters
  private static final String EXTRA_FILENAME =
      "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_STATUS =
      "com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS";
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
   * Freshness limit in milliseconds; zero or negative turns off the age check in loadPlaylist, and
   * when the extra is absent onHandleIntent uses one day instead.
   */
  private static final String EXTRA_MAX_AGE_MILLISECS =
      "com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS";

  // Broadcast action strings (to be consumed elsewhere via a BroadcastReceiver)
  private static final String BROADCAST_PLAYLIST_LOADED =
      getActionPrefix() + "broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED =
      getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED =
      getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_ERROR =
      getActionPrefix() + "broadcast.ERROR";
  private static final String BROADCAST_PLAYLIST_SAVED =
      getActionPrefix() + "broadcast.PLAYLIST_SAVED";

  // Broadcast intent extras (keys)
  private static final String EXTRA_PLAYLIST_ID =
      "com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";


  /**
   * Set in onCreate; every broadcast below goes through it, so receivers must be registered with
   * the same LocalBroadcastManager in this process.
   */
  private LocalBroadcastManager broadcastManager;

  /**
   * Static, so it outlives a single service instance; the worker thread replaces it only after a
   * successful load or expand.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onDestroy reads it on the main thread while onHandleIntent changes it on the
   * worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * The running tasks are kept in fields so onStartCommand and onDestroy, on the main thread, can
   * mark them cancelled while the worker thread is inside them.
   */
  private volatile Playlist.PlaylistLoader loadTask;
  private volatile Playlist.PlaylistExpander expandTask;
  /**
   * Set only by a CANCEL intent; the load and expand branches check it after their work and report
   * a cancel instead of a result.
   */
  private volatile boolean cancelled;


  /**
   * Creates an intent that starts this service to perform action ACTION_LOAD_PLAYLIST with the
   * given parameters. If the service is already performing a task this action will be queued.
   *
   * @see android.app.IntentService
   */
  static Intent createLoadIntent(Context context, String filename) {
    // The action selects the branch in onHandleIntent, and the explicit class routes the intent to
    // this service.
    Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context,
        Audioplayer_1596632016_3f65913caa_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // Passing 0 makes every file count as fresh; without this extra onHandleIntent would apply its
    // one-day default.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);  // 0 = Not stale, regardless of age
    return intent;
  }

  /**
   * Returns null when the file is stale, missing, unreadable, or its open was cancelled or failed.
   * After a cancel the status stays LOADING; after a failure it is ERROR_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAge) {
    Playlist playlist = null;
    loadTask = new Playlist.PlaylistLoader();
    if (loadTask != null) {
      try {
        // The time is taken before open, so the age is measured from the start of the request, not
        // from after the file I/O.
        long now = System.currentTimeMillis();
        loadTask.open(this, filename);

        if (!loadTask.isCancelled() && !loadTask.hasFailed()) {
          // A positive maxAge rejects files older than maxAge or dated in the future
          long age = now - loadTask.timestamp;
          if (maxAge > 0 && (age < 0 || age > maxAge)) {
            setStatus(PlaylistStatus.STALE);
            return null;
          }
          // Load the playlist from storage
          playlist = loadTask.load(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService hears of the playlist here, before onHandleIntent stores it in
          // currentPlaylist and broadcasts.
          AudioService.onPlaylistLoaded(playlist);
        } else if (loadTask.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException ex) { setStatus(PlaylistStatus.NOT_FOUND); }
      catch (IOException ex) { ex.printStackTrace(); setStatus(PlaylistStatus.ERROR_LOADING); }
    }
    return playlist;
  }  // loadPlaylist

  /**
   * Reads the name that putStatus stored under "STATUS" in the same preferences file; it is
   * UNKNOWN when nothing was stored, and valueOf throws if the stored name is no longer a
   * PlaylistStatus constant.
   */
  static PlaylistStatus getStatus(ContextWrapper ctx) {
    PlaylistStatus ps = PlaylistStatus.UNKNOWN;
    SharedPreferences sp = ctx.getSharedPreferences(
        "com.brirenex.lguyesleofln.Audioplayer_1596632016_3f65913caa.PlaylistManager",
        Context.MODE_PRIVATE);
    if (sp != null && sp.contains("STATUS"))
      ps = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return ps;
  }

  /**
   * Common prefix of every action and broadcast string, so a receiver's filter must use these
   * exact strings.
   */
  public static String getActionPrefix() {
    return "com.brirenex.lguyesleofln.Audioplayer_1596632016_3f65913caa.PlaylistManager.";
  }


  static void setCurrentPlaylist(Playlist p) { currentPlaylist = p; }

  /**
   * A null playlist, or a null or empty filename, skips the save and reaches the ERROR_SAVING
   * tail; a successful save returns early, so only one broadcast is ever sent.
   */
  private void savePlaylist(Playlist p, String filename) {
    // Saves the playlist under filename, then broadcasts PLAYLIST_SAVED or ERROR
    if (p != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      // The save runs through loadTask, so this is the task onDestroy leaves alone while the
      // status is SAVING.
      loadTask = new Playlist.PlaylistLoader(p);
      if (loadTask == null) {
        return;
      }
      try {
        loadTask.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
        return;
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }  // savePlaylist

  /**
   * The field and the preferences are updated together, so code in this service and the static
   * checks see the same value.
   */
  private void setStatus(PlaylistStatus ps) {
    status = ps;
    putStatus("STATUS", status);
  }

  private void broadcastSaved(String filename) {
    // Broadcast latest playlist name to interested receivers
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * commit writes synchronously, so a getStatus call made right after setStatus returns already
   * sees the new value.
   */
  private void putStatus(String key, PlaylistStatus value) {
    SharedPreferences sp = getSharedPreferences(
        "com.brirenex.lguyesleofln.Audioplayer_1596632016_3f65913caa.PlaylistManager",
        Context.MODE_PRIVATE);
    if (sp != null) {
      SharedPreferences.Editor editor = sp.edit();
      if (editor != null) {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }

  /**
   * The status is read when the broadcast is sent, so callers set the failure status before
   * calling this.
   */
  private void broadcastError(String filename, String id) {
    // Broadcast last update status, plus filename, and/or current playlist id, if not null
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
      intent.putExtra(EXTRA_FILENAME, filename);
    if (id != null)
      intent.putExtra(EXTRA_PLAYLIST_ID, id);
    broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist() { return currentPlaylist; }

  /**
   * These three checks read the persisted status, not the field, so they work from any context
   * even when no service instance exists.
   */
  static boolean isExpanding(ContextWrapper ctx) {
    return getStatus(ctx) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper ctx) {
    PlaylistStatus ps = getStatus(ctx);
    return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper ctx) {
    PlaylistStatus ps = getStatus(ctx);
    return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING;
  }

  /**
   * IntentService uses this name for its worker thread.
   */
  public Audioplayer_1596632016_3f65913caa_PlaylistManager() {
    super("Audioplayer_1596632016_3f65913caa_PlaylistManager");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * The expand task is cancelled whatever the status; only the loader is spared during a save.
   */
  @Override
  public void onDestroy() {
    // Cancel unfinished work, unless a save is in progress
    if (status != PlaylistStatus.SAVING) {
      if (loadTask != null) {
        if (loadTask.isRunning() || loadTask.isPending())
          loadTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      }
    }
    if (expandTask != null)
      if (expandTask.isRunning() || expandTask.isPending())
        expandTask.cancel();
    super.onDestroy();
  }  // onDestroy

  /**
   * The IntentService calls this method from the default worker thread with
   * the intent that started the service. When this method returns, IntentService
   * stops the service, as appropriate.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    // Runs on the single worker thread, so LOAD, EXPAND and SAVE intents are handled one at a time
    // in the order they arrived.
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD_PLAYLIST.equals(action)) {

        // First get the intent parameters (extras) -- default maximum age is one day
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }

        Playlist p = loadPlaylist(filename, maxAge);
        // A cancel wins even when a playlist was loaded: the result is dropped, currentPlaylist is
        // left unchanged and only an error is broadcast.
        if (cancelled || (loadTask != null && loadTask.isCancelled()) ||
            (expandTask != null && expandTask.isCancelled())) {
          // Cancel was requested before or while loading
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }

        if (p != null) {
          if (p != null) {
            Intent intentForBroadcast = new Intent();
            intentForBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            intentForBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist changes only on this success path; STALE, NOT_FOUND and error
            // results keep the previous playlist.
            currentPlaylist = p;
            intentForBroadcast.putExtra(EXTRA_FILENAME, filename);
            intentForBroadcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
            broadcastManager.sendBroadcast(intentForBroadcast);
          }
        }
        else {
          Intent intentForBroadcast = new Intent();
          intentForBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          intentForBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
          // The status is STALE, NOT_FOUND or ERROR_LOADING.
          intentForBroadcast.putExtra(EXTRA_STATUS, status.name());
          intentForBroadcast.putExtra(EXTRA_FILENAME, filename);
          broadcastManager.sendBroadcast(intentForBroadcast);
        }

      } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // A local copy is used so that a setCurrentPlaylist call from another thread cannot change
        // the playlist partway through the expansion.
        Playlist current = currentPlaylist;
        Playlist p = null;
        String id = null;
        if (current != null) {
          id = current.id;
          // Each id defaults to 0, which is not a valid resource id, so getStringArray would throw
          // unless the caller supplies all four ids.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename passes this check, because "".equals(null) is false; savePlaylist then
          // rejects it and the status becomes ERROR_SAVING after EXPANDED.
          boolean saveAfterExpanding = (!"".equals(filename))
              && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, id);
            return;
          } else if (current != null) {
            // Build the expanded playlist from the string array resources
            Resources res = getResources();
            if (res != null) {
              String _id = current.id;
              String _name = current.name;
              // The expander starts from the current id and name and reuses its details, options,
              // extras and settings, so only the track list comes from the resources.
              expandTask = new Playlist.PlaylistExpander(_id, _name);
              if (expandTask != null) {
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descs = res.getStringArray(descsResId);
                String[] trackTypes = res.getStringArray(trackTypesResId);
                expandTask.details = current.details;
                expandTask.options = current.options;
                expandTask.extras = current.extras;
                expandTask.settings = current.settings;
                // The four arrays are passed in parallel, in this order: files, titles,
                // descriptions, track types.
                p = expandTask.expand(files, titles, descs, trackTypes).build();
              }
            }
          }
          if ((expandTask != null) && expandTask.isCancelled()) {
            // Cancelled while expanding
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, id);
            return;
          }

          if (p != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService is told before the broadcast and before any save, as in the load path.
            AudioService.onPlaylistExpanded(p);
            if (p != null) {
              Intent intentForBroadcast = new Intent();
              intentForBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
              intentForBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = p;
              intentForBroadcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
              broadcastManager.sendBroadcast(intentForBroadcast);
            }

            // With saving, the status moves EXPANDED, SAVING, then SAVED or ERROR_SAVING, and a
            // second broadcast follows the EXPANDED one.
            if (saveAfterExpanding)  // Just save the latest expanded playlist
              savePlaylist(p, filename);
          }
          else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, id);
          }
        }  // current != null
        else {
          // Called when no playlist is currently loaded
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, id);
        }
      } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
        // savePlaylist sets SAVING again; if no playlist is loaded it ends with ERROR_SAVING and
        // an error broadcast carrying the filename.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancellation is handled in onStartCommand
      }
    }
  }

  /**
   * This runs on the main thread before super places the intent in the worker queue; the CANCEL
   * intent is still queued, and onHandleIntent then ignores it.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A cancel request takes effect at once instead of waiting in the queue
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;

        if (loadTask != null)
          loadTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        if (expandTask != null)
          expandTask.cancel();
        // stopSelf stops the service, which leads to onDestroy and its cancel checks.
        stopSelf();
      }
    }
    // super queues every intent, CANCEL included, for onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }

}
