/*
 * Asks the audio cache for a track and routes the cache's local broadcasts back to whoever asked,
 * matching them by the track's URL. fetch records the listener under the URL before starting the
 * download. The receiver removes it when a DOWNLOADED, ALREADY or ERROR broadcast names that URL,
 * so each listener is told at most once. The receiver is registered in the constructor and stays
 * registered until close, which the owner must call.
 */
package com.brirenex.audioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.brirenex.lguyesleofln.AudioCacheProvider;
import com.brirenex.lguyesleofln.AudioCacheService;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets a track's file through the audio cache: the file already downloaded, or downloaded now.
 * The answer comes from the cache's broadcasts, to the listener of the track's URI.
 */
public class AudioItemSource {

	public interface ResultListener {
		void onResult(LoadResult result);

		void onError(String error, int errno);
	}

	/** The download failed. */
	public static final int ERROR_DOWNLOAD = -1;
	/** The cache could not start the download. */
	public static final int ERROR_NOT_STARTED = -3;

	private final Context context;
	private final AudioCacheProvider cache;
	/**
	 * One listener per URL: a second fetch of the same URL before its answer replaces the first
	 * listener, and only the second is told.
	 */
	private final Map<String, ResultListener> listeners = new HashMap<>();

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AudioCacheService.ERROR_ACTION.equals(intent.getAction())) {
				// A broadcast whose URL has no pending listener is dropped here.
				ResultListener listener = listeners.remove(intent.getStringExtra("com.brirenex.lguyesleofln.extra.FILE"));
				if (listener != null) {
					listener.onError(intent.getStringExtra("com.brirenex.lguyesleofln.extra.ERROR_MESSAGE"), ERROR_DOWNLOAD);
				}
			} else {
				String url = intent.getStringExtra("com.brirenex.lguyesleofln.extra.FROM_URI");
				ResultListener listener = listeners.remove(url);
				if (listener != null) {
					listener.onResult(new LoadResult(url, intent.getStringExtra("com.brirenex.lguyesleofln.extra.TO_PATH")));
				}
			}
		}
	};

	public AudioItemSource(Context context, AudioCacheProvider cache) {
		this.context = context;
		this.cache = cache;
		IntentFilter filter = new IntentFilter(AudioCacheService.DOWNLOADED_ACTION);
		filter.addAction(AudioCacheService.ALREADY_ACTION);
		filter.addAction(AudioCacheService.ERROR_ACTION);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
	}

	public void fetch(AudioItem item, ResultListener listener) {
		// Put in before the download starts so that the answer can find it. If the cache refuses,
		// the entry is taken back and the error is reported at once, before fetch returns.
		listeners.put(item.url, listener);
		if (!cache.download(item.url, false, false, null)) {
			listeners.remove(item.url);
			listener.onError(context.getString(R.string.unable_to_download, item.url), ERROR_NOT_STARTED);
		}
	}

	/**
	 * The track's file when it is downloaded, else null.
	 */
	public String getCachedFile(AudioItem item) {
		return cache.isDownloaded(item.url) ? cache.getFilePath(item.url) : null;
	}

	public void close() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}
}
