/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent action, and reports each outcome through local broadcasts. A load opens the
 * stored playlist, rejects it as stale when it is older than the requested age, and keeps the
 * result in a static field. An expand builds a fuller playlist from that field plus four
 * string-array resources and may then save it; a save writes the static playlist to a file. Every
 * step records its status in a field and in private shared preferences, so static helpers can
 * query progress from any context. A cancel intent is acted on in onStartCommand on the main
 * thread, which flags the running loader or expander through volatile fields.
 */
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

public class Audioplayer_1599399236_e0d229923f_PlaylistManager extends IntentService {

	
	
		/**
		 * Written on the worker thread and read in onDestroy and broadcastError; volatile so the
		 * main thread sees the latest value.
		 */
		private volatile PlaylistStatus 				status		 = PlaylistStatus.UNKNOWN;
		
		private LocalBroadcastManager	broadcastManager;
		
		/**
		 * Set by loadPlaylist and also by savePlaylist, which wraps the playlist to save in a
		 * loader; onStartCommand and onDestroy read it from the main thread to cancel it.
		 */
		private volatile Playlist.PlaylistLoader 		loader		 = null;
		
		/**
		 * Set while an expand runs; cancel requests arriving on the main thread reach the expander
		 * through this field.
		 */
		private volatile Playlist.PlaylistExpander 		expander	  = null;
		
		/**
		 * Static, so it outlives this service instance: filled by a successful load or expand and
		 * by setCurrentPlaylist, and read by expand, save and getCurrentPlaylist.
		 */
		private  static Playlist						currentPlaylist = null;
		
		/**
		 * Never reset within this instance; once set, the load and expand branches treat their
		 * work as cancelled.
		 */
		private volatile boolean 						 cancelled		  = false;
		
		private static final String ACTION_LOAD = "com.brirenex.lguyesleofln.Audioplayer_1599399236_e0d229923f.PlaylistManager.action.LOAD";
		
		private static final String ACTION_EXPAND = "com.brirenex.lguyesleofln.Audioplayer_1599399236_e0d229923f.PlaylistManager.action.EXPAND";
		
		private static final String ACTION_SAVE = "com.brirenex.lguyesleofln.Audioplayer_1599399236_e0d229923f.PlaylistManager.action.SAVE";
		
		
		private static final String ACTION_CANCEL = "com.brirenex.lguyesleofln.Audioplayer_1599399236_e0d229923f.PlaylistManager.action.CANCEL";
		
		private static final String PLAYLIST_LOADED = "com.brirenex.lguyesleofln.Audioplayer_1599399236_e0d229923f.PlaylistManager.broadcast.PLAYLIST_LOADED";
		
		private static final String PLAYLIST_NOT_LOADED = "com.brirenex.lguyesleofln.Audioplayer_1599399236_e0d229923f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
		
		
		private static final String PLAYLIST_EXPANDED = "com.brirenex.lguyesleofln.Audioplayer_1599399236_e0d229923f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
		
		/**
		 * A playlist has been successfully saved
		 */
		private static final String PLAYLIST_SAVED = "com.brirenex.lguyesleofln.Audioplayer_1599399236_e0d229923f.PlaylistManager.broadcast.PLAYLIST_SAVED";
		
		private static final String PLAYLIST_ERROR = "com.brirenex.lguyesleofln.Audioplayer_1599399236_e0d229923f.PlaylistManager.broadcast.ERROR";
		
		/**
		 * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000, which fits in an int before
		 * widening to long; used as the max age when a load intent carries no age extra.
		 */
		private static final long DAY = 1000 *60 * 60 * 24;
		
		public Audioplayer_1599399236_e0d229923f_PlaylistManager() {
			super("Audioplayer_1599399236_e0d229923f_PlaylistManager");
		}

