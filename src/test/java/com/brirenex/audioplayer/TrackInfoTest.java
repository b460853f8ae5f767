/*
 * Checks the track-info dialog that a long press on a track row opens. For a cached file it must
 * list the artist, album and genre read through MediaMetadataRetriever, then a blank line and the
 * attribution. A track not in the cache must show empty tags and cause no download. When reading
 * the tags throws, a toast must appear instead. Dialog 2 must be showing the text, and dialog 3
 * must no longer be held after each long press.
 */
package com.brirenex.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import com.brirenex.lguyesleofln.AudioCacheMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;


@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

	@Before
	public void setUp() {
		// Every media source reports 1000 ms, so the tap that downloads a track can also play it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Robolectric's removeDialog forgets a dialog without dismissing it, so a closed dialog is one
	 * the activity no longer holds.
	 */
	private static void longPress(AudioPlayerActivity activity, String title) {
		PlayTrackTest.track(activity, title).performLongClick();
		Host.settle();
		// Settling first lets the tag read finish before the check.
		assertNull(shadowOf(activity).getDialogById(3));
	}

	/**
	 * Downloads the served track through a tap and returns its file in the cache.
	 */
	private static String downloaded(AudioPlayerActivity activity, TrackServer server) {
		PlayTrackTest.tap(activity, "/track.mp3");
		return AudioCacheMap.EMPTY.buildFilePath(server.url("/track.mp3"));
	}

	private static String shownTrackInfo(AudioPlayerActivity activity) {
		// Dialog 2 must be showing; its message is returned.
		AlertDialog dialog = (AlertDialog) shadowOf(activity).getDialogById(2);
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void downloadedTrackShowsItsTags() throws Exception {
		try (TrackServer server = new TrackServer()) {
			AudioPlayerActivity activity = PlayTrackTest.launchWith(server, "/track.mp3", "/other.mp3");
			String path = downloaded(activity, server);
			// Tags are registered against the cached path, and only that path; the long press
			// reads them later.
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "An Artist");
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "An Album");
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_GENRE, "A Genre");

			longPress(activity, "/track.mp3");
			// The expected layout is title, three tag lines, a blank line, then the attribution,
			// which the attribution view must show too.
			assertEquals("/track.mp3\nArtist: An Artist\nAlbum: An Album\nGenre: A Genre\n\nby the server", shownTrackInfo(activity));
			assertEquals("by the server", ((TextView) activity.findViewById(com.brirenex.lguyesleofln.R.id.attribution)).getText().toString());

			longPress(activity, "/other.mp3");
			// /other.mp3 was never downloaded, so its tags must come out empty.
			assertEquals("/other.mp3\nArtist: \nAlbum: \nGenre: \n\nby the server", shownTrackInfo(activity));
		}
	}

	@Test
	public void trackNotInTheCacheShowsTitleAndAttribution() throws Exception {
		try (TrackServer server = new TrackServer()) {
			AudioPlayerActivity activity = PlayTrackTest.launchWith(server, "/track.mp3");
			longPress(activity, "/track.mp3");
			assertEquals("/track.mp3\nArtist: \nAlbum: \nGenre: \n\nby the server", shownTrackInfo(activity));
			// No request reached the server, so showing the info must not start a download.
			assertEquals(0, server.requests.get());
		}
	}

	@Test
	public void unreadableTagsCloseTheLoadingDialogWithAToast() throws Exception {
		try (TrackServer server = new TrackServer()) {
			AudioPlayerActivity activity = PlayTrackTest.launchWith(server, "/track.mp3");
			String path = downloaded(activity, server);
			// The exception is keyed by the data source of the cached path, so reading its tags
			// throws.
			ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException("no tags"));

			longPress(activity, "/track.mp3");
			// The latest dialog must still be the loading one, the status line must stay empty and
			// a toast must report the failure.
			assertEquals("Loading track info…", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
			assertEquals("", PlayTrackTest.status(activity));
			assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
		}
	}
}
