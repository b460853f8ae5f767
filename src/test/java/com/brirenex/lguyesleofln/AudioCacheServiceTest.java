/*
 * Tests AudioCacheService through its public methods, with Host delivering the intents it starts,
 * FileDownloader's among them, against a local TrackServer. Each test calls the service, settles
 * and then checks item status, files on disk, or broadcasts caught by a receiver for DELETED and
 * ERROR actions. The static cache registry outlives Host.prepare, which is why registerCache is
 * called before restoring a file.
 */
package com.brirenex.lguyesleofln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.brirenex.audioplayer.Host;
import com.brirenex.audioplayer.TrackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> broadcasts = new ArrayList<>();
	private TrackServer server;
	private AudioCacheService service;

	@Before
	public void setUp() throws Exception {
		server = new TrackServer();
		// prepare destroys any earlier service and returns a freshly created one.
		service = Host.prepare();
		IntentFilter filter = new IntentFilter(AudioCacheService.DELETED_ACTION);
		filter.addAction(AudioCacheService.ERROR_ACTION);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
	}

	@After
	public void tearDown() {
		// Closing releases any handler still waiting on /slow.mp3 and frees the port.
		server.close();
	}

	private String downloaded(String path) {
		// A true return means the request was accepted; settling runs it to completion.
		assertTrue(service.requestDownload(server.url(path)));
		Host.settle();
		assertEquals(CacheItem.Status.DOWNLOADED, service.getCacheItem(server.url(path)).status);
		return server.url(path);
	}

	@Test
	public void cancelStopsAQueuedDownload() {
		// Both requests and the cancel are delivered before any runs, so onStartCommand records
		// the cancel while /track.mp3 still waits behind /slow.mp3. Releasing before settle lets
		// /slow.mp3 answer as soon as the worker reaches it.
		service.requestDownload(server.url("/slow.mp3"));
		service.requestDownload(server.url("/track.mp3"));
		service.cancelDownload(server.url("/track.mp3"));
		Host.deliver();
		server.release.countDown();
		Host.settle();
		assertEquals(CacheItem.Status.DOWNLOADED, service.getCacheItem(server.url("/slow.mp3")).status);
		assertEquals(CacheItem.Status.CANCELLED, service.getCacheItem(server.url("/track.mp3")).status);
		assertFalse(service.isDownloaded(server.url("/track.mp3")));
	}

	@Test
	public void deleteRemovesTheDownloadedFile() {
		String uri = downloaded("/track.mp3");
		File file = new File(service.getFilePath(uri));
		assertTrue(file.exists());
		// Deletion must remove the file and send DELETED with the item's FROM_URI.
		assertTrue(service.deleteDownload(uri));
		Host.settle();
		assertFalse(file.exists());
		assertFalse(service.isDownloaded(uri));
		assertEquals(AudioCacheService.DELETED_ACTION, broadcasts.get(0).getAction());
		assertEquals(uri, broadcasts.get(0).getStringExtra("com.brirenex.lguyesleofln.extra.FROM_URI"));
	}

	@Test
	public void unacceptableMimeTypeEndsInError() {
		String uri = server.url("/page.mp3");
		// /page.mp3 is served as text/html, so the download must end in ERROR. The broadcast must
		// name the URI and the MIME type, and no file may remain at the cache path.
		service.requestDownload(uri);
		Host.settle();
		assertEquals(CacheItem.Status.ERROR, service.getCacheItem(uri).status);
		assertEquals(uri, broadcasts.get(0).getStringExtra(AudioCacheService.EXTRA_FILE));
		assertTrue(broadcasts.get(0).getStringExtra("com.brirenex.lguyesleofln.extra.ERROR_MESSAGE").contains("text/html"));
		assertFalse(new File(service.getFilePath(uri)).exists());
	}

	@Test
	public void switchingCacheFilesSavesAndRestoresTheItems() {
		// Items recorded under "first" must vanish when "second" becomes current and be saved to
		// the file "first". Switching back after registerCache must bring them back.
		service.setCurrentFile("first");
		Host.settle();
		String uri = downloaded("/track.mp3");
		service.setCurrentFile("second");
		Host.settle();
		assertFalse(service.containsItem(uri));
		assertTrue(app.getFileStreamPath("first").exists());

		AudioCacheService.registerCache("first", null);
		service.setCurrentFile("first");
		Host.settle();
		assertTrue(service.isDownloaded(uri));
	}

	@Test
	public void savedCacheFileIsLoadedAfterARestart() throws Exception {
		service.setCurrentFile("saved");
		Host.settle();
		String uri = downloaded("/track.mp3");
		// SAVE_CACHE is started as a plain intent, so Host.settle delivers it like any other
		// start.
		app.startService(new Intent("com.brirenex.lguyesleofln.AudioCache.action.SAVE_CACHE", null, app, AudioCacheService.class));
		Host.settle();
		assertTrue(AudioCacheMap.load(app.getFileStreamPath("saved")).isDownloaded(uri));

		// A new service instance must find the download again once "saved" is registered and made
		// current.
		service = Host.prepare();
		Host.settle();
		AudioCacheService.registerCache("saved", null);
		service.setCurrentFile("saved");
		Host.settle();
		assertTrue(service.isDownloaded(uri));
	}

	@Test
	public void requestLoadMergesASavedFileOnce() throws Exception {
		service.setCurrentFile("current");
		Host.settle();
		// The map built here is saved under "merged" and becomes the load source.
		AudioCacheMap saved = new AudioCacheMap(10, null);
		saved.setDownloaded(server.url("/other.mp3"), true);
		saved.save(app.getFileStreamPath("merged"));

		service.requestLoad("merged");
		Host.settle();
		assertTrue(service.isDownloaded(server.url("/other.mp3")));
		// After the merge the file must be gone and the registry hold no entry. Recreating the
		// file and asking again must start no service, so each name merges once.
		assertFalse(app.getFileStreamPath("merged").exists());
		assertNull(AudioCacheService.getCache("merged"));

		saved.save(app.getFileStreamPath("merged"));
		service.requestLoad("merged");
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void downloadForAnEarlierCacheFileIsRecordedThere() throws Exception {
		service.setCurrentFile("before");
		Host.settle();
		String uri = server.url("/slow.mp3");
		service.requestDownload(uri);
		// The download is queued while "before" is current. After the switch to "after", its
		// result must still be recorded in "before", both in memory and in the saved file.
		Host.deliver();
		service.setCurrentFile("after");
		server.release.countDown();
		Host.settle();
		assertFalse(service.isDownloaded(uri));
		assertTrue(AudioCacheService.getCache("before").isDownloaded(uri));
		assertTrue(AudioCacheMap.load(app.getFileStreamPath("before")).isDownloaded(uri));
	}
}
