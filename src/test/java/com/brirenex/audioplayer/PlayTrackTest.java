/*
 * Drives the player end to end against a local TrackServer. launchWith saves a playlist of server
 * URLs as tracks.playlist and launches through Host; tap clicks a track row and settles all
 * services. The test then checks the MediaPlayer instances created, the cached file, the status
 * line and the server's request count. TrackInfoTest reuses these helpers.
 */
package com.brirenex.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.brirenex.lguyesleofln.AudioCacheMap;
import com.brirenex.lguyesleofln.AudioCacheService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayTrackTest {

	static AudioPlayerActivity launchWith(TrackServer server, String... paths) throws Exception {
		Playlist playlist = new Playlist("served", "Served");
		for (String path : paths) {
			// Each track's title is its path, which is how track and tap find its row.
			playlist.tracks.add(new AudioItem(server.url(path), path, "by the server", "audio/mpeg"));
		}
		new Playlist.PlaylistLoader(playlist).save(RuntimeEnvironment.getApplication(), "tracks.playlist");
		return Host.launch();
	}

	static View track(AudioPlayerActivity activity, String title) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			// findViewsWithText matches substrings without regard to case, so this exact
			// comparison picks the row whose text is the whole title.
			if (((TextView) view).getText().toString().equals(title)) {
				return view;
			}
		}
		throw new AssertionError("No track " + title);
	}

	static void tap(AudioPlayerActivity activity, String title) {
		track(activity, title).performClick();
		Host.settle();
	}

	static String status(AudioPlayerActivity activity) {
		return ((TextView) activity.findViewById(com.brirenex.lguyesleofln.R.id.status_message)).getText().toString();
	}

	@Test
	public void tappedTrackIsDownloadedThenPlayed() throws Exception {
		List<MediaPlayer> players = new ArrayList<>();
		// Every source reports a 1000 ms duration and no preparation delay, so created players can
		// prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		try (TrackServer server = new TrackServer()) {
			AudioPlayerActivity activity = launchWith(server, "/track.mp3", "/missing.mp3");

			tap(activity, "/track.mp3");
			assertEquals(1, players.size());
			// Asks EMPTY where the cache stores this URI; the player's data source and the file's
			// bytes are checked against that path.
			String path = AudioCacheMap.EMPTY.buildFilePath(server.url("/track.mp3"));
			assertEquals(DataSource.toDataSource(path), shadowOf(players.get(0)).getDataSource());
			assertEquals("ID3 not really audio", new String(Files.readAllBytes(new File(path).toPath())));
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
			assertEquals("Playing /track.mp3", status(activity));

			// A second tap must create a new player without a second request to the server, and
			// the cache service must have left the foreground.
			tap(activity, "/track.mp3");
			assertEquals(2, players.size());
			assertEquals(1, server.requests.get());
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
			assertTrue(shadowOf(Host.services.get(AudioCacheService.class.getName()).get()).isForegroundStopped());

			// A 404 must create no player and put the code into the status line.
			tap(activity, "/missing.mp3");
			assertEquals(2, players.size());
			assertTrue(status(activity), status(activity).contains("404"));
		}
	}
}
