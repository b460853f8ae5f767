package com.brirenex.audioplayer;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		String screen = Host.start();
		System.out.println(screen);
		assertTrue(screen.contains("Audio Player"));
	}
}
