/*
 * Runs playlist load, expand and save requests one at a time on the service's worker thread and
 * reports each outcome through local broadcasts. A load reads the file header, rejects a stale
 * file, reads the playlist and keeps it in the static loadedPlaylist. An expand rebuilds that
 * playlist from four string-array resources and replaces it, and a save writes whatever
 * loadedPlaylist holds. Every status change goes through setStatus, which keeps it in a field and
 * commits it to shared preferences under STATUS, so the static readStatus helpers can query
 * progress from another component. A cancel intent is caught in onStartCommand, which flags the
 * service, marks the current loader and expander cancelled and stops the service; onDestroy
 * repeats this unless a save is running.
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

public class PlaylistManager
  extends IntentService
{
  /**
   * The four ACTION_ values are the only actions onHandleIntent acts on; an intent with any other
   * action is ignored.
   */
  static final String ACTION_LOAD = "com.brirenex.lguyesleofln.Audioplayer_1596549915_6414854386.PlaylistManager.action.LOAD";
  static final String ACTION_EXPAND = "com.brirenex.lguyesleofln.Audioplayer_1596549915_6414854386.PlaylistManager.action.EXPAND";
  static final String ACTION_SAVE = "com.brirenex.lguyesleofln.Audioplayer_1596549915_6414854386.PlaylistManager.action.SAVE";
  static final String ACTION_CANCEL = "com.brirenex.lguyesleofln.Audioplayer_1596549915_6414854386.PlaylistManager.action.CANCEL";
  static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguyesleofln.Audioplayer_1596549915_6414854386.PlaylistManager.broadcast.PLAYLIST_LOADED";
  static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguyesleofln.Audioplayer_1596549915_6414854386.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguyesleofln.Audioplayer_1596549915_6414854386.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguyesleofln.Audioplayer_1596549915_6414854386.PlaylistManager.broadcast.PLAYLIST_SAVED";
  static final String BROADCAST_ERROR = "com.brirenex.lguyesleofln.Audioplayer_1596549915_6414854386.PlaylistManager.broadcast.ERROR";
  static final String EXTRA_FILENAME = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME";
  /**
   * Age limit for a load: a positive value rejects older or future-dated files as STALE, zero or
   * less skips the check, and a missing extra means one day.
   */
  static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
  static final String EXTRA_STATUS = "com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS";
  static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";
  static final String EXTRA_FILES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILES_RES_ID";
  static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID";
  static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  static final String PREFS_NAME = "com.brirenex.lguyesleofln.Audioplayer_1596549915_6414854386.PlaylistManager";

  /**
   * Set in onCreate; every broadcast this service sends goes through it.
   */
  private LocalBroadcastManager broadcastManager;
  /**
   * Written by onStartCommand on the main thread and read by onHandleIntent on the worker thread,
   * which is why it and the loader and expander fields are volatile.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistExpander playlistBuilder;
  private volatile Playlist.PlaylistLoader playlistFile;
  /**
   * Static, so it outlives each service instance; it holds the last loaded or expanded playlist
   * and is the input for expand and save.
   */
  private static Playlist loadedPlaylist;
  /**
   * Mirrors the last value committed under STATUS; error and not-loaded broadcasts report its
   * name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public PlaylistManager()
  {
    super("Audioplayer_1596549915_6414854386_PlaylistManager");
  }
  
  /**
   * Builds a load request with a maximum age of 0, which turns the freshness check off so a file
   * of any age loads.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent localIntent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
    localIntent.putExtra(EXTRA_FILENAME, filename);
    localIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return localIntent;
  }
  
  /**
   * Returns null when the file is missing, stale or unreadable. It also returns null when the
   * header read is cancelled, leaving the status unchanged, or fails, setting ERROR_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist = null;
    
    this.playlistFile = new Playlist.PlaylistLoader();
    if (this.playlistFile == null) {
      return playlist;
    }
    try
    {
      long start = System.currentTimeMillis();
      this.playlistFile.readHeader(this, filename);
      if ((this.playlistFile.isCancelled()) || (this.playlistFile.hasError())) {
        if (this.playlistFile.hasError()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
      }
      // A positive maximum age rejects files older than it or dated in the future
      long age = start - this.playlistFile.timestamp;
      // Example: with maxAgeMillis 86400000, a file stamped 90000000 ms before start has age
      // 90000000 and is STALE; a timestamp 5000 ms after start gives age -5000, also STALE.
      if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
      {
        setStatus(PlaylistStatus.STALE);
        return playlist;
      }
      // Only a fully read playlist sets FRESH and is handed to AudioService; the caller stores it
      // in loadedPlaylist.
      playlist = this.playlistFile.read(this);
      setStatus(PlaylistStatus.FRESH);
      AudioService.playlistLoaded(playlist);
      return playlist;
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      setStatus(PlaylistStatus.NOT_FOUND);
      return playlist;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
      return playlist;
    }
  }
  
  /**
   * Reads the status that writeStatus committed, possibly from another component; with no STATUS
   * entry it returns UNKNOWN, and a stored name that is not a PlaylistStatus constant makes
   * valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
    {
      String str1 = PlaylistStatus.UNKNOWN.name();
      String str2 = localSharedPreferences.getString("STATUS", str1);
      localPlaylistStatus = PlaylistStatus.valueOf(str2);
    }
    return localPlaylistStatus;
  }
  
  /**
   * Every ACTION_ and BROADCAST_ constant starts with this string, while the EXTRA_ keys do not.
   */
  public static String getActionPrefix()
  {
    return PREFS_NAME + ".";
  }
  
  /**
   * Replaces the playlist that the next expand or save will use.
   */
  static void setLoadedPlaylist(Playlist playlist)
  {
    loadedPlaylist = playlist;
  }
  
  /**
   * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast before
   * any file is touched; success broadcasts SAVED with the filename.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist == null) || (filename == null) || ("".equals(filename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    
    // Kept in playlistFile so a cancel can reach it; onDestroy does not mark it cancelled while
    // status is SAVING.
    this.playlistFile = new Playlist.PlaylistLoader(playlist);
    if (this.playlistFile == null) {
      return;
    }
    try
    {
      this.playlistFile.write(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }
  
  /**
   * The field is updated first, then persisted; commit writes synchronously, so readStatus sees
   * the new value once this returns.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    writeStatus("STATUS", status);
  }
  
  private void broadcastPlaylistSaved(String filename)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra(EXTRA_FILENAME, filename);
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  private void writeStatus(String key, PlaylistStatus status)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences(PREFS_NAME, 0);
    if (localSharedPreferences == null) {
      return;
    }
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    if (localEditor == null) {
      return;
    }
    localEditor.putString(key, status.name());
    localEditor.commit();
  }
  
  /**
   * Receivers read EXTRA_STATUS to tell which failure or cancel happened; filename and playlist id
   * are added only when known.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(BROADCAST_ERROR);
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra(EXTRA_STATUS, this.status.name());
    if (filename != null) {
      localIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  static Playlist getLoadedPlaylist()
  {
    return loadedPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * These checks read the persisted status, so they work without holding a service instance.
   */
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(contextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(contextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // This must be set before any intent is handled, because every broadcast method dereferences
    // broadcastManager; onCreate runs before onHandleIntent.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // Marks a read or write in progress as cancelled unless the status is SAVING, so a save under
    // way is not marked.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistFile != null)
        && ((this.playlistFile.isReading()) || (this.playlistFile.isWriting()))) {
      this.playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    }
    if ((this.playlistBuilder != null) && ((this.playlistBuilder.isStarted()) || (this.playlistBuilder.isRunning()))) {
      this.playlistBuilder.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if (ACTION_LOAD.equals(action))
    {
      // LOADING is committed before the filename is checked, so isLoadingOrExpanding reports true
      // from this point on.
      setStatus(PlaylistStatus.LOADING);
      
      String filename = intent.getStringExtra(EXTRA_FILENAME);
      long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
      if ((filename == null) || ("".equals(filename)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      Playlist loaded = loadPlaylist(filename, maxAgeMillis);
      // Checked after the load returns because a cancel from onStartCommand can arrive while the
      // file is being read; any of the three signals gives CANCELLED_LOADING even if a playlist
      // was read.
      if ((this.cancelled) || ((this.playlistFile != null) && (this.playlistFile.isCancelled())) || ((this.playlistBuilder != null) && (this.playlistBuilder.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }
      // EXTRA_STATUS tells receivers why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
      if (loaded == null)
      {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(broadcastIntent);
        return;
      }
      if (loaded != null)
      {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // On a load, this is the only place loadedPlaylist changes; the broadcast carries the new
        // playlist's id.
        loadedPlaylist = loaded;
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
        this.broadcastManager.sendBroadcast(broadcastIntent);
      }
      return;
    }
    if (ACTION_EXPAND.equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Expansion works on the playlist from an earlier load or setLoadedPlaylist; with none, it
      // reports ERROR_EXPANDING with neither filename nor id.
      Playlist playlist = loadedPlaylist;
      if (playlist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = playlist.id;
      // Missing resource id extras default to 0, which is not a valid resource id, so callers must
      // supply all four arrays for getStringArray to succeed.
      int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
      int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
      int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
      int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
      String filename = intent.getStringExtra(EXTRA_FILENAME);
      boolean saveAfterExpanding = false;
      // Saving after expanding needs the flag and a filename other than the empty string; a null
      // filename passes this test and savePlaylist then reports ERROR_SAVING.
      if ((!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))) {
        saveAfterExpanding = true;
      }
      Playlist expanded;
      // A cancel that arrived before expansion starts stops here, before any resources are read.
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlist.id);
        expanded = null;
        return;
      }
      else if (playlist != null)
      {
        Resources localResources = getResources();
        if (localResources != null)
        {
          // The expander starts from the loaded playlist's id and title and copies its metadata,
          // attributes, settings and properties, while expand receives the four arrays.
          this.playlistBuilder = new Playlist.PlaylistExpander(playlist.id, playlist.title);
          if (this.playlistBuilder != null)
          {
            String[] files = localResources.getStringArray(filesResId);
            String[] titles = localResources.getStringArray(titlesResId);
            String[] descriptions = localResources.getStringArray(descriptionsResId);
            String[] trackTypes = localResources.getStringArray(trackTypesResId);
            this.playlistBuilder.metadata = playlist.metadata;
            this.playlistBuilder.attributes = playlist.attributes;
            this.playlistBuilder.settings = playlist.settings;
            this.playlistBuilder.properties = playlist.properties;
            expanded = this.playlistBuilder.expand(files, titles, descriptions, trackTypes).build();
          }
          else
          {
            expanded = null;
          }
        }
        else
        {
          expanded = null;
        }
      }
      else
      {
        expanded = null;
      }
      // A cancel during expand is checked before the result is used, so a cancelled expansion does
      // not replace loadedPlaylist.
      if ((this.playlistBuilder != null) && (this.playlistBuilder.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expanded != null)
      {
        // Order: the status becomes EXPANDED, AudioService is told, loadedPlaylist is replaced and
        // the broadcast sent. Only then does the optional save run, which moves the status to
        // SAVING and then to SAVED or ERROR_SAVING.
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.playlistExpanded(expanded);
        if (expanded != null)
        {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          loadedPlaylist = expanded;
          broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
          this.broadcastManager.sendBroadcast(broadcastIntent);
        }
        if (saveAfterExpanding) {
          savePlaylist(expanded, filename);
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }
    }
    else if (ACTION_SAVE.equals(action))
    {
      // Saves whatever loadedPlaylist holds, expanded or not; with none, savePlaylist reports
      // ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
    }
    else if (ACTION_CANCEL.equals(action))
    {
      // Cancellation is handled in onStartCommand
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // onStartCommand runs on the main thread as each intent arrives, while onHandleIntent runs
    // queued on the worker, so a cancel handled here reaches a running load or expand without
    // waiting behind it.
    if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.playlistFile != null) {
        this.playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      }
      if (this.playlistBuilder != null) {
        this.playlistBuilder.cancel();
      }
      // stopSelf then stops the service, and onDestroy repeats the cancel for anything still
      // reading, writing or running.
      stopSelf();
    }
    // The cancel intent is still queued, and onHandleIntent does nothing with it.
    return super.onStartCommand(intent, flags, startId);
  }
}
