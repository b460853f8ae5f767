/*
 * Marks one URI as downloaded in a cache map and writes the map to disk, on IntentService's worker
 * thread and in the foreground for each request. It prefers the map registered with
 * AudioCacheService under the file name, so that memory and file agree. Otherwise it loads the
 * file, or starts an empty map, and saves that without registering it.
 */
package com.brirenex.lguyesleofln;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

/**
 * SET_DOWNLOADED: records KEY's file PATH as downloaded in the cache file AUDIO_CACHE_FILENAME
 * and saves that file, answering SAVED or ERROR with the request's KEY, PATH and AUTOPLAY.
 */
public class AudioCacheUpdater extends IntentService {

	public AudioCacheUpdater() {
		super("AudioCacheUpdater");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		startForeground(R.id.audio_cache_notification, AudioCacheSaver.foregroundNotification(this));
		if ("com.brirenex.lguyesleofln.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
			String filename = intent.getStringExtra("com.brirenex.lguyesleofln.extra.AUDIO_CACHE_FILENAME");
			String fromUri = intent.getStringExtra("com.brirenex.lguyesleofln.extra.KEY");
			File file = getFileStreamPath(filename);
			try {
				AudioCacheMap cache = AudioCacheService.getCache(filename);
				if (cache == null) {
					// A map loaded or created here has no listeners, so the status change below
					// reaches nobody.
					cache = file.exists() ? AudioCacheMap.load(file) : new AudioCacheMap(AudioCacheService.getDefaultCapacity(), null);
				}
				// The path and the flag are set before the status, so a status listener on a
				// registered map sees both already in place.
				cache.setFilePath(fromUri, intent.getStringExtra("com.brirenex.lguyesleofln.extra.PATH"));
				cache.setDownloaded(fromUri, true);
				cache.setStatus(fromUri, CacheItem.Status.DOWNLOADED);
				// Creates the file if none existed.
				cache.save(file);
				FileDownloader.reply(this, intent, "com.brirenex.lguyesleofln.AudioCacheUpdater.broadcast.SAVED");
			} catch (IOException e) {
				FileDownloader.reply(this, intent, "com.brirenex.lguyesleofln.AudioCacheUpdater.broadcast.ERROR");
			}
		}
		stopForeground(true);
	}
}
