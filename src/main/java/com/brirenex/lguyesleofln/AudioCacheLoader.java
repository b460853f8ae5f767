/*
 * Runs on IntentService's worker thread, one request at a time. A missing file is answered at
 * once. Otherwise the file is parsed and the map is registered with AudioCacheService before
 * LOADED goes out, so a receiver of LOADED can get it by that name.
 */
package com.brirenex.lguyesleofln;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

/**
 * Reads the cache file FILENAME and registers its map under that name, answering LOADED,
 * FILE_NOT_FOUND or ERROR with FILENAME and MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.brirenex.lguyesleofln.extra.FILENAME");
		File file = getFileStreamPath(filename);
		if (!file.exists()) {
			FileDownloader.reply(this, intent, "com.brirenex.lguyesleofln.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
			return;
		}
		try {
			AudioCacheService.registerCache(filename, AudioCacheMap.load(file));
			FileDownloader.reply(this, intent, "com.brirenex.lguyesleofln.AudioCacheLoader.broadcast.LOADED");
		} catch (IOException e) {
			// Covers a truncated or malformed file; nothing is registered in that case.
			FileDownloader.reply(this, intent, "com.brirenex.lguyesleofln.AudioCacheLoader.broadcast.ERROR");
		}
	}
}
