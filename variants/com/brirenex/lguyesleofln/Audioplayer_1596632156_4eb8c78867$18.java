/*
 * Fills the outer class's track info fields for one item from only its title and description,
 * blanking artist, album, year and comment, then closes dialog 3, refreshes the display and shows
 * dialog 2.
 */
package com.brirenex.lguyesleofln;

/**
 * The outcome matches a null track info result.
 */
final class Audioplayer_1596632156_4eb8c78867$18 implements Runnable {
	final Audioplayer_1596632156_4eb8c78867 outer;
	final AudioItem item;
	Audioplayer_1596632156_4eb8c78867$18(Audioplayer_1596632156_4eb8c78867 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		// Cancelled before the fields are written, so a pending request cannot overwrite these
		// values.
		outer.cancelTrackInfoRequest();

		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoYear = "";
		outer.infoComment = "";
		outer.infoDescription = item.description;

		outer.refreshTrackInfo();

		// Set only after refreshTrackInfo and before updateConfiguredRepeatMode and dialog 2.
		outer.infoReady = true;
		outer.updateConfiguredRepeatMode();
		outer.showDialog(2);
	}
}
