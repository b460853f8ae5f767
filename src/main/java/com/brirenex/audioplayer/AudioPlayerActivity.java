package com.brirenex.audioplayer;

import android.app.Activity;
import android.os.Bundle;

import com.brirenex.lguyesleofln.R;

/**
 * The player screen: the playlist's tracks in a grid.
 */
public class AudioPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
	}
}
