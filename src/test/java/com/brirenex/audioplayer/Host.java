package com.brirenex.audioplayer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the host's part that Robolectric leaves out: it launches the activity and prints its screen.
 */
public class Host {

	static AudioPlayerActivity activity;

	static String start() {
		ActivityController<AudioPlayerActivity> controller = Robolectric.buildActivity(AudioPlayerActivity.class).setup();
		activity = controller.get();
		return activity.getTitle() + "\n" + screen(activity.getWindow().getDecorView());
	}

	static String screen(View view) {
		StringBuilder text = new StringBuilder();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(screen(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
