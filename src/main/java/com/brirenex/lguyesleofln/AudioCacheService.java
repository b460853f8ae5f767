/*
 * Keeps the in-memory AudioCacheMap for the current audio cache file and drives the
 * FileDownloader, AudioCacheSaver, AudioCacheLoader and AudioCacheUpdater services through
 * intents, then reacts to their local broadcasts through four inner receivers registered in
 * onCreate. Each started download marks its item QUEUED, joins pendingDownloads and raises
 * activeDownloads under a foreground notification. Each finish, cancel or error lowers that count,
 * and at zero any unsaved changes are saved and the foreground state ends. Switching cache files
 * registers the old map in the static cacheByName registry and saves it before the new one is
 * reused or loaded, with pendingSaveFile, loadingFile and queuedFile tracking saves and loads in
 * flight. Item status changes go out as STATUS_CHANGE broadcasts and reach externalListener when
 * one is set.
 */
package com.brirenex.lguyesleofln;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/*
	This service performs all actions on an AudioCacheMap.
	To access it, bind to it with a ServiceConnection; onBind returns a ServiceBinder wrapping this service.
	Stopping the service with stopService triggers onDestroy.
*/
public class AudioCacheService extends Service implements AudioCacheProvider {

/* PUBLIC METHODS */
	@Override
	public IBinder onBind(Intent intent) {
		// A fresh binder wraps this instance on every bind, so callers reach the public methods
		// below through it.
		return new ServiceBinder<AudioCacheService>(this);
	}
	
	/**
	 * Like the other setters, this does nothing when cache is null, which is the state after
	 * onDestroy.
	 */
	public final void setItemProgress(String fromUri, int progress) {
        if (cache != null)
            cache.setProgress(fromUri, progress);
	}
	
	public final void setItemProgressStatus(String fromUri, int progress, CacheItem.Status status) {
        if (cache != null)
            cache.setProgressAndStatus(fromUri, progress, status);
	}

    public final void setItemStatus(String fromUri, CacheItem.Status status) {
        if (cache != null)
            cache.setStatus(fromUri, status);
    }
	
	public final void setItemFlag(String fromUri, boolean flag) {
        if (cache != null)
            cache.setDownloaded(fromUri, flag);
	}
	
