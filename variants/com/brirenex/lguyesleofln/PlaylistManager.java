package com.brirenex.lguyesleofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE intents one at a time on the IntentService worker thread. Results go
 * out as local broadcasts, and each status change is also written to shared preferences so other
 * components can query it through readStatus.
 */
public class PlaylistManager
  extends IntentService
{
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
  static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
  static final String EXTRA_STATUS = "com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS";
  static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";
  static final String EXTRA_FILES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILES_RES_ID";
  static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID";
  static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  static final String PREFS_NAME = "com.brirenex.lguyesleofln.Audioplayer_1596549915_6414854386.PlaylistManager";

  private LocalBroadcastManager broadcastManager;
  /**
   * Set on the main thread in onStartCommand and read on the worker thread, hence volatile. It is
   * never reset, so once a cancel arrives every later LOAD or EXPAND handled by this instance
   * reports cancelled.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistExpander playlistBuilder;
  private volatile Playlist.PlaylistLoader playlistFile;
  /**
   * Static, so it outlives a single service instance. LOAD and EXPAND replace it; EXPAND and SAVE
   * read it.
   */
  private static Playlist loadedPlaylist;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public PlaylistManager()
  {
    super("Audioplayer_1596549915_6414854386_PlaylistManager");
  }
  
  /**
   * A maximum age of 0 turns the age check off, because only positive values are tested. Without
   * the extra, onHandleIntent would apply its 24-hour default.
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent(ACTION_LOAD, null, paramContext, PlaylistManager.class);
    localIntent.putExtra(EXTRA_FILENAME, paramString);
    localIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return localIntent;
  }
  
  /**
   * Returns null when the file is missing, stale or unreadable. It also returns null when the
   * header read is cancelled, leaving the status unchanged, or fails, setting ERROR_LOADING.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    Playlist localPlaylist1 = null;
    
    this.playlistFile = new Playlist.PlaylistLoader();
    if (this.playlistFile == null) {
      return localPlaylist1;
    }
    try
    {
      // The clock is read before the header, so the time spent reading does not count toward the
      // file's age.
      long l1 = System.currentTimeMillis();
      this.playlistFile.readHeader(this, paramString);
      if ((this.playlistFile.isCancelled()) || (this.playlistFile.hasError())) {
        if (this.playlistFile.hasError()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return localPlaylist1;
      }
      // A positive maximum age rejects files older than it or dated in the future
      long l2 = l1 - this.playlistFile.timestamp;
      // Example: reading at 1,000,000 ms a file stamped 940,000 gives an age of 60,000. A maximum
      // of 86,400,000 keeps it; a maximum of 50,000 marks it STALE.
      if ((paramLong > 0L) && ((l2 < 0L) || (l2 > paramLong)))
      {
        setStatus(PlaylistStatus.STALE);
        return localPlaylist1;
      }
      localPlaylist1 = this.playlistFile.read(this);
      setStatus(PlaylistStatus.FRESH);
      AudioService.playlistLoaded(localPlaylist1);
      return localPlaylist1;
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      setStatus(PlaylistStatus.NOT_FOUND);
      return localPlaylist1;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
      return localPlaylist1;
    }
  }
  
  /**
   * Returns UNKNOWN when nothing has been stored yet. A stored value that is not a PlaylistStatus
   * name makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences(PREFS_NAME, 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
    {
      String str1 = PlaylistStatus.UNKNOWN.name();
      String str2 = localSharedPreferences.getString("STATUS", str1);
      localPlaylistStatus = PlaylistStatus.valueOf(str2);
    }
    return localPlaylistStatus;
  }
  
  /**
   * Every ACTION_ and BROADCAST_ constant begins with this prefix; the EXTRA_ keys do not.
   */
  public static String getActionPrefix()
  {
    return PREFS_NAME + ".";
  }
  
  static void setLoadedPlaylist(Playlist paramPlaylist)
  {
    loadedPlaylist = paramPlaylist;
  }
  
  /**
   * A null playlist or a null or empty file name gives ERROR_SAVING and an error broadcast before
   * any file is touched.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist == null) || (paramString == null) || ("".equals(paramString)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(paramString, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    
    this.playlistFile = new Playlist.PlaylistLoader(paramPlaylist);
    if (this.playlistFile == null) {
      return;
    }
    try
    {
      this.playlistFile.write(this, paramString);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(paramString);
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(paramString, null);
    }
  }
  
  /**
   * Keeps the in-memory status, which goes out in broadcasts, in step with the persisted one that
   * readStatus sees.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    writeStatus("STATUS", paramPlaylistStatus);
  }
  
  private void broadcastPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra(EXTRA_FILENAME, paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  private void writeStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences(PREFS_NAME, 0);
    if (localSharedPreferences == null) {
      return;
    }
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    if (localEditor == null) {
      return;
    }
    localEditor.putString(paramString, paramPlaylistStatus.name());
    // commit writes synchronously, so a readStatus call after setStatus returns already sees the
    // new value.
    localEditor.commit();
  }
  
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(BROADCAST_ERROR);
    localIntent.addCategory("android.intent.category.DEFAULT");
    // The error carries the current status, so setStatus must run before broadcastError for
    // receivers to learn the cause.
    localIntent.putExtra(EXTRA_STATUS, this.status.name());
    if (paramString1 != null) {
      localIntent.putExtra(EXTRA_FILENAME, paramString1);
    }
    if (paramString2 != null) {
      localIntent.putExtra(EXTRA_PLAYLIST_ID, paramString2);
    }
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  static Playlist getLoadedPlaylist()
  {
    return loadedPlaylist;
  }
  
  /**
   * Reads the persisted status, so the answer holds for whatever instance wrote last, not just
   * this one.
   */
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast helper depends on this being set, so no intent can be handled before
    // onCreate.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A loader is left alone while saving, so a write in progress is not cut off when the service
    // is destroyed.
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
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent == null) {
      return;
    }
    String str2 = paramIntent.getAction();
    if (ACTION_LOAD.equals(str2))
    {
      // LOADING is recorded before the file name is checked, so isLoadingOrExpanding reports true
      // as soon as handling starts.
      setStatus(PlaylistStatus.LOADING);
      
      String str3 = paramIntent.getStringExtra(EXTRA_FILENAME);
      // 86,400,000 ms is 24 × 60 × 60 × 1000, one day.
      long l = paramIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
      if ((str3 == null) || ("".equals(str3)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(str3, null);
        return;
      }
      Playlist localPlaylist = loadPlaylist(str3, l);
      // Cancellation takes priority over the outcome, so even a playlist that loaded fully is
      // reported as CANCELLED_LOADING.
      if ((this.cancelled) || ((this.playlistFile != null) && (this.playlistFile.isCancelled())) || ((this.playlistBuilder != null) && (this.playlistBuilder.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(str3, null);
        return;
      }
      // EXTRA_STATUS tells receivers why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
      if (localPlaylist == null)
      {
        Intent localIntent1 = new Intent();
        localIntent1.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        localIntent1.addCategory("android.intent.category.DEFAULT");
        localIntent1.putExtra(EXTRA_STATUS, this.status.name());
        localIntent1.putExtra(EXTRA_FILENAME, str3);
        this.broadcastManager.sendBroadcast(localIntent1);
        return;
      }
      if (localPlaylist != null)
      {
        Intent localIntent2 = new Intent();
        localIntent2.setAction(BROADCAST_PLAYLIST_LOADED);
        localIntent2.addCategory("android.intent.category.DEFAULT");
        // Published before the broadcast goes out, so a receiver calling getLoadedPlaylist gets
        // the new playlist.
        loadedPlaylist = localPlaylist;
        localIntent2.putExtra(EXTRA_FILENAME, str3);
        localIntent2.putExtra(EXTRA_PLAYLIST_ID, localPlaylist.id);
        this.broadcastManager.sendBroadcast(localIntent2);
      }
      return;
    }
    if (ACTION_EXPAND.equals(str2))
    {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist localPlaylist1 = loadedPlaylist;
      // Expansion needs a playlist already in loadedPlaylist, normally left there by a previous
      // LOAD.
      if (localPlaylist1 == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String str4 = localPlaylist1.id;
      // The default 0 is not a valid resource ID, and getStringArray throws
      // Resources.NotFoundException for it, so all four IDs must be supplied.
      int i = paramIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
      int j = paramIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
      int k = paramIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
      int m = paramIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
      String str5 = paramIntent.getStringExtra(EXTRA_FILENAME);
      boolean bool2 = false;
      // A null file name passes this test, and savePlaylist then rejects it with ERROR_SAVING.
      if ((!"".equals(str5)) && (paramIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))) {
        bool2 = true;
      }
      Playlist localPlaylist3;
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, localPlaylist1.id);
        localPlaylist3 = null;
        return;
      }
      else if (localPlaylist1 != null)
      {
        Resources localResources = getResources();
        if (localResources != null)
        {
          this.playlistBuilder = new Playlist.PlaylistExpander(localPlaylist1.id, localPlaylist1.title);
          if (this.playlistBuilder != null)
          {
            String[] arrayOfString1 = localResources.getStringArray(i);
            String[] arrayOfString2 = localResources.getStringArray(j);
            String[] arrayOfString3 = localResources.getStringArray(k);
            String[] arrayOfString4 = localResources.getStringArray(m);
            // Copies these fields from the loaded playlist into the expanded one.
            this.playlistBuilder.metadata = localPlaylist1.metadata;
            this.playlistBuilder.attributes = localPlaylist1.attributes;
            this.playlistBuilder.settings = localPlaylist1.settings;
            this.playlistBuilder.properties = localPlaylist1.properties;
            localPlaylist3 = this.playlistBuilder.expand(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
          }
          else
          {
            localPlaylist3 = null;
          }
        }
        else
        {
          localPlaylist3 = null;
        }
      }
      else
      {
        localPlaylist3 = null;
      }
      // A builder cancelled during expand takes priority over any result it returned.
      if ((this.playlistBuilder != null) && (this.playlistBuilder.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, str4);
        return;
      }
      if (localPlaylist3 != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.playlistExpanded(localPlaylist3);
        if (localPlaylist3 != null)
        {
          Intent localIntent3 = new Intent();
          localIntent3.setAction(BROADCAST_PLAYLIST_EXPANDED);
          localIntent3.addCategory("android.intent.category.DEFAULT");
          // The expanded playlist replaces the loaded one before receivers are told.
          loadedPlaylist = localPlaylist3;
          localIntent3.putExtra(EXTRA_PLAYLIST_ID, localPlaylist3.id);
          this.broadcastManager.sendBroadcast(localIntent3);
        }
        // Saving happens after the EXPANDED broadcast, so the status then moves on to SAVING and
        // SAVED or ERROR_SAVING.
        if (bool2) {
          savePlaylist(localPlaylist3, str5);
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, str4);
      }
    }
    else if (ACTION_SAVE.equals(str2))
    {
      setStatus(PlaylistStatus.SAVING);
      // Saves whatever loadedPlaylist holds at this moment, expanded or not.
      savePlaylist(loadedPlaylist, paramIntent.getStringExtra(EXTRA_FILENAME));
    }
    else if (ACTION_CANCEL.equals(str2))
    {
      // Cancellation is handled in onStartCommand
    }
  }
  
  /**
   * Runs on the main thread before the intent is queued, so a cancel reaches the work already
   * running instead of waiting behind it. The intent still passes to super and is queued.
   */
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    if ((paramIntent != null) && (ACTION_CANCEL.equals(paramIntent.getAction())))
    {
      this.cancelled = true;
      if (this.playlistFile != null) {
        this.playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      }
      if (this.playlistBuilder != null) {
        this.playlistBuilder.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
