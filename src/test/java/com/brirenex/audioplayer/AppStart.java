/*
 * Launches the app twice through Host and checks that the printed screen lists both placeholder
 * tracks each time. The stored playlist status must be SAVED after the first start and FRESH after
 * the second.
 */
package com.brirenex.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** First start builds and saves the playlist; a second start loads the saved file. */
	@Test
	public void start() {
		String screen = Host.start();
		System.out.println(screen);
		assertTrue(screen.contains("First placeholder track\nSecond placeholder track"));
		assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("tracks.playlist").exists());
		assertEquals(PlaylistStatus.SAVED, PlaylistManager.readStatus(RuntimeEnvironment.getApplication()));

		// Clearing the in-memory playlist makes the second start read tracks.playlist instead of
		// reusing the first start's object.
		PlaylistManager.setCurrentPlaylist(null);
		assertTrue(Host.start().contains("First placeholder track\nSecond placeholder track"));
		assertEquals(PlaylistStatus.FRESH, PlaylistManager.readStatus(RuntimeEnvironment.getApplication()));
	}
}
