/*
 * Fills the owner's detail fields with only the item's title and path, clearing artist, album,
 * genre and comment, then shows the details dialog; it takes the same steps as DetailsCallback
 * given null info.
 */
package com.brirenex.lguyesleofln;

final class ShowDialogRunnable implements Runnable {

    ShowDialogRunnable(Audioplayer_1596550436_e07e89a0fe owner, AudioItem item) {
        mOwner = owner;
        mItem = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is the progress dialog, dialog 2 the details dialog.
        mOwner.removeDialog(3);
        Audioplayer_1596550436_e07e89a0fe.resetTrackState(mOwner);

        mOwner.detailTitle = mItem.title;
        mOwner.detailArtist = "";
        mOwner.detailAlbum = "";
        mOwner.detailGenre = "";
        mOwner.detailComment = "";
        mOwner.detailPath = mItem.path;
        Audioplayer_1596550436_e07e89a0fe.updateTrackViews(mOwner);

        // Set only after updateTrackViews, just before the detail views are refreshed.
        mOwner.detailsReady = true;
        Audioplayer_1596550436_e07e89a0fe.updateDetailViews(mOwner);
        mOwner.showDialog(2);
    }

    final Audioplayer_1596550436_e07e89a0fe mOwner;
    final AudioItem mItem;
}
