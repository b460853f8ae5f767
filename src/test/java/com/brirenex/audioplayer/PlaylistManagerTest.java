/*
 * Calls PlaylistManager.onHandleIntent directly on the test thread instead of through its queue,
 * then idles the main looper so local broadcasts arrive, and inspects the last one. The tests
 * cover load (fresh, stale, missing, corrupt), save, expand, cancel and the status helpers, which
 * read shared preferences. The current playlist is static state, so setUp clears it.
 */
package com.brirenex.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> broadcasts = new ArrayList<>();
	private PlaylistManager manager;

	@Before
	public void setUp() {
		// Lists every result action and CATEGORY_DEFAULT, so broadcasts carrying that category
		// still match.
		IntentFilter filter = new IntentFilter(PlaylistManager.BROADCAST_PLAYLIST_LOADED);
		filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
		filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
		filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		filter.addAction(PlaylistManager.BROADCAST_ERROR);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
		PlaylistManager.setCurrentPlaylist(null);
		// Only created, never started, so work runs only when handle calls onHandleIntent
		// synchronously.
		manager = Robolectric.buildIntentService(PlaylistManager.class).create().get();
	}

	private Intent handle(Intent intent) {
		broadcasts.clear();
		manager.onHandleIntent(intent);
		// LocalBroadcastManager delivers through a main-thread handler, so receivers see nothing
		// until the looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		// Throws IndexOutOfBoundsException when the request sent no broadcast.
		return broadcasts.get(broadcasts.size() - 1);
	}

	private Intent load(String filename, long maxAgeMillis) {
		Intent intent = PlaylistManager.createLoadIntent(app, filename);
		intent.putExtra(PlaylistManager.EXTRA_PREFIX + "MAX_AGE_MILLISECS", maxAgeMillis);
		return intent;
	}

	private static Intent request(String action) {
		// Names PlaylistManager as the explicit component with no data URI.
		return new Intent(PlaylistManager.ACTION_PREFIX + "action." + action, null,
				RuntimeEnvironment.getApplication(), PlaylistManager.class);
	}

	private static void assertStatus(PlaylistStatus status, String action, Intent broadcast) {
		assertEquals(action, broadcast.getAction());
		assertEquals(status.name(), broadcast.getStringExtra(PlaylistManager.EXTRA_STATUS));
	}

	@Test
	public void savedPlaylistLoadsFreshThenStale() throws Exception {
		Playlist playlist = new Playlist("id", "name");
		playlist.tracks.add(new AudioItem("http://localhost/a.mp3", "A", "by someone", "audio/mpeg"));
		PlaylistManager.setCurrentPlaylist(playlist);
		assertEquals(PlaylistManager.BROADCAST_PLAYLIST_SAVED,
				handle(request("SAVE").putExtra(PlaylistManager.EXTRA_FILENAME, "saved")).getAction());

		PlaylistManager.setCurrentPlaylist(null);
		Intent loaded = handle(load("saved", 60000));
		assertEquals(PlaylistManager.BROADCAST_PLAYLIST_LOADED, loaded.getAction());
		assertEquals("id", loaded.getStringExtra(PlaylistManager.EXTRA_PLAYLIST_ID));
		assertEquals("A", PlaylistManager.getCurrentPlaylist().tracks.get(0).title);
		assertEquals("by someone", PlaylistManager.getCurrentPlaylist().tracks.get(0).attribution);

		// The 20 ms sleep makes the saved file older than the 10 ms limit, so the load is STALE. A
		// limit of 0 still loads, so 0 is expected to impose no age limit.
		Thread.sleep(20);
		assertStatus(PlaylistStatus.STALE, PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED, handle(load("saved", 10)));
		assertEquals(PlaylistManager.BROADCAST_PLAYLIST_LOADED, handle(load("saved", 0)).getAction());
	}

	@Test
	public void loadFailures() throws Exception {
		assertStatus(PlaylistStatus.NOT_FOUND, PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED, handle(load("missing", 0)));
		assertStatus(PlaylistStatus.ERROR_LOADING, PlaylistManager.BROADCAST_ERROR, handle(load("", 0)));
		try (FileOutputStream out = app.openFileOutput("corrupt", Context.MODE_PRIVATE)) {
			// Three bytes that are not a saved playlist.
			out.write(new byte[] { 1, 2, 3 });
		}
		// A corrupt file is expected to report ERROR_LOADING under NOT_LOADED, not under
		// BROADCAST_ERROR as the request on the line above does.
		assertStatus(PlaylistStatus.ERROR_LOADING, PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED, handle(load("corrupt", 0)));
	}

	@Test
	public void saveAndExpandNeedACurrentPlaylist() {
		// With no current playlist, both SAVE and EXPAND must fail. The stored status then holds
		// the latest failure, ERROR_EXPANDING.
		assertStatus(PlaylistStatus.ERROR_SAVING, PlaylistManager.BROADCAST_ERROR,
				handle(request("SAVE").putExtra(PlaylistManager.EXTRA_FILENAME, "saved")));
		assertStatus(PlaylistStatus.ERROR_EXPANDING, PlaylistManager.BROADCAST_ERROR, handle(request("EXPAND")));
		assertTrue(PlaylistManager.readStatus(app) == PlaylistStatus.ERROR_EXPANDING);
	}

	@Test
	public void expandHandsTheExpandedPlaylistToThePlayer() {
		PlaylistManager.setCurrentPlaylist(new Playlist("id", "name"));
		// The four resource arrays describe the tracks. The test expects two tracks and checks by
		// reflection that AudioService's static playlist is the very same object.
		Intent expanded = handle(request("EXPAND").putExtra(PlaylistManager.EXTRA_FILES_RES_ID, R.array.track_files)
				.putExtra(PlaylistManager.EXTRA_TITLES_RES_ID, R.array.track_titles)
				.putExtra(PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.track_descriptions)
				.putExtra(PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.track_types));
		assertEquals(PlaylistManager.BROADCAST_PLAYLIST_EXPANDED, expanded.getAction());
		assertEquals(2, PlaylistManager.getCurrentPlaylist().tracks.size());
		assertSame(PlaylistManager.getCurrentPlaylist(), ReflectionHelpers.getStaticField(AudioService.class, "playlist"));
	}

	@Test
	public void cancelStopsQueuedWork() {
		// Calling onStartCommand directly records the CANCEL. Requests handled afterwards must
		// report CANCELLED_LOADING or CANCELLED_EXPANDING, and the EXPAND reply must still carry
		// the playlist id.
		manager.onStartCommand(request("CANCEL"), 0, 1);
		assertStatus(PlaylistStatus.CANCELLED_LOADING, PlaylistManager.BROADCAST_ERROR, handle(load("missing", 0)));
		PlaylistManager.setCurrentPlaylist(new Playlist("id", "name"));
		Intent cancelled = handle(request("EXPAND"));
		assertStatus(PlaylistStatus.CANCELLED_EXPANDING, PlaylistManager.BROADCAST_ERROR, cancelled);
		assertEquals("id", cancelled.getStringExtra(PlaylistManager.EXTRA_PLAYLIST_ID));
	}

	@Test
	public void statusHelpersReadTheStoredStatus() {
		// Fresh preferences hold no status, which must read as UNKNOWN.
		assertEquals(PlaylistStatus.UNKNOWN, PlaylistManager.readStatus(app));
		// commit writes synchronously, so readStatus sees the value at once.
		app.getSharedPreferences(PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(PlaylistManager.PREFS_STATUS, PlaylistStatus.EXPANDING.name()).commit();
		assertTrue(PlaylistManager.isExpanding(app));
		assertTrue(PlaylistManager.isSavingOrExpanding(app));
		assertTrue(PlaylistManager.isLoadingOrExpanding(app));
		app.getSharedPreferences(PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(PlaylistManager.PREFS_STATUS, PlaylistStatus.SAVING.name()).commit();
		// EXPANDING satisfies all three helpers, while SAVING satisfies only isSavingOrExpanding.
		assertFalse(PlaylistManager.isExpanding(app));
		assertTrue(PlaylistManager.isSavingOrExpanding(app));
		assertFalse(PlaylistManager.isLoadingOrExpanding(app));
	}
}
