package com.brirenex.lguyesleofln;

/* package */ final class Audioplayer_1596551793_6f215f56c2$17 implements com.brirenex.lguyesleofln.TrackInfoListener {

  final Audioplayer_1596551793_6f215f56c2 owner;
  final AudioItem item;

  /* package */ Audioplayer_1596551793_6f215f56c2$17(
      Audioplayer_1596551793_6f215f56c2 owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    // Replace the progress dialog (3) with the track info dialog (2).
    owner.removeDialog(3);
    Audioplayer_1596551793_6f215f56c2.access$5300(owner);
    owner.trackTitle = item.title;
    // A null info leaves the artist, album and comment as empty strings rather than null.
    if (info != null) {
      owner.trackArtist = info.artist;
      owner.trackAlbum = info.album;
      owner.trackComment = info.comment;
    } else {
      owner.trackArtist = "";
      owner.trackAlbum = "";
      owner.trackComment = "";
    }
    // Notes are always cleared, and the description always comes from the item, not from the info.
    owner.trackNotes = "";
    owner.trackDescription = item.description;
    Audioplayer_1596551793_6f215f56c2.access$5100(owner);
    owner.trackInfoReady = true;
    Audioplayer_1596551793_6f215f56c2.access$5500(owner);
    owner.showDialog(2);
  }

}
