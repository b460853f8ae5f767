/*
 * Fills the owner activity's detail fields from the returned track info and the AudioItem, then
 * shows the details dialog. With null info, artist, album and genre become empty strings; title
 * and path always come from the item.
 */
package com.brirenex.lguyesleofln;

final class DetailsCallback implements TrackInfoListener {

    DetailsCallback(Audioplayer_1596550436_e07e89a0fe owner, AudioItem item) {
        mOwner = owner;
        mItem = item;
    }

    @Override
    public final void onDetailsLoaded(TrackInfo info) {
        // Dialog 3 is the progress dialog, dialog 2 the details dialog.
        mOwner.removeDialog(3);

        // Track state is reset before the fields are filled, and detailsReady is set only after
        // the track views are updated.
        Audioplayer_1596550436_e07e89a0fe.resetTrackState(mOwner);
        mOwner.detailTitle = mItem.title;
        if (info != null) {
            mOwner.detailArtist = info.artist;
            mOwner.detailAlbum = info.album;
            mOwner.detailGenre = info.genre;
        } else {
            mOwner.detailArtist = "";
            mOwner.detailAlbum = "";
            mOwner.detailGenre = "";
        }
        mOwner.detailComment = "";
        mOwner.detailPath = mItem.path;
        Audioplayer_1596550436_e07e89a0fe.updateTrackViews(mOwner);
        mOwner.detailsReady = true;
        Audioplayer_1596550436_e07e89a0fe.updateDetailViews(mOwner);
        mOwner.showDialog(2);
    }

    final Audioplayer_1596550436_e07e89a0fe mOwner;
    final AudioItem mItem;
}
