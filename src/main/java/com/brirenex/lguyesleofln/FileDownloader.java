/*
 * Runs HTTP downloads on the IntentService worker thread. Each body goes first to a partial file
 * beside TO_PATH and is renamed into place only after the whole body arrives. Cancels are recorded
 * on the main thread in onStartCommand, before their intent is queued, into a map keyed by URI.
 * The worker checks that map before connecting, after each buffer and after the copy. A cancel is
 * matched to requests by their TIMESTAMP extra, so a later request for the same URI still runs.
 * Every outcome goes out through the static reply.
 */
package com.brirenex.lguyesleofln;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI over HTTP to TO_PATH, one request at a time. Each reply is a local broadcast
 * that carries the request's extras: DOWNLOADING, PROGRESS, then DOWNLOADED, CANCELLED or ERROR.
 * A CANCEL acts at once, on requests for its URI made before it, queued or under way.
 */
public class FileDownloader extends IntentService {

	static final String ACTION_CANCEL = "com.brirenex.lguyesleofln.FileDownloader.action.CANCEL";
	static final String BROADCAST_PREFIX = "com.brirenex.lguyesleofln.FileDownloader.broadcast.";
	static final String EXTRA_PREFIX = "com.brirenex.lguyesleofln.extra.";
	/**
	 * Minimum gap between PROGRESS broadcasts, so a fast transfer of many 8192-byte buffers sends
	 * at most about two a second.
	 */
	private static final long PROGRESS_INTERVAL_MILLIS = 500;

	/** The time of the latest CANCEL by URI. */
	private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Recording the cancel here, on the main thread, lets it reach a download the worker is
		// running or one queued ahead of it; super.onStartCommand still queues the intent, and
		// onHandleIntent then drops it. A cancel without TIMESTAMP takes the current time.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelTimes.put(intent.getStringExtra(EXTRA_PREFIX + "FROM_URI"),
					intent.getLongExtra(EXTRA_PREFIX + "TIMESTAMP", System.currentTimeMillis()));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private boolean isCancelled(Intent request) {
		Long cancelTime = cancelTimes.get(request.getStringExtra(EXTRA_PREFIX + "FROM_URI"));
		// A request counts as cancelled when its TIMESTAMP is at or before the latest cancel for
		// its URI. Example: a request stamped 1000 and a cancel stamped 1500 give true, while a
		// new request stamped 2000 runs. A request without TIMESTAMP reads 0, so any cancel for
		// its URI covers it.
		return cancelTime != null && request.getLongExtra(EXTRA_PREFIX + "TIMESTAMP", 0) <= cancelTime;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
			return;
		}
		String toPath = intent.getStringExtra(EXTRA_PREFIX + "TO_PATH");
		// Only the rename writes TO_PATH, so a file found there is always a complete body.
		File partial = new File(toPath + AudioCacheMap.PARTIAL_SUFFIX);
		// Checked before DOWNLOADING, so a request cancelled while it waited in the queue never
		// opens a connection.
		if (isCancelled(intent)) {
			reply(intent, "CANCELLED");
			return;
		}
		reply(intent, "DOWNLOADING");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(intent.getStringExtra(EXTRA_PREFIX + "FROM_URI")).openConnection();
			String accept = intent.getStringExtra(EXTRA_PREFIX + "ACCEPT_HEADER");
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			// Only 200 is accepted; any other code becomes an ERROR whose message carries the code
			// and reason, for example "HTTP 404 Not Found".
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
			}
			String mimeType = connection.getContentType();
			ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_PREFIX + "UNACCEPTABLE_MIME_TYPES");
			// Parameters are stripped and the type lowercased before lookup: "text/html;
			// charset=utf-8" becomes "text/html". List entries therefore match only as bare
			// lowercase types.
			if (mimeType != null && unacceptable != null
					&& unacceptable.contains(mimeType.split(";")[0].trim().toLowerCase())) {
				throw new IOException("Unacceptable MIME type " + mimeType);
			}
			// Is -1 when the server sends no length, and is passed on as TOTAL_BYTES unchanged.
			long total = connection.getContentLengthLong();
			long done = 0;
			long lastProgress = 0;
			byte[] buffer = new byte[8192];
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
				for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
					// Checking after every read stops the copy within one buffer of a cancel; the
					// check after the streams close does the cleanup.
					if (isCancelled(intent)) {
						break;
					}
					out.write(buffer, 0, read);
					done += read;
					// lastProgress starts at 0, so the first buffer always sends a PROGRESS.
					if (System.currentTimeMillis() - lastProgress >= PROGRESS_INTERVAL_MILLIS) {
						lastProgress = System.currentTimeMillis();
						// The counts go on a copy, so later replies built from the request carry
						// no progress extras.
						reply(new Intent(intent).putExtra(EXTRA_PREFIX + "PROGRESS_BYTES", done)
								.putExtra(EXTRA_PREFIX + "TOTAL_BYTES", total), "PROGRESS");
					}
				}
			}
			// Also catches a cancel that arrived after the last buffer, or the one that broke the
			// loop. The partial file is deleted in both cases.
			if (isCancelled(intent)) {
				partial.delete();
				reply(intent, "CANCELLED");
			} else if (partial.renameTo(new File(toPath))) {
				reply(intent, "DOWNLOADED");
			} else {
				throw new IOException("Unable to move the download to " + toPath);
			}
		} catch (IOException e) {
			// Any stage can land here: connection, status, MIME check, copy or rename. The partial
			// file is removed and the message falls back to toString when it is null.
			partial.delete();
			String message = e.getMessage() != null ? e.getMessage() : e.toString();
			reply(new Intent(intent).putExtra(EXTRA_PREFIX + "ERROR_MESSAGE", message), "ERROR");
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void reply(Intent request, String broadcast) {
		reply(this, request, BROADCAST_PREFIX + broadcast);
	}

	/**
	 * Answers a request of one of the cache's workers with a local broadcast that carries the
	 * request's extras.
	 */
	static void reply(Context context, Intent request, String action) {
		// An intent's categories must all appear in a receiver's filter, so receivers must list
		// CATEGORY_DEFAULT, as the tests' filters do.
		Intent reply = new Intent(action);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		// Copies every extra of the request, so receivers can tell which request a reply answers
		// by FROM_URI and the other keys.
		reply.putExtras(request);
		LocalBroadcastManager.getInstance(context).sendBroadcast(reply);
	}
}
