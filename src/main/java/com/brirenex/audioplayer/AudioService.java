package com.brirenex.audioplayer;

/**
 * The player: keeps the playlist that it plays from.
 */
public final class AudioService {

	private static volatile Playlist playlist;

	private AudioService() {
	}

	static void onPlaylistLoaded(Playlist loaded) {
		playlist = loaded;
	}

	static void onPlaylistExpanded(Playlist expanded) {
		playlist = expanded;
	}
}