		/**
		 * Creates an intent that loads the given playlist file regardless of its age.
		 */
		static Intent createLoadIntent(Context context, String playlistId) {
			
			Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1599399236_e0d229923f_PlaylistManager.class);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
			// Zero, not the DAY default, is what turns the age test off, because loadPlaylist
			// compares ages only when the maximum is positive.
			intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
			return intent;
		}
		
		/* (non-Javadoc)
		 * @see android.app.IntentService#onCreate()
		 */
		@Override
		public void onCreate() {
			super.onCreate();
			// Must be set here before any handler sends, since every broadcast from this service
			// goes through this manager to receivers in the same process.
			broadcastManager = LocalBroadcastManager.getInstance(this);
		}

		
		/* (non-Javadoc)
		 * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
		 */
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			
			if (intent != null) {
				final String action = intent.getAction();
				
				// Runs on the main thread, so it can flag work that onHandleIntent is still doing
				// on the worker thread; that work notices through the cancelled and isCancelled
				// checks once the current step returns.
				if (ACTION_CANCEL.equals(action)) {
					this.cancelled = true;
					if (this.loader != null) {
						this.loader.state = Playlist.PlaylistLoader.State.CANCELLED;
					}
					if (this.expander != null) {
						this.expander.cancel();
					}
				    this.stopSelf();	
				}
			}
			// The cancel intent is still passed on and queued, but the ACTION_CANCEL branch in
			// onHandleIntent does nothing with it.
			return super.onStartCommand(intent, flags, startId);
		}

		/**
		 * Loads the playlist stored in the given file.
		 * 
		 * @return  a loaded playlist, or NULL if unable to load
		 */
		private Playlist loadPlaylist(final String playlistId, final long maxAgeInMillisecs) {
			
			PlaylistStatus readStatus = PlaylistStatus.ERROR_LOADING;
			
			Playlist playlist = null;
			this.loader = new Playlist.PlaylistLoader();
			if (this.loader != null) {
				
				try {
							
					// Taken before open, so the time spent opening does not count toward the
					// playlist's age.
					long now = System.currentTimeMillis();
					this.loader.open(this, playlistId);
					// A cancelled open is neither a hit nor a failure: no status is set here, and
					// onHandleIntent then reports it as CANCELLED_LOADING.
					boolean playlistExists = !this.loader.isCancelled() 
							   && !this.loader.isFailed();

					if (playlistExists) {
						final long createdTime =  this.loader.timestamp;
						
						final long age =  now - createdTime;
						
						// A negative age means the stored timestamp lies in the future and counts
						// as stale too. Example with the DAY maximum: a playlist written 25 hours
						// ago has age 90,000,000 > 86,400,000, so null is returned with STALE.
						if (maxAgeInMillisecs > 0 && (age < 0 || age > maxAgeInMillisecs)) {
							readStatus = PlaylistStatus.STALE;
							setStatus(readStatus);
							return playlist;
						}
			
						playlist = this.loader.load(this);
						setStatus(PlaylistStatus.FRESH);
						// The audio service is told of the new playlist before onHandleIntent
						// stores it in currentPlaylist and broadcasts.
						AudioService.playlistLoaded(playlist);
					} else if (this.loader.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				} catch (FileNotFoundException e) {
					readStatus = PlaylistStatus.NOT_FOUND;			
				} catch (IOException e) {
					e.printStackTrace();
					readStatus = PlaylistStatus.ERROR_LOADING;
				}
			
				// Reached only after an exception; every normal path returns inside the try.
				setStatus(readStatus);
			}
			return playlist;
		}
		
		/* (non-Javadoc)
		 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
		 */
		@Override
		protected void onHandleIntent(Intent intent) {		
			
			if (intent != null) {
				
				final String action = intent.getAction();
				
				if (ACTION_LOAD.equals(action)) {
					
					setStatus(PlaylistStatus.LOADING);
					
					final String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
					
					// A missing extra falls back to one day; createLoadIntent always sets 0
					// instead.
					final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DAY);
					
					// broadcastError adds the id extra only when it is non-null, so a null id is
					// sent without it.
					if (playlistId == null || "".equals(playlistId)) {
						setStatus(PlaylistStatus.ERROR_LOADING);
						broadcastError(playlistId, null);
						return;
					}
					
					// The cancel checks below run before the result is used, so a cancel that
					// arrives as a load finishes still yields CANCELLED_LOADING and no
					// PLAYLIST_LOADED.
					final Playlist _currentPlaylist = loadPlaylist(playlistId, maxAge);
					
					// did we cancel ? 
					if (this.cancelled 
						|| (this.loader != null && this.loader.isCancelled())
							|| (this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistId, null);
						return;
					}
						
					/*
					 * we can do stuff in this thread, 
					 * check whether we have a valid playlist reference
					 */
					if (_currentPlaylist != null) {
						
						if (_currentPlaylist != null) {
							
							final Intent result = new Intent();
							result.setAction(PLAYLIST_LOADED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							
							 // Kept in the static field so a later expand or save intent can find
							 // it.
							 currentPlaylist = _currentPlaylist;
							 result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
							 // The title extra carries the playlist's id field, while the id extra
							 // keeps the name the caller sent.
							 result.putExtra(EXTRA_PLAYLIST_TITLE, _currentPlaylist.id);
							
							broadcastManager.sendBroadcast(result);
							
						}
					} else {
						
						final Intent result = new Intent();
						result.setAction(PLAYLIST_NOT_LOADED);
						result.addCategory(Intent.CATEGORY_DEFAULT);
						// The stored status tells receivers why loading failed, for example
						// NOT_FOUND, STALE or ERROR_LOADING as set by loadPlaylist.
						result.putExtra(EXTRA_LOAD_ERROR_STATUS, status.name());
						result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
						broadcastManager.sendBroadcast(result);
					}
					
				} else if (ACTION_EXPAND.equals(action)) {
					
					setStatus(PlaylistStatus.EXPANDING);
					// Works only on a playlist left by an earlier load, expand or
					// setCurrentPlaylist; with none, the expand fails at once.
					final Playlist _playlist = currentPlaylist ;
					
					if (_playlist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, null);
						return;
					}
				
					final String _playlistId = _playlist.id;
				
					// The four ids name string-array resources; their default of 0 is not a valid
					// resource id, and getStringArray throws Resources.NotFoundException for it,
					// so callers must set all four.
					final int filesResId =  intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					
					final int titlesResId =  intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					
					final int descriptionsResId =  intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					
					final int trackTypesResId =  intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					final String playlistFilename = 
							intent.getStringExtra(EXTRA_PLAYLIST_ID);
					
					// A null file name passes the empty-string test, so with the flag set
					// savePlaylist still runs and reports ERROR_SAVING; only an empty name turns
					// saving off.
					final boolean saveAfterExpanding = 
							(!"".equals(playlistFilename) 
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					Playlist expandedPlaylist = null;
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, _playlist.id);
						return;
					} else if (_playlist != null) {
								
						final Resources res = getResources();
						if (res != null) { 
							// Metadata is copied from the current playlist, while the track data
							// comes from the resource arrays.
							this.expander = new Playlist.PlaylistExpander(_playlist.id, _playlist.title); 
							if (this.expander != null) {
														
								final String[] files = res.getStringArray(filesResId);										
								
								final String[] titles = res.getStringArray(titlesResId);
										
								final String[] descriptions = res.getStringArray(descriptionsResId);
										
								final String[] trackTypes = res.getStringArray(trackTypesResId);	
									
								this.expander.baseUrl = _playlist.baseUrl;
								this.expander.imageUrl = _playlist.imageUrl;
								this.expander.description = _playlist.description;
								this.expander.author = _playlist.author;
								
								expandedPlaylist = 
										this.expander.expand(files, titles, descriptions, trackTypes).getPlaylist();		
							
							}
						}
					}
					
					// Cancellation wins over a result: even a non-null expanded playlist is
					// dropped and reported as CANCELLED_EXPANDING.
					if ((this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,  _playlistId);
						return;
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.playlistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							
							final Intent result = new Intent();
							result.setAction(PLAYLIST_EXPANDED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Replaces the loaded playlist, so a later save writes the expanded
							// one.
							currentPlaylist = expandedPlaylist;
							
							 result.putExtra(EXTRA_PLAYLIST_TITLE, expandedPlaylist.id);
							
							broadcastManager.sendBroadcast(result);
						}
						// Saving starts only after the EXPANDED broadcast has gone out, and its
						// own SAVED or error broadcast follows.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, playlistFilename);
						}
					} else { 
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						broadcastError(null,  _playlistId);
					
					}
					
				} else if (ACTION_SAVE.equals(action)) {
					setStatus(PlaylistStatus.SAVING);
					// Saves whatever playlist the static field holds; if it holds none,
					// savePlaylist reports ERROR_SAVING.
					savePlaylist(
							currentPlaylist, 
							intent.getStringExtra(EXTRA_PLAYLIST_ID));
					
				} else if (ACTION_CANCEL.equals(action)) {
					// cancelling is handled in onStartCommand
					;
				}
							
			
			}
		}
		
		/**
		 * Checks its input, writes through a loader that wraps the playlist, then sends exactly
		 * one of the saved or error broadcasts. Status goes SAVING, then SAVED or ERROR_SAVING;
		 * the loader field is replaced, and onDestroy leaves the loader alone while the status is
		 * SAVING.
		 */
		private void savePlaylist(Playlist pllist, String filename) {
		
			boolean saveError = false;
			
			if (pllist == null || filename == null ||  "".equals(filename)) {
				saveError = true;
			} else {				
				
				setStatus(PlaylistStatus.SAVING);
				
				loader = new Playlist.PlaylistLoader(pllist);
				if (loader != null) {
					try {
				
						loader.save(this, filename);
					} catch (IOException e) {
						saveError = true;
						e.printStackTrace();
					}
				}
			}
			
			if (saveError) {
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			} else {					
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			}	
			
			
		}
		
		/**
		 * Updates the status and stores it in the preferences
		 * @param status
		 */
		private void setStatus(PlaylistStatus status) {
			this.status = status;
			// Mirroring the status to preferences lets readStatus and the busy helpers see it from
			// other components, even after this service is destroyed.
			storeStatus(EXTRA_STATUS, status);
		}
		
		

		private  void broadcastSaved(String filename) {
		
			final Intent intent = new Intent();
			intent.setAction(PLAYLIST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			intent.putExtra(EXTRA_PLAYLIST_ID, filename);
			
			broadcastManager.sendBroadcast(intent);
		}
		
		private void broadcastError(String playlistId, String playlistTitle) {
			
			final Intent intent = new Intent();
			intent.setAction(PLAYLIST_ERROR);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			intent.putExtra(EXTRA_LOAD_ERROR_STATUS, status.name());
			
			if (playlistId != null) {
				intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
			}
			
			if (playlistTitle != null) {
				intent.putExtra(EXTRA_PLAYLIST_TITLE, playlistTitle);
			}
			broadcastManager.sendBroadcast(intent);
		}

		
		static Playlist getCurrentPlaylist() {
			return currentPlaylist;
		}
		
	
		/**
		 * Returns UNKNOWN when no status was ever stored. valueOf throws IllegalArgumentException
		 * for a string that is not a constant name; storeStatus writes only name() values.
		 */
		static  PlaylistStatus readStatus(final ContextWrapper cwrap) {
			PlaylistStatus stat = PlaylistStatus.UNKNOWN;
			
			SharedPreferences prefs = 
					cwrap.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
			if (prefs != null && prefs.contains(EXTRA_STATUS)) {
				stat = PlaylistStatus.valueOf(
						prefs.getString(EXTRA_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
			return stat;
		}

		/**
		 * EXPANDING counts as busy here and in isBusyLoading, so both checks report true during an
		 * expand.
		 */
		static boolean isBusySaving(final ContextWrapper cwrap) {
			final PlaylistStatus st = readStatus(cwrap);
			return (st == PlaylistStatus.SAVING 
					|| st == PlaylistStatus.EXPANDING);
		}
		
		static boolean isBusyLoading(final ContextWrapper cwrap) {
			final PlaylistStatus st = readStatus(cwrap);
			return (st == PlaylistStatus.LOADING 
				     || st == PlaylistStatus.EXPANDING);
		}


		static boolean isExpanding(final ContextWrapper cwrap) {
			final PlaylistStatus st = readStatus(cwrap);
			return st == PlaylistStatus.EXPANDING;
		}
	
		private void storeStatus(final String key, final PlaylistStatus status) {
			
			SharedPreferences prefs = 
					getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			if (prefs == null) {
				return;
			}
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor == null) {
				return;
			}
			
			editor.putString(key, status.name());
			// commit writes synchronously, so a readStatus call made right after setStatus returns
			// sees the new value.
			editor.commit();
		}
		
		
		@Override
		public void onDestroy() {
			
			// A loader still in use for saving is left to finish; otherwise a running or pending
			// loader is marked cancelled.
			if (this.status != PlaylistStatus.SAVING
					&& loader != null && (loader.isRunning() 
							  || loader.isPending())) {
				
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
						
			if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
				this.expander.cancel();
			}
			
			super.onDestroy();
		}

		
		/**
		 * The same prefix begins the action and broadcast names and, without the final dot, the
		 * preferences name; the extra keys use a different prefix.
		 */
		public static String getPrefix() {
			return "com.brirenex.lguyesleofln.Audioplayer_1599399236_e0d229923f.PlaylistManager.";
		}
		
		/**
		 * Lets other code install a playlist for a later expand or save without running a load.
		 */
		static void setCurrentPlaylist(	Playlist newPlaylist) {
			Audioplayer_1599399236_e0d229923f_PlaylistManager.currentPlaylist =  newPlaylist;
		}
		
		/**
		 * Name of the preferences holding the stored status
		 */
		private static final String PREFS_NAME = "com.brirenex.lguyesleofln.Audioplayer_1599399236_e0d229923f.PlaylistManager";
		
		/***Intent extra keys ***/
		
		/**
		 * Preference key of the stored status
		 */
		private static final String EXTRA_STATUS = "STATUS" ;
		
		private static final String EXTRA_LOAD_ERROR_STATUS =  "com.brirenex.lguyesleofln.PlaylistManager.extra.STATUS" ;
		
		/**
		 * The same key carries the name passed to the loader, the file name for saving and the id
		 * in broadcasts.
		 */
		private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.FILENAME" ;
		
		/**
		 * Holds the playlist's id field in outgoing broadcasts.
		 */
		private static final String EXTRA_PLAYLIST_TITLE =  "com.brirenex.lguyesleofln.PlaylistManager.extra.PLAYLIST_ID";
		
		private static final String EXTRA_FILES_RES_ID =  "com.brirenex.lguyesleofln.PlaylistManager.extra.FILES_RES_ID";
		
		private static final String EXTRA_TITLES_RES_ID =  "com.brirenex.lguyesleofln.PlaylistManager.extra.TITLES_RES_ID";
		
		private static final String EXTRA_DESCRIPTIONS_RES_ID =  "com.brirenex.lguyesleofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
		
		private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguyesleofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
		
		private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguyesleofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
		
		/**
		 * Maximum age of a stored playlist; older ones are treated as stale
		 */
		private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguyesleofln.PlaylistManager.extra.MAX_AGE_MILLISECS";

}