	/**
	 * Sends a CANCEL action to FileDownloader rather than changing state here. The CANCELLED
	 * broadcast that comes back updates the status and the pending count. Items in any other
	 * status, or an empty uri, are ignored.
	 */
	public final void cancelDownload(String fromUri) {
        if (cache != null && fromUri != null && fromUri.length() > 0) {
            // Only cancel if the item is queued or downloading
            CacheItem.Status itemStatus = cache.getStatus(fromUri);
            if (itemStatus == CacheItem.Status.QUEUED ||
                itemStatus == CacheItem.Status.DOWNLOADING) {
                Intent cancelIntent = new Intent("com.brirenex.lguyesleofln.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                cancelIntent.putExtra("com.brirenex.lguyesleofln.extra.FROM_URI", fromUri);
                cancelIntent.putExtra("com.brirenex.lguyesleofln.extra.TIMESTAMP", System.currentTimeMillis());
                // The current cache file name travels with the request so the downloader's
                // broadcasts can be matched to this file as activeFile.
                cancelIntent.putExtra("com.brirenex.lguyesleofln.extra.AUDIO_CACHE_FILENAME", currentFile);
                startService(cancelIntent);
            }
        }
	}
	
	/**
	 * Returns true as soon as the item is flagged downloaded and storage is writable, before the
	 * asynchronous delete finishes. The real outcome arrives later as a DELETED or ERROR
	 * broadcast.
	 */
	public final boolean deleteDownload(final String fromUri) {
		boolean result = false;
        if (cache != null && fromUri != null && fromUri.length() > 0 && StorageHelper.isWritable()) {
			// Only delete if the item is downloaded
            if (cache.isDownloaded(fromUri)) {
				result = true;
				final String path = cache.getFilePath(fromUri);
				if (path != null && path.length() > 0) {
					File file = new File(path);
					if (file.exists()) {
						// The callback runs when the delete completes. Only on success is the
						// record reset to not downloaded and READY, so a failed delete leaves the
						// item still marked downloaded.
						DeleteFileTask deleteTask = new DeleteFileTask(new DeleteFileTask.Callback() {
							@Override
							public void onDeleted(boolean result) {
								if (result) {
                                    cache.setDownloaded(fromUri, false);
                                    cache.setStatus(fromUri, CacheItem.Status.READY);
									broadcastDeleted(fromUri, path);
								} else {
									broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, path));
								}
							}
						});
						deleteTask.execute(path);
					} else {
                        // The file is already gone, so the record is reset at once and no DELETED
                        // broadcast is sent.
                        cache.setDownloaded(fromUri, false);
                        cache.setStatus(fromUri, CacheItem.Status.READY);
					}
				}
			}
		}
		return result;
	}

	public final boolean requestDownload(String fromUri) {
		return download(fromUri, false, false, null);
	}
	
	/**
	 * Returns true when the uri is already pending, already cached with its file present, or newly
	 * started. It returns false for a null cache, an empty uri or unwritable storage. Example:
	 * with overwrite false, an item flagged downloaded whose file exists is set READY and reported
	 * ALREADY_IN_CACHE without starting FileDownloader. If that file is missing, the item falls
	 * through and is downloaded again.
	 */
	public final boolean download(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
		boolean downloading = false;

		// Check if already downloading
		// if not, add item to the pending list
		if (isPending(fromUri)) {
			// A repeat request for a uri already in flight neither restarts it nor raises
			// activeDownloads a second time.
			downloading = true;
		} else {
            if (cache != null && fromUri != null && fromUri.length() > 0) {
				// If the file already is downloaded no need to go further
				// Just broadcast it was already downloaded
                if (!overwrite && cache.isDownloaded(fromUri)) {
                    String path = cache.getFilePath(fromUri);
                    if (new File(path).exists()) {
                        cache.setStatus(fromUri, CacheItem.Status.READY);
						broadcastAlreadyInCache(fromUri, path);
						downloading = true;
					}
				}
				// Reached with downloading still false either when overwrite is set or when there
				// is no usable cached file.
				if (!downloading && StorageHelper.isWritable()) {
					downloading = true;
                    cache.setStatus(fromUri, CacheItem.Status.QUEUED);

                    // The folder must exist before the downloader writes to the path built inside
                    // it.
                    File cacheFolder = new File(cache.getCachePath());
					cacheFolder.mkdirs();
						
					// Build the path in app library 
                    String path = cache.buildFilePath(fromUri);
					
					// Assign the path to the download item
                    cache.setFilePath(fromUri, path);

					// Start downloading by calling the downloader service
					Intent downloadIntent = new Intent(this, FileDownloader.class);
					downloadIntent.putExtra("com.brirenex.lguyesleofln.extra.FROM_URI", fromUri);
                    // The path is read back from the item after setFilePath, so the downloader
                    // writes exactly where the record points.
                    downloadIntent.putExtra("com.brirenex.lguyesleofln.extra.TO_PATH", cache.getFilePath(fromUri));
					downloadIntent.putExtra("com.brirenex.lguyesleofln.extra.ACCEPT_HEADER", "audio/*");
					downloadIntent.putExtra("com.brirenex.lguyesleofln.extra.AUTOPLAY", autoplay);
					downloadIntent.putExtra("com.brirenex.lguyesleofln.extra.AUDIO_CACHE_FILENAME", currentFile);
					downloadIntent.putExtra("com.brirenex.lguyesleofln.extra.TIMESTAMP", System.currentTimeMillis());
					if (autoplayIntent != null)
						downloadIntent.putExtra("com.brirenex.lguyesleofln.extra.AUTOPLAY_INTENT", autoplayIntent);
					downloadIntent.putExtra("com.brirenex.lguyesleofln.extra.OVERWRITE", false);
					
					// For most audio files we want to drop invalid page responses from server
					ArrayList<String> unacceptableMimes = new ArrayList<>();
					// An HTML body usually means an error or login page rather than audio, so the
					// downloader is told to reject it.
					unacceptableMimes.add("text/html");
					downloadIntent.putStringArrayListExtra("com.brirenex.lguyesleofln.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimes);
					
					// Only a started download raises activeDownloads and goes to the foreground.
					// The empty content text clears the file name that the last progress update
					// left in the shared builder.
					showForegroundNotification(getNotificationBuilder().setContentText("").build());

					// Let's go
					startService(downloadIntent);

					// Add to pending downloads set
					addPendingDownload(fromUri);

				}
			}
		}
		// Pending registration happens only after the downloader service is started, and only on
		// the branch that raised activeDownloads.
		return downloading;
	}
	
	/**
	 * Returns CacheItem.empty() rather than null when there is no map, so callers need no null
	 * check.
	 */
	public final CacheItem getCacheItem(String fromUri) {
        if (cache != null)
            return cache.getItem(fromUri);
		else
			return CacheItem.empty();
	}
	
	public final boolean containsItem(String fromUri) {
        if (cache != null)
            return cache.contains(fromUri);
		else
			return false;
	}
	
	public final boolean isDownloaded(String fromUri) {
        if (cache != null)
            return cache.isDownloaded(fromUri);
		else
			return false;
	}
	
	/**
	 * The path getters return an empty string when there is no map.
	 */
	public final String getFilePath(String fromUri) {
        if (cache != null)
            return cache.getFilePath(fromUri);
		else
			return "";
	}
	
	public final String getPartialPath(String fromUri) {
        if (cache != null)
            return cache.getPartialPath(fromUri);
		else
			return "";
	}
	
	public final String getCachePath() {
        if (cache != null)
            return cache.getCachePath();
		else
			return "";
	}

	/**
	 * A no-op for the file already current. When no file is current yet, the switch merges the
	 * current map into any map already registered under the new name. Otherwise the current map is
	 * registered and saved under its old name first. Example: current "a", new "b": the map goes
	 * into cacheByName as "a", a save of "a" starts, then "b" is reused from the registry or
	 * created empty and loaded.
	 */
	public final void setCurrentFile(String filename) {
		if (filename.length() > 0) {
			if (cache != null) {
				if (filename.equals(currentFile))
					return;
				if (currentFile == null || currentFile.length() <= 0) {
					switchToFile(filename, true);
					return;
				}
				// Save the current cache first
                registerCache(currentFile, cache);	
				requestSave(currentFile);
			}
			switchToFile(filename, false);
		}
	}
	
	/**
	 * Always saves the current map, whatever file name is given.
	 */
	private void requestSave(String filename) {
		startSaver(filename, cache);
	}

	/**
	 * Loads the named file for merging into the current map (MERGE_AND_DELETE), not for switching
	 * to it. It is skipped for the current file and for any file earlier flagged not found. It
	 * does not set loadingFile, so merge loads are never filtered by that field.
	 */
	public final void requestLoad(String filename) {
		if (filename.length() > 0) {
			boolean notFound = false;
			// Same preferences file and key scheme that markNotFound writes, so a flag written
			// there stops further attempts here.
			SharedPreferences preferences = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
			if (preferences != null)
				notFound = preferences.getBoolean("notfound_" + filename, false);
			if (!notFound && !filename.equals(currentFile)) {
				// Load cache
				Intent loadCacheIntent = new Intent(this, AudioCacheLoader.class);
				loadCacheIntent.putExtra("com.brirenex.lguyesleofln.extra.FILENAME", filename);
				loadCacheIntent.putExtra("com.brirenex.lguyesleofln.extra.MERGE_AND_DELETE", true);
				startService(loadCacheIntent);
			}
		}
	}

	/**
	 * The registry is static and shared by every instance in the process, and it is created lazily
	 * on first use. Passing a null map removes the entry, and an empty name is ignored.
	 */
	public static void registerCache(String filename, AudioCacheMap audioCache) {
	    if (filename != null && filename.length() > 0) {
            if (cacheByName == null) {
                cacheByName = new ConcurrentHashMap<>();
            }
            if (audioCache != null)
                cacheByName.put(filename, audioCache);
            else
                cacheByName.remove(filename);
        }
    }
	
	/**
	 * Returns null for an empty name or before anything was ever registered.
	 */
	public static AudioCacheMap getCache(String filename) {
        return (filename != null && filename.length() > 0 && cacheByName != null) ? cacheByName.get(filename) : null;
	}	

/* CALLBACKS */

	// Internal Communication Broadcast Receiver Class
	// Receive the downloaded broadcast from FileDownloader Service
	public class FileDownloaderReceiver extends BroadcastReceiver {
		
		/**
		 * Applies FileDownloader events to the current map. Events for another cache file are
		 * applied only when the current map also holds the uri.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();

			// Obtain the file context associated with action request
			String requestFile = intent.getStringExtra("com.brirenex.lguyesleofln.extra.AUDIO_CACHE_FILENAME");
			// False when the download was requested while a different cache file was current, or
			// when the extra is missing.
			boolean activeFile = (requestFile != null && requestFile.equals(currentFile));
			
			if ("com.brirenex.lguyesleofln.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.brirenex.lguyesleofln.extra.FROM_URI");
				// Re-adding the uri to pendingDownloads lets the later DOWNLOADED, CANCELLED or
				// ERROR event finish it in this service.
				if (fromUri != null && fromUri.length() > 0 && 
                        (activeFile ||
                        cache.contains(fromUri))) {
					String path = intent.getStringExtra("com.brirenex.lguyesleofln.extra.TO_PATH");
                    cache.setStatus(fromUri, CacheItem.Status.DOWNLOADING);
					// Make sure item fromUri is matching the request (fromUri)
					// It may have been removed from cache
					addPendingDownload(fromUri);
					broadcastDownloading(fromUri, path);
				}
			}
			// Marks the item downloaded, fires any autoplay intent, and finishes the download if
			// this service owns it. Downloads for another cache file are also passed on to the
			// updater.
			if ("com.brirenex.lguyesleofln.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String fromUri = intent.getStringExtra("com.brirenex.lguyesleofln.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 &&
						// Check if it is the most current file
						// Otherwise, check if cache contains this item
						// (may have switched the file or removed the record)
						(activeFile ||
						cache.contains(fromUri))) {
					String path = intent.getStringExtra("com.brirenex.lguyesleofln.extra.TO_PATH");
                    cache.setDownloaded(fromUri, true);
                    cache.setStatus(fromUri, CacheItem.Status.DOWNLOADED);
					// Autoplay fires only when both the flag and a PendingIntent came with the
					// download request.
					boolean autoplay = intent.getBooleanExtra("com.brirenex.lguyesleofln.extra.AUTOPLAY", false);
					if (autoplay) {
						PendingIntent autoplayIntent = intent.getParcelableExtra("com.brirenex.lguyesleofln.extra.AUTOPLAY_INTENT");
						if (autoplayIntent != null) {
							try {
								autoplayIntent.send();
							} catch(PendingIntent.CanceledException canceled) {
								// It was canceled by user anyway
							}
						}
					}
					// Only finish the download if it belongs to the current file or is pending here
					boolean remove = (activeFile ||	isPending(fromUri));
					// remove must be computed before this line, because isPending is false
					// afterwards and a download of another cache file would then never reach
					// onDownloadFinished.
					removePendingDownload(fromUri);
					broadcastDownloaded(fromUri, path);
					if (remove) {
						onDownloadFinished();
					}
				}
                // Runs even when the uri check above failed and even when the current map also
                // held the item, so the record in the requesting file is updated too.
                // updateDownloaded itself drops calls with an empty file name, uri or path.
                if (!activeFile) {
                    // The file was downloaded for a different cache file (current audio file was changed)
                    // Let the updater record it in the cache of the requestFile
                    String path = intent.getStringExtra("com.brirenex.lguyesleofln.extra.TO_PATH");
                    updateDownloaded(requestFile, fromUri, path, intent);
                }
			}
			// Progress only refreshes the notification and never changes the item. It posts under
			// the foreground notification's id, so the foreground notification itself is updated.
			if ("com.brirenex.lguyesleofln.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.brirenex.lguyesleofln.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 &&
						// Check if it is the most current file
						// Otherwise, check if cache contains this item
						// (may have switched the file or removed the record)
						(activeFile ||
						cache.contains(fromUri))) {
					long progressBytes = intent.getLongExtra("com.brirenex.lguyesleofln.extra.PROGRESS_BYTES", 0);
					long contentBytes = intent.getLongExtra("com.brirenex.lguyesleofln.extra.TOTAL_BYTES", 0);
					String path = intent.getStringExtra("com.brirenex.lguyesleofln.extra.TO_PATH");
					// The file name set here stays in the shared builder until download() clears
					// it for the next start.
					String fileName = (path != null) ? getFileName(path) : "";
					Notification notification = getNotificationBuilder()
							.setContentText(fileName)
							.setProgress((int)contentBytes, (int)progressBytes, false)
							.build();
					notificationManager.notify(R.id.audio_download_notification, notification);
				}
			}
			// Sets CANCELLED and finishes the download if it belongs here. No outward broadcast is
			// sent apart from the status-change broadcast from internalListener.
			if ("com.brirenex.lguyesleofln.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.brirenex.lguyesleofln.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 &&
						// Check if it is the most current file
						// Otherwise, check if cache contains this item
						// (may have switched the file or removed the record)
						(activeFile ||
						cache.contains(fromUri))) {
                    cache.setStatus(fromUri, CacheItem.Status.CANCELLED);
					if (activeFile ||
						isPending(fromUri)) {
						removePendingDownload(fromUri);
						onDownloadFinished();
					}
				}
			}
			// Sends the downloader's message when one is given, else a generic error with an empty
			// file. Either way the download is finished if it belongs here.
			if ("com.brirenex.lguyesleofln.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.brirenex.lguyesleofln.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 &&
						// Check if it is the most current file,
						// Otherwise, check if cache contains this item
						// (may have switched the file or removed the record)
						(activeFile ||
						cache.contains(fromUri))) {
                    cache.setStatus(fromUri, CacheItem.Status.ERROR);
					String errorMessage = intent.getStringExtra("com.brirenex.lguyesleofln.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
						broadcastErrorMessage(fromUri, errorMessage);
					else
						broadcastError();
					if (activeFile || isPending(fromUri)) {
						removePendingDownload(fromUri);
						onDownloadFinished();
					}
				}
			}
		}
		
	}
	
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		
		/**
		 * Only the save this service started, named in pendingSaveFile, is handled. Each outcome
		 * clears pendingSaveFile and then starts any load waiting in queuedFile, so a queued load
		 * never overlaps the save.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			if ("com.brirenex.lguyesleofln.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String requestFile = intent.getStringExtra("com.brirenex.lguyesleofln.extra.FILENAME");
				// Load any pending cache requests
				if (requestFile != null && requestFile.equals(pendingSaveFile)) {
                    // hasUnsavedChanges compares lastChangeTime with this completion time.
                    // Cancelled or failed saves leave lastSaveTime unchanged, so the changes still
                    // count as unsaved.
                    lastSaveTime = System.currentTimeMillis();
					broadcastSaved(requestFile);
                    pendingSaveFile = "";
                    if (queuedFile != null && queuedFile.length() > 0) {
                        startLoader(queuedFile);
                        queuedFile = "";
                    }
				}
				
			}
			
			if ("com.brirenex.lguyesleofln.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String requestFile = intent.getStringExtra("com.brirenex.lguyesleofln.extra.FILENAME");
				if (requestFile != null && requestFile.equals(pendingSaveFile)) {
					broadcastCancelled(requestFile);
                    pendingSaveFile = "";
                    if (queuedFile != null && queuedFile.length() > 0) {
                        startLoader(queuedFile);
                        queuedFile = "";
                    }
				}
			}

			if ("com.brirenex.lguyesleofln.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String requestFile = intent.getStringExtra("com.brirenex.lguyesleofln.extra.FILENAME");
				// Load any pending cache requests
				if (requestFile != null && requestFile.equals(pendingSaveFile)) {
					broadcastError();
                    pendingSaveFile = "";
                    if (queuedFile != null && queuedFile.length() > 0) {
                        startLoader(queuedFile);
                        queuedFile = "";
                    }
				}
			}
			
		}
	}
	
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		
		/**
		 * LOADED for a merge load folds the loaded map into the current one. A plain load is
		 * applied only if its file is still current, because the user may have switched away while
		 * it loaded.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			if ("com.brirenex.lguyesleofln.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String requestFile = intent.getStringExtra("com.brirenex.lguyesleofln.extra.FILENAME");
				if (requestFile != null && requestFile.length() > 0) {
					boolean isMerge = intent.getBooleanExtra("com.brirenex.lguyesleofln.extra.MERGE_AND_DELETE", false);
					if (isMerge) {
						// mergeCache returns false when the file is current or nothing is
						// registered under it, and then no LOADED broadcast goes out.
						if (mergeCache(requestFile)) {
							lastChangeTime = System.currentTimeMillis();
							broadcastLoaded(requestFile);
						}
					} else if (requestFile.equals(currentFile)) {
						// switchToFile with requestLoad true picks up the map now registered under
						// this name and merges the current map into it when they differ.
						switchToFile(requestFile, true);
						if (requestFile.equals(queuedFile)) {
							queuedFile = "";
						}
						lastChangeTime = System.currentTimeMillis();
						broadcastLoaded(requestFile);
                        // loadingFile is cleared only on this path, so a plain load finishing for
                        // a file that is no longer current leaves it set until another load
                        // starts.
                        loadingFile = "";
					}
				}
				
			}
			
			if ("com.brirenex.lguyesleofln.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String requestFile = intent.getStringExtra("com.brirenex.lguyesleofln.extra.FILENAME");
				if (requestFile != null && requestFile.equals(loadingFile)) {
					broadcastCancelled(requestFile);
                    loadingFile = "";
				}
			}

			// A missing file during a merge load is flagged in preferences so requestLoad stops
			// retrying it. For a plain load it is reported as an error.
			if ("com.brirenex.lguyesleofln.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
				String requestFile = intent.getStringExtra("com.brirenex.lguyesleofln.extra.FILENAME");
				boolean isMerge = intent.getBooleanExtra("com.brirenex.lguyesleofln.extra.MERGE_AND_DELETE", false);
				if (isMerge) {
					markNotFound(AudioCacheService.this, requestFile);
				} else if (requestFile != null && requestFile.equals(loadingFile)) {
					broadcastError();
					loadingFile = "";
				}
			}

			// Errors from merge loads are dropped silently.
			if ("com.brirenex.lguyesleofln.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String requestFile = intent.getStringExtra("com.brirenex.lguyesleofln.extra.FILENAME");
				boolean isMerge = intent.getBooleanExtra("com.brirenex.lguyesleofln.extra.MERGE_AND_DELETE", false);
				if (!isMerge && requestFile != null && requestFile.equals(loadingFile)) {
					broadcastError();
					loadingFile = "";
				}
			}
			
		}
	}

	public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

		/**
		 * Handles AudioCacheUpdater results for downloads recorded in a cache file other than the
		 * current one.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.brirenex.lguyesleofln.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
				String fromUri = intent.getStringExtra("com.brirenex.lguyesleofln.extra.KEY");
				if (fromUri != null && fromUri.length() > 0) {
					String path = intent.getStringExtra("com.brirenex.lguyesleofln.extra.PATH");
					// The updater intent carries the downloader's extras, so autoplay settings
					// arrive here unchanged.
					boolean autoplay = intent.getBooleanExtra("com.brirenex.lguyesleofln.extra.AUTOPLAY", false);
					if (autoplay) {
						PendingIntent autoplayIntent = intent.getParcelableExtra("com.brirenex.lguyesleofln.extra.AUTOPLAY_INTENT");
						if (autoplayIntent != null) {
							try {
								autoplayIntent.send();
							} catch(PendingIntent.CanceledException canceled) {
								// It was canceled by user anyway
							}
						}
					}
					// Only finish the download if it is pending here
					boolean remove = isPending(fromUri);
					if (remove) {
						removePendingDownload(fromUri);
						broadcastDownloaded(fromUri, path);
						onDownloadFinished();
					} else {
						// If the cache is from a different context
						// simply broadcast the downloaded message
						// This way at least we can check downloaded files in system
						broadcastDownloaded(fromUri, path);
					}
				}
			}
				
			if ("com.brirenex.lguyesleofln.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.brirenex.lguyesleofln.extra.KEY");
				// Cancelled or failed updates still close a download pending here, so
				// activeDownloads can return to zero.
				if (fromUri != null && fromUri.length() > 0 &&
						isPending(fromUri)) {
					removePendingDownload(fromUri);
					onDownloadFinished();
				}
			}
			
			if ("com.brirenex.lguyesleofln.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.brirenex.lguyesleofln.extra.KEY");
				if (fromUri != null && fromUri.length() > 0 &&
						isPending(fromUri)) {
					removePendingDownload(fromUri);
					onDownloadFinished();
				}
			}
		}
	}

/* LOCAL DATA */

	// Defaults and extras
	public static final int DEFAULT_CAPACITY = 1024;
	/**
	 * Extra naming the uri that a status or error broadcast refers to.
	 */
	static final String EXTRA_FILE = "com.brirenex.lguyesleofln.extra.FILE";
    static final String EXTRA_STATUS = "com.brirenex.lguyesleofln.extra.STATUS";

	// Broadcast actions
	public static final String STATUS_ACTION = "com.brirenex.lguyesleofln.AudioCache.broadcast.STATUS_CHANGE";
	/**
	 * Outward actions sent only through LocalBroadcastManager, so only receivers in this process
	 * get them.
	 */
	public static final String DOWNLOADED_ACTION = "com.brirenex.lguyesleofln.AudioCache.broadcast.DOWNLOADED";
	public static final String DOWNLOADING_ACTION = "com.brirenex.lguyesleofln.AudioCache.broadcast.DOWNLOADING";
	public static final String CANCELLED_ACTION = "com.brirenex.lguyesleofln.AudioCache.broadcast.CANCELLED";
	public static final String DELETED_ACTION = "com.brirenex.lguyesleofln.AudioCache.broadcast.DELETED";
	public static final String LOADED_ACTION = "com.brirenex.lguyesleofln.AudioCache.broadcast.LOADED";
	public static final String SAVED_ACTION = "com.brirenex.lguyesleofln.AudioCache.broadcast.SAVED";
	public static final String ERROR_ACTION = "com.brirenex.lguyesleofln.AudioCache.broadcast.ERROR";
	public static final String ALREADY_ACTION = "com.brirenex.lguyesleofln.AudioCache.broadcast.ALREADY_IN_CACHE";
	
	// Broadcast Macros
	final void broadcastDownloaded(String fromUri, String path) {
		// Every broadcast helper adds CATEGORY_DEFAULT, so listeners whose filters name that
		// category match.
		Intent intent = new Intent();
		intent.setAction(DOWNLOADED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguyesleofln.extra.FROM_URI", fromUri);
		intent.putExtra("com.brirenex.lguyesleofln.extra.TO_PATH", path);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastDownloading(String fromUri, String path) {
		Intent intent = new Intent();
		intent.setAction(DOWNLOADING_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguyesleofln.extra.FROM_URI", fromUri);
		intent.putExtra("com.brirenex.lguyesleofln.extra.TO_PATH", path);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastAlreadyInCache(String fromUri, String path) {
		Intent intent = new Intent();
		intent.setAction(ALREADY_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguyesleofln.extra.FROM_URI", fromUri);
		intent.putExtra("com.brirenex.lguyesleofln.extra.TO_PATH", path);
		broadcastManager.sendBroadcast(intent);
	}
	
	final void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction(CANCELLED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguyesleofln.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(SAVED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguyesleofln.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

	final void broadcastDeleted(String fromUri, String path) {
		Intent intent = new Intent();
		intent.setAction(DELETED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguyesleofln.extra.FROM_URI", fromUri);
		intent.putExtra("com.brirenex.lguyesleofln.extra.TO_PATH", path);
		broadcastManager.sendBroadcast(intent);
	}

	final void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(LOADED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguyesleofln.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * This variant sends no ERROR_MESSAGE extra at all.
	 */
	private void broadcastErrorMessage(String file) {
		Intent intent = new Intent();
		intent.setAction(ERROR_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE, file);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * file carries the uri, or an empty string for a generic error.
	 */
	final void broadcastErrorMessage(String file, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction(ERROR_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguyesleofln.extra.ERROR_MESSAGE", errorMessage);
		intent.putExtra(EXTRA_FILE, file);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The empty file lets receivers decide what the error applies to.
	 */
	final void broadcastError() {
		// Broadcast the error with an empty file
		// (leaves receiver free to resolve the error)
		broadcastErrorMessage("");
	}

	// Loader main instance reference
	private AudioCacheLoaderReceiver loaderReceiver;	
	/**
	 * Name of the file whose plain load is in flight, or empty when none. It stops duplicate
	 * loader starts and filters loader broadcasts.
	 */
	private String loadingFile;

	// Save main instance reference
	private AudioCacheSaverReceiver saverReceiver;	
	/**
	 * Name of the file whose save is in flight, or empty when none. Only saver broadcasts for this
	 * name are handled.
	 */
	private String pendingSaveFile;
	/**
	 * Completion time of the last successful save, 0 until one finishes.
	 */
	private long lastSaveTime;
    /**
     * Name of the cache file the current map belongs to. Empty means none, and download requests
     * carry it as the cache file name.
     */
    private String currentFile = "";
    /**
     * A file to load once the pending save ends, cleared after it is started.
     */
    private String queuedFile = "";

	// Context
	static int getDefaultCapacity() { return DEFAULT_CAPACITY; }

	// This is cache for all instances of AudioCacheService (at any context) to look up available caches
	static private Map<String, AudioCacheMap> cacheByName;
	
	// Listener chained to state changes at current audio file cache
	private AudioCacheProvider.StatusListener externalListener;
	
	// Downloader receiver
	private FileDownloaderReceiver downloaderReceiver;

	// Updater receiver
	private AudioCacheUpdaterReceiver updaterReceiver;

	// Activity tracking
	private Set<String> pendingDownloads; // String[fromUri] with download pending. Null means none are pending.
	/**
	 * Count of downloads started here. download() raises it, and each finished, cancelled or
	 * failed download lowers it, never below zero.
	 */
	private int activeDownloads;

	// Notifications
	private NotificationManager notificationManager;
	/**
	 * One builder is shared by the start and progress notifications, so its settings persist
	 * between them.
	 */
	private NotificationCompat.Builder notificationBuilder;

	// Broadcasts
	LocalBroadcastManager broadcastManager;	// The local application context (android broadcast)
	
	// Listeners
	private AudioCacheMap.DeleteListener cacheFileListener = new AudioCacheMap.DeleteListener() {
		// Reports deletions the map performs itself, using the same broadcasts as deleteDownload.
		@Override
		public void onFileDeleted(String fromUri, String path, boolean deleteResult) {
			if (deleteResult) {
				broadcastDeleted(fromUri, path);
			} else {
				broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, path));
			}
		}
	};

	// This is used by internal receivers to obtain changes in audio file cache state
	// Do not use it monitor your audio cache, as it might be changed at any context
	private AudioCacheMap cache = new AudioCacheMap(DEFAULT_CAPACITY, cacheFileListener);

	/**
	 * Attached to every map that becomes current, so each status change marks the cache unsaved,
	 * is broadcast and then reaches externalListener.
	 */
	private AudioCacheProvider.StatusListener internalListener = new AudioCacheProvider.StatusListener() {
	    @Override
        public void onStatusChanged(String fromUri, CacheItem.Status toStatus) {
            lastChangeTime = System.currentTimeMillis();

            // Now broadcast outside
            Intent intent = new Intent();
            intent.setAction(STATUS_ACTION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The status is sent by enum name, so receivers convert it back with valueOf.
            intent.putExtra(EXTRA_STATUS, toStatus.name());
            intent.putExtra(EXTRA_FILE, fromUri);
            broadcastManager.sendBroadcast(intent);

            // Chain external listener call if one exists
            // Do NOT chain path to listener as the path may mean different things upstream
            if (externalListener != null)
                externalListener.onStatusChanged(fromUri, toStatus);
        }
    };

	/**
	 * Time of the last status change in any map using internalListener, 0 until the first one.
	 */
	private long lastChangeTime;
	
/* CALLBACK HANDLERS */

	private void removePendingDownload(String fromUri) {
		// An emptied set is replaced by null, keeping null as the single "none pending" state.
		if (pendingDownloads != null) {
			pendingDownloads.remove(fromUri);
			if (pendingDownloads.isEmpty()) {
				pendingDownloads = null;
			}
		}
	}
	
	private void addPendingDownload(String fromUri) {
		if (pendingDownloads == null)
			pendingDownloads = new ArraySet<>();
		pendingDownloads.add(fromUri);
	}

	/**
	 * A null uri, or no set at all, counts as not pending.
	 */
	final boolean isPending(String fromUri) {
		return (pendingDownloads != null && fromUri != null && pendingDownloads.contains(fromUri));
	}
	
	/**
	 * Only the last running download ends the foreground state. Example: two started give a count
	 * of 2; the first finish drops it to 1 with no effect, and the second drops it to 0, which
	 * saves and calls stopForeground(true) to remove the notification.
	 */
	private void onDownloadFinished() {
		// Decrement the count (it might have not incremented) but must be equal or more than 0.
		activeDownloads -= 1;
		if (activeDownloads <= 0) {
			// Remove the progress from the foreground notification
			activeDownloads = 0;

			// Save
			saveIfChanged();
			
			// Remove the foreground notification
			stopForeground(true);
		}
	}

	/**
	 * Saves under currentFile, so nothing happens when no file is current because startSaver
	 * ignores empty names.
	 */
	private void saveIfChanged() {
        // Save local cache if has unsaved changes
		if (hasUnsavedChanges()) {
			startSaver(currentFile, cache);
		}
	}
	
    /**
     * Static, taking a Context, so receivers pass AudioCacheService.this. apply() writes the flag
     * asynchronously.
     */
    private static void markNotFound(Context context, String filename) {
	    if (filename != null && filename.length() > 0) {
            // This will prevent further failure attemps
            SharedPreferences preferences = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

	/**
	 * A second request for the file already being saved is ignored. Registering the map before
	 * starting lets the saver and later switches find it by name.
	 */
	private void startSaver(String filename, AudioCacheMap audioCache) {
	    if (filename != null && filename.length() > 0 && audioCache != null) {
            if (!filename.equals(pendingSaveFile)) {
                Intent saveCacheIntent = new Intent(this, AudioCacheSaver.class);
                // Register instance first so when save finishes
                // The cache instance is available
                registerCache(filename, audioCache);
                // Now call the saver
                saveCacheIntent.putExtra("com.brirenex.lguyesleofln.extra.FILENAME", filename);
                // Set before the start so the saver's broadcast for this name is accepted even if
                // it arrives quickly.
                pendingSaveFile = filename;
                // Get Oreo compatible
                ContextCompat.startForegroundService(this, saveCacheIntent);
            }
        }
    }

    /**
     * Ignores empty names and the file already loading. The start also consumes a matching
     * queuedFile, so it is not loaded twice.
     */
    final void startLoader(String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFile)) {
            Intent loadCacheIntent = new Intent(this, AudioCacheLoader.class);
            loadCacheIntent.putExtra("com.brirenex.lguyesleofln.extra.FILENAME", filename);
            loadingFile = filename;
            startService(loadCacheIntent);
            if (filename.equals(queuedFile)) {
                queuedFile = "";
            }
        }
    }

    /**
     * Reuses a registered map for the file if there is one, giving it this service's listeners.
     * Otherwise a new empty map is registered and a load is started to fill it. Example: switching
     * to "b" with nothing registered makes an empty map current at once, and the later LOADED
     * event merges it into the loaded map.
     */
    private void switchToFile(String filename, boolean requestLoad) {
        AudioCacheMap foundCache = getCache(filename);
        if (foundCache == null) {
            // Replace currently cached item/file with another file
            // Create a new cache item for it
            // It will be populated after loading (callback)
            cache = new AudioCacheMap(DEFAULT_CAPACITY, cacheFileListener);
            // New maps need internalListener here because the constructor takes only the delete
            // listener.
            cache.statusListener = internalListener;
            // Cache it by name
            registerCache(filename, cache);
            // Load the cache
            startLoader(filename);
        } else  {
            // Switch to the cached file
            foundCache.deleteListener = cacheFileListener;
            foundCache.statusListener = internalListener;
            // Merge if requested
            if (requestLoad && cache != null && foundCache != cache) {
                // Prioritize partially built cache over just loaded
                foundCache.merge(cache);
            }
            cache = foundCache;
        }
        // currentFile changes in both branches, even while the load is still in flight.
        currentFile = filename;
    }

    /**
     * Folds a separately stored cache file into the current one and then retires it. Its
     * registered map absorbs the current map, becomes current under currentFile, and its stored
     * file is deleted and flagged not found. It returns false for the current file or an
     * unregistered name.
     */
    private boolean mergeCache(String filename) {
	    boolean result = false;
        if (filename != null && filename.length() > 0 && !filename.equals(currentFile)) {
            AudioCacheMap oldCache = getCache(filename);
            if (oldCache != null) {
                result = true;
                // Prioritize partially built cache over just loaded
                oldCache.deleteListener = cacheFileListener;
                oldCache.statusListener = internalListener;
                // Detect if this is a downloading cache &
                // Do not replace it (and fix the externally registered one)
                if (oldCache != this.cache && this.cache != null) {
                    oldCache.merge(this.cache);
                }
                // Replace
                this.cache = oldCache;
                // Re-registering under currentFile makes later lookups of the current file return
                // the merged map.
                registerCache(currentFile, this.cache);
                // Remove the cache file from storage
                final File file = getFileStreamPath(filename);
                final String path = file.getAbsolutePath();
                if (file.exists()) {
                    // Delete file
                    DeleteFileTask deleteTask = new DeleteFileTask(new DeleteFileTask.Callback() {
                        @Override
                        public void onDeleted(boolean result) {
                            // The result is not used
                        }
                    });
                    deleteTask.execute(path);
                }
                // Now remove references to the file
                markNotFound(AudioCacheService.this, filename);
                // cacheByName cannot be null here because getCache just returned a map from it.
                cacheByName.remove(filename);
            }
        }
        return result;
    }

	/**
	 * Example: "/music/cache/track.mp3" gives "track.mp3". A path with no '/' falls back to the
	 * last '\\', and a plain name is returned unchanged.
	 */
	private static String getFileName(String path) {
	    String rawFilename = "";
	    if (path != null) {
            rawFilename = path;
            int sepIndex = rawFilename.lastIndexOf('/');
            if (sepIndex < 0) {
                sepIndex = rawFilename.lastIndexOf('\\');
            }
            if (sepIndex >= 0) {
                rawFilename = rawFilename.substring(sepIndex + 1);
            }
        }
	    return rawFilename;
    }

	private boolean hasUnsavedChanges() {
		// Both times start at 0, so this stays false until the first status change.
		return (lastChangeTime > lastSaveTime);
	}
	
/* INTERNAL METHODS */

    private void showForegroundNotification(Notification notification) {
        // Increment counter for pending downloads (we only need to know if > 0)
        activeDownloads++;

        // Send foreground notification
        // Must keep the service running as long as there is a download going
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * All three values must be non-empty. Copying the downloader's extras first lets the updater
     * see autoplay settings, and the explicit puts then override any keys that clash.
     */
    private void updateDownloaded(String audioCacheFilename, String fromUri, String toPath, Intent downloadIntent) {
	    if (audioCacheFilename != null && !audioCacheFilename.isEmpty() &&
                fromUri != null && !fromUri.isEmpty() &&
                toPath != null && !toPath.isEmpty()) {
            Intent updaterIntent = new Intent("com.brirenex.lguyesleofln.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
            if (downloadIntent != null) {
                updaterIntent.putExtras(downloadIntent.getExtras());
            }
            updaterIntent.putExtra("com.brirenex.lguyesleofln.extra.AUDIO_CACHE_FILENAME", audioCacheFilename);
            updaterIntent.putExtra("com.brirenex.lguyesleofln.extra.KEY", fromUri);
            updaterIntent.putExtra("com.brirenex.lguyesleofln.extra.PATH", toPath);
            ContextCompat.startForegroundService(this, updaterIntent);
        }
    }
	
	private NotificationCompat.Builder getNotificationBuilder() {
		// Initialize notification builder
		if (notificationBuilder == null) {
			// The channel id matches the channel created in onCreate for API 26 and above.
			notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache");
			// Set some stuff
			notificationBuilder
					.setContentTitle(getString(R.string.status_downloading))
					.setCategory(NotificationCompat.CATEGORY_SERVICE)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setTicker("")
					.setOnlyAlertOnce(true)
                    .setOngoing(true)
					.setShowWhen(false);
		}
		return notificationBuilder;
	}
		
/* SERVICE LIFECYCLE */

	@Override
	public void onCreate() {
	    super.onCreate();
		
		// Hook up a broadcast event handler
		broadcastManager = LocalBroadcastManager.getInstance(this);

		// Initialize notification manager
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26. Low importance with lights, vibration and badge off
		// keeps the download notification quiet.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create channel
			NotificationChannel channel = new NotificationChannel(
					"audio_cache",
					getString(R.string.audio_manager_notification_channel),
					NotificationManager.IMPORTANCE_LOW);
			// VISIBILITY_SECRET hides the notification from the lock screen.
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            // Remove notification lights
            channel.enableLights(false);
            // Disable vibration
            channel.enableVibration(false);
			// Create notification channel
			notificationManager.createNotificationChannel(channel);
        }

		// Create the cache if needed
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			// AudioCacheMap.EMPTY is replaced so that status listeners and edits never land on
			// that shared instance.
			cache = new AudioCacheMap(DEFAULT_CAPACITY, cacheFileListener);
		}
		// The field initializer attaches only the delete listener, so status changes reach
		// internalListener only from here on.
		cache.statusListener = internalListener;

        // Each receiver is created and registered only once and then unregistered in onDestroy.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brirenex.lguyesleofln.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.brirenex.lguyesleofln.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.brirenex.lguyesleofln.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.brirenex.lguyesleofln.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.brirenex.lguyesleofln.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create the receiver
            downloaderReceiver = new FileDownloaderReceiver();
            broadcastManager.registerReceiver(downloaderReceiver, filter);
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brirenex.lguyesleofln.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.brirenex.lguyesleofln.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.brirenex.lguyesleofln.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create the receiver
            saverReceiver = new AudioCacheSaverReceiver();
            broadcastManager.registerReceiver(saverReceiver, filter);
            // Resetting pendingSaveFile and loadingFile with their receivers means no save or load
            // counts as in flight at start.
            pendingSaveFile = "";
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brirenex.lguyesleofln.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.brirenex.lguyesleofln.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.brirenex.lguyesleofln.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.brirenex.lguyesleofln.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create the receiver
            loaderReceiver = new AudioCacheLoaderReceiver();
            broadcastManager.registerReceiver(loaderReceiver, filter);
            loadingFile = "";
        }
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brirenex.lguyesleofln.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.brirenex.lguyesleofln.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.brirenex.lguyesleofln.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create the receiver
            updaterReceiver = new AudioCacheUpdaterReceiver();
            broadcastManager.registerReceiver(updaterReceiver, filter);
        }
	}	
	
	@Override
	public void onDestroy() {
		// Stop listening for cache changes
		if (downloaderReceiver != null) {
			// Receivers go first, so broadcasts arriving during teardown no longer reach a service
			// whose map is about to become null.
			broadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			broadcastManager.unregisterReceiver(saverReceiver);
			saverReceiver = null;
            pendingSaveFile = "";
        }
		if (loaderReceiver != null) {
			broadcastManager.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
            loadingFile = "";
        }
		if (updaterReceiver != null) {
			broadcastManager.unregisterReceiver(updaterReceiver);
			updaterReceiver = null;
		}
        // The saver receiver is already gone, so this final save's SAVED broadcast is not handled
        // here and lastSaveTime stays unchanged.
        saveIfChanged();
		// Null all references to external and internal listeners to avoid reference loops
		if (cache != null) {
			// Detaching the listeners keeps a map still held in the static registry from referring
			// back to this destroyed service.
			cache.statusListener = null;
            cache.deleteListener = null;
		}
		// With cache null, the public getters and setters fall back to their empty results.
		cache = null;
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Each action is checked in turn and at most one matches. START_NOT_STICKY means the system
	 * does not recreate the service with a null intent after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		
		if (action.equals("com.brirenex.lguyesleofln.AudioCache.action.START")) {
			// Nothing to do on start
		}

		if (action.equals("com.brirenex.lguyesleofln.AudioCache.action.SAVE_CACHE")) {
			// Start saving the cache
			String filename = intent.getStringExtra("com.brirenex.lguyesleofln.extra.FILENAME");
			// With no file given, the current file is used. If neither is set, the save request is
			// ignored further down because startSaver skips empty names.
			if (filename == null || filename.length() == 0) {
				// Use current file
				if (currentFile != null && currentFile.length() > 0) {
					filename = currentFile;	
				}
			}
			// With ONLY_IF_CHANGED the save runs only when a status change is newer than the last
			// completed save.
			boolean onlyIfChanged = intent.getBooleanExtra("com.brirenex.lguyesleofln.extra.ONLY_IF_CHANGED", false);
			if (!onlyIfChanged || hasUnsavedChanges()) {
				requestSave(filename);
			}
		}
		
		
		if (action.equals("com.brirenex.lguyesleofln.AudioCache.action.LOAD_CACHE")) {
			// Start loading the cache
			String filename = intent.getStringExtra("com.brirenex.lguyesleofln.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				// Use current file
				if (currentFile != null && currentFile.length() > 0) {
					filename = currentFile;	
				}
            }
			// This plain load's result is applied only if the file is current when LOADED arrives.
			startLoader(filename);
		}

		if (action.equals("com.brirenex.lguyesleofln.AudioCache.action.SET_ITEM")) {
			// Not handled
		}
		
		if (action.equals("com.brirenex.lguyesleofln.AudioCache.action.DOWNLOAD")) {
			// Start download
			String fromUri = intent.getStringExtra("com.brirenex.lguyesleofln.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.brirenex.lguyesleofln.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.brirenex.lguyesleofln.extra.AUTOPLAY", false);
			PendingIntent autoplayIntent = intent.getParcelableExtra("com.brirenex.lguyesleofln.extra.AUTOPLAY_INTENT");
			// Any autoplay PendingIntent from the intent is carried through to the downloader and
			// fired on completion.
			download(fromUri, overwrite, autoplay, autoplayIntent);
		}
		
		if (action.equals("com.brirenex.lguyesleofln.AudioCache.action.DELETE")) {
			// Start deleting the cache record and associated file
			final String fromUri = intent.getStringExtra("com.brirenex.lguyesleofln.extra.FROM_URI");
			// The boolean result is dropped, and the outcome reaches listeners as a DELETED or
			// ERROR broadcast.
			deleteDownload(fromUri);
		}
		
		// NOTE: If terminated, do not restart
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind rather than onBind when clients bind
		// again.
		return true;
	}
	
}
