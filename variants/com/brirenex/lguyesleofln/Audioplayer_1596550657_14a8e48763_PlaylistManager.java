/*
 * An IntentService that loads, expands and saves a playlist on its worker thread and reports each
 * outcome through local broadcasts. onHandleIntent chooses by action: LOAD reads a file through a
 * PlaylistLoader and checks its age, EXPAND rebuilds the static current playlist with tracks from
 * string-array resources through a PlaylistExpander, and SAVE writes the current playlist through
 * a PlaylistLoader. Each step goes through setStatus, which writes the status to a field and to
 * private shared preferences, so the static query methods can read it from any ContextWrapper.
 * CANCEL is handled in onStartCommand on the main thread, so it can flag a loader or expander
 * while onHandleIntent is still running.
 */
package com.brirenex.lguyesleofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.brirenex.lguyesleofln.Playlist.PlaylistExpander;
import com.brirenex.lguyesleofln.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1596550657_14a8e48763_PlaylistManager extends IntentService {
  /**
   * Preferences file that setStatus writes the latest PlaylistStatus name into, under the key
   * below, and that getStoredStatus reads back.
   */
  private static final String SHARED_PREFS_NAME = "com.brirenex.lguyesleofln.Audioplayer_1596550657_14a8e48763.PlaylistManager";

  private static final String SHARED_PREFS_STATUS_KEY = "STATUS";

  private static final String ACTION_LOAD = "com.brirenex.lguyesleofln.Audioplayer_1596550657_14a8e48763.PlaylistManager.action.LOAD";

  private static final String ACTION_EXPAND = "com.brirenex.lguyesleofln.Audioplayer_1596550657_14a8e48763.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE = "com.brirenex.lguyesleofln.Audioplayer_1596550657_14a8e48763.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.brirenex.lguyesleofln.Audioplayer_1596550657_14a8e48763.PlaylistManager.action.CANCEL";
  protected static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguyesleofln.Audioplayer_1596550657_14a8e48763.PlaylistManager.broadcast.PLAYLIST_SAVED";
  protected static final String BROADCAST_ERROR = "com.brirenex.lguyesleofln.Audioplayer_1596550657_14a8e48763.PlaylistManager.broadcast.ERROR";
  private static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguyesleofln.Audioplayer_1596550657_14a8e48763.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String ACTION_BROADCAST_PLAYLIST_NOTLOADED = "com.brirenex.lguyesleofln.Audioplayer_1596550657_14a8e48763.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguyesleofln.Audioplayer_1596550657_14a8e48763.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

  private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_FILENAME = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS = "com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS";
  private static final String EXTRA_FILES_ARRAY_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_ARRAY_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_ARRAY_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_ARRAY_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * Static, so it outlives any one service instance; LOAD and EXPAND replace it on success, and
   * EXPAND and SAVE read it.
   */
  private static Playlist currentPlaylist;
  private LocalBroadcastManager broadcastManager;
  /**
   * These four are volatile because onStartCommand and onDestroy run on the main thread while
   * onHandleIntent writes them on the worker thread.
   */
  private volatile PlaylistLoader loader;
  private volatile PlaylistExpander expander;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by CANCEL and never cleared, so once it is set every later LOAD or EXPAND in this
   * instance ends as cancelled.
   */
  private volatile boolean cancelled;

  public Audioplayer_1596550657_14a8e48763_PlaylistManager() {
    super("Audioplayer_1596550657_14a8e48763_PlaylistManager");
  }

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, which applies only when
   * maxAgeMillisecs > 0.
   */
  static Intent createLoadIntent(Context context, String filename){
    Intent loadIntent =
      new Intent(ACTION_LOAD, null, context, Audioplayer_1596550657_14a8e48763_PlaylistManager.class);
    loadIntent.putExtra(EXTRA_FILENAME, filename);
    loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return loadIntent;
  }

  /**
   * Prefix shared by the action and broadcast names above; the extra keys use a different, shorter
   * prefix and do not start with it.
   */
  public static String getActionPrefix(){
    return "com.brirenex.lguyesleofln.Audioplayer_1596550657_14a8e48763" + ".PlaylistManager" + ".";
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * Reads the persisted status, so it reports the last value setStatus wrote, which stays LOADING
   * or EXPANDING if the service stops before writing a later status.
   */
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper){
    PlaylistStatus storedStatus = getStoredStatus(contextWrapper);
    return (PlaylistStatus.LOADING == storedStatus || PlaylistStatus.EXPANDING == storedStatus);
  }

  /**
   * Returns true if the playlist manager is expanding a playlist.
   *
   * @param contextWrapper the context wrapper
   * @return true if the playlist manager is expanding a playlist
   */
  static boolean isExpanding(ContextWrapper contextWrapper) {
    return (PlaylistStatus.EXPANDING == getStoredStatus(contextWrapper));
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper){
    PlaylistStatus storedStatus = getStoredStatus(contextWrapper);
    return (PlaylistStatus.SAVING == storedStatus || PlaylistStatus.EXPANDING == storedStatus);
  }

  /**
   * Returns the status of the playlist manager stored in the shared preferences.
   *
   * @return the status
   */
  static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper) {
    // UNKNOWN is returned when the key was never written. Only names from status.name() are
    // stored, so valueOf gets an enum name.
    PlaylistStatus resultStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
    if (prefs != null) {
      if (prefs.contains(SHARED_PREFS_STATUS_KEY)) {
        resultStatus =
          PlaylistStatus.valueOf(prefs.getString(SHARED_PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
      }
    }
    return resultStatus;
  }

  /**
   * Stores the given status under the given key in the shared preferences.
   */
  private void putStoredStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor edit = prefs.edit();
      if (edit != null) {
        edit.putString(key, status.name());
        // commit writes synchronously, so the stored status is in place before the broadcast that
        // follows each setStatus is sent.
        edit.commit();
      }
    }
  }


  @Override
  public void onCreate() {
    super.onCreate();

     broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      // Runs before the intent is queued, so it can reach work already running in onHandleIntent:
      // it marks the loader cancelled, cancels the expander and stops the service.
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (loader != null) {
          loader.state = PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        stopSelf();
      }
    }
    // The CANCEL intent is still passed on and queued; onHandleIntent ignores it.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Defaults to 86,400,000 ms (24 h) when the extra is absent; createLoadIntent always
        // supplies 0.
        final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
        if (filename != null && !"".equals(filename)){
          Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
          // Checked after loading returns, so a cancel wins even if a playlist was read. The
          // expander check uses any expander left by an earlier EXPAND in this instance.
          if (cancelled || (loader != null && loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist != null) {
            if (playlist != null) {
              Intent broadcastPlaylisLoadedtIntent = new Intent();
              broadcastPlaylisLoadedtIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
              broadcastPlaylisLoadedtIntent.addCategory(Intent.CATEGORY_DEFAULT);

              // Set before the broadcast, so receivers calling getCurrentPlaylist already get the
              // new playlist.
              setCurrentPlaylist(playlist);

              broadcastPlaylisLoadedtIntent.putExtra(EXTRA_FILENAME, filename);
              broadcastPlaylisLoadedtIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcastManager.sendBroadcast(broadcastPlaylisLoadedtIntent);
            }
          } else {
            Intent PlaylistNotLoadedIntent = new Intent();
            PlaylistNotLoadedIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOTLOADED);
            PlaylistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Carries why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING. It can also be
            // FRESH when readPlaylist returned null.
            PlaylistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
            PlaylistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(PlaylistNotLoadedIntent);

          }
        } else {
          // A null or empty filename is reported as ERROR_LOADING without touching the loader.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);

        // Snapshot of the static playlist, so a concurrent setCurrentPlaylist does not change what
        // this expansion works on.
        final Playlist playlistToExpand = currentPlaylist;

        if (playlistToExpand != null) {
          final String playlistId = playlistToExpand.id;

          // Each array id defaults to 0 when its extra is absent; all four arrays are read from
          // resources below.
          final int filesArrayId =
            intent.getIntExtra(EXTRA_FILES_ARRAY_ID, 0);
          final int titlesArrayId =
            intent.getIntExtra(EXTRA_TITLES_ARRAY_ID, 0);
          final int descriptionsArrayId =
            intent.getIntExtra(EXTRA_DESCRIPTIONS_ARRAY_ID, 0);
          final int trackTypesArrayId =
            intent.getIntExtra(EXTRA_TRACK_TYPES_ARRAY_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename passes this test, because "".equals(null) is false; savePlaylist then
          // rejects it with ERROR_SAVING and an error broadcast.
          final boolean saveAfterExpanding = !"".equals(filename) &&
            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          final Playlist result;
          // A cancel received before expansion starts ends the EXPAND here with
          // CANCELLED_EXPANDING and an error broadcast carrying the playlist id.
          if (cancelled) {
            result = null;
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistToExpand.id);
            return;
          } else if (playlistToExpand != null) {
            final Resources resources = getResources();
            if (resources != null) {
              // Only id and title go to the constructor; the other metadata is copied next so the
              // built playlist keeps it.
              this.expander = new PlaylistExpander(playlistToExpand.id, playlistToExpand.title);

              if (this.expander != null) {

                final String[] filesArray =
                  resources.getStringArray(filesArrayId);
                final String[] titlesArray =
                  resources.getStringArray(titlesArrayId);
                final String[] descriptionsArray =
                  resources.getStringArray(descriptionsArrayId);
                final String[] trackTypesArray =
                  resources.getStringArray(trackTypesArrayId);

                this.expander.description = playlistToExpand.description;
                this.expander.imageUrl = playlistToExpand.imageUrl;
                this.expander.author = playlistToExpand.author;
                this.expander.version = playlistToExpand.version;

                result =
                  expander.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();

              } else {
                result = null;
              }
            } else {
              result = null;
            }
          } else {
            result = null;
          }
          // Checked before the result, so a cancel during addTracks discards a playlist that was
          // built.
          if (this.expander != null && this.expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (result != null) {
            // Order on success: status EXPANDED, AudioService notified, current playlist replaced,
            // broadcast sent, then the optional save, which moves the status on to SAVED or
            // ERROR_SAVING.
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(result);
            if (result != null) {
              Intent broadcastPlaylistExpandedIntent = new Intent();
              broadcastPlaylistExpandedIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
              broadcastPlaylistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              setCurrentPlaylist(result);

              broadcastPlaylistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
              broadcastManager.sendBroadcast(broadcastPlaylistExpandedIntent);
            }

            if (saveAfterExpanding) {
              savePlaylist(result, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        // Saves the static current playlist; if it is null, savePlaylist sets ERROR_SAVING and
        // broadcasts an error.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancellation is handled in onStartCommand
      }
    }
  }

  @Override
  public void onDestroy() {
    // A loader is cancelled only while the status is not SAVING, so a save in progress is left to
    // finish.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
      loader.state = PlaylistLoader.LoadState.CANCELLED;
    }
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * Returns null when the file is stale, missing, failed or cancelled, and the status set here
   * tells which. Example: max age 86,400,000 and savedAt 25 h ago gives age 90,000,000, which is
   * over the limit, so STALE. A savedAt in the future gives a negative age and is also STALE.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

    Playlist result = null;

    loader = new PlaylistLoader();

    if (loader != null) {
      try {
        // Taken before open, so the age counts from the start of this call.
        long now = System.currentTimeMillis();
        loader.open(this, filename);
        if (!loader.isCancelled() && !loader.hasFailed()) {
          long age = now - loader.savedAt;
          if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            // If readPlaylist returns null, the status is still FRESH and AudioService receives
            // null.
            result = loader.readPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(result);
          }
        } else if (loader.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException fnf) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return result;
  }

  private void savePlaylist(Playlist toSave, String toFilename) {
    String filename = toFilename;
    Playlist playlist = toSave;
    if (playlist != null && filename != null && !"".equals(filename)) {

      setStatus(PlaylistStatus.SAVING);

      // Replaces the loader field, so a CANCEL or onDestroy now acts on this saving loader;
      // onDestroy skips it while the status is SAVING.
      loader = new PlaylistLoader(playlist);

      if (loader != null) {
        try {
          loader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
        } catch (IOException e) {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    } else {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * The field and the persisted copy change together; broadcastError reads the field, so the
   * status must be set before it is called.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    putStoredStatus(SHARED_PREFS_STATUS_KEY, this.status);
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent broadcastPlaylistSavedIntent = new Intent();
    broadcastPlaylistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcastPlaylistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastPlaylistSavedIntent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(broadcastPlaylistSavedIntent);
  }

  /**
   * EXTRA_STATUS always carries the current status; filename and playlist id are added only when
   * not null.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(broadcastIntent);
  }
}
