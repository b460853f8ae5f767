/*
 * Saves a registered cache map on IntentService's worker thread, as a foreground service for the
 * length of each request. The map must already be registered with AudioCacheService under the file
 * name. A missing one is turned into an IOException, so the caller hears ERROR like any failed
 * write.
 */
package com.brirenex.lguyesleofln;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

/**
 * Writes the cache map registered under FILENAME to the app file of that name, answering SAVED or
 * ERROR with FILENAME.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	/**
	 * Started with startForegroundService, the cache's workers go to the foreground at once.
	 */
	static Notification foregroundNotification(Context context) {
		// The same notification and id R.id.audio_cache_notification serve AudioCacheUpdater, so
		// their notifications replace each other.
		return new NotificationCompat.Builder(context, "audio_cache")
				.setContentTitle(context.getString(R.string.audio_manager_notification_channel))
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.build();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Called first, because a service started with startForegroundService must enter the
		// foreground soon after it starts.
		startForeground(R.id.audio_cache_notification, foregroundNotification(this));
		String filename = intent.getStringExtra("com.brirenex.lguyesleofln.extra.FILENAME");
		AudioCacheMap cache = AudioCacheService.getCache(filename);
		try {
			if (cache == null) {
				throw new IOException("No cache registered as " + filename);
			}
			cache.save(getFileStreamPath(filename));
			FileDownloader.reply(this, intent, "com.brirenex.lguyesleofln.AudioCacheSaver.broadcast.SAVED");
		} catch (IOException e) {
			FileDownloader.reply(this, intent, "com.brirenex.lguyesleofln.AudioCacheSaver.broadcast.ERROR");
		}
		// true removes the notification once the request is answered, on success or on error.
		stopForeground(true);
	}
}
