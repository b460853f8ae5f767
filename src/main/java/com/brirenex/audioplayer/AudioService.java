/*
 * Plays one file at a time through a single static MediaPlayer, preparing it synchronously on the
 * caller's thread. The playlist it keeps is replaced whole by the loaded and expanded callbacks.
 */
package com.brirenex.audioplayer;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The player: keeps the playlist that it plays from, and plays a track's file with MediaPlayer.
 */
public final class AudioService {

	private static volatile Playlist playlist;
	private static MediaPlayer player;

	private AudioService() {
	}

	static void onPlaylistLoaded(Playlist loaded) {
		playlist = loaded;
	}

	static void onPlaylistExpanded(Playlist expanded) {
		playlist = expanded;
	}

	/**
	 * Stops the track that plays, if any, and plays the file at path.
	 */
	static void play(String path) throws IOException {
		stop();
		MediaPlayer next = new MediaPlayer();
		try {
			next.setDataSource(path);
			next.prepare();
		} catch (IOException e) {
			next.release();
			// The failed player is released and player stays null, since stop has already freed
			// the old one.
			throw e;
		}
		next.start();
		player = next;
	}

	static void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
