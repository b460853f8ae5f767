/*
 * Reads two screen facts from a context's resources: whether the configured size class is large or
 * bigger, and the display width in pixels.
 */
package com.brirenex.lguyesleofln;

import android.content.Context;
import android.content.res.Configuration;

public final class DisplayUtils {

	private DisplayUtils() {
	}

	/**
	 * Large and extra large screens, from the configuration's screen layout.
	 */
	public static boolean isLargeScreen(Context context) {
		// The mask keeps only the size bits of screenLayout, so the other layout flags cannot
		// change the comparison.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
