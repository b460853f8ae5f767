/*
 * Runnable that shows the track info dialog for an item without any fetched track info. It follows
 * the same steps as the info callback, but the artist, album, comment and notes are always set to
 * empty strings. Only the title and description come from the item.
 */
package com.brirenex.lguyesleofln;

/* package */ final class Audioplayer_1596551793_6f215f56c2$18 implements Runnable {

  final Audioplayer_1596551793_6f215f56c2 owner;
  final AudioItem item;

  /* package */ Audioplayer_1596551793_6f215f56c2$18(
      Audioplayer_1596551793_6f215f56c2 owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run() {
    // Replace the progress dialog (3) with the track info dialog (2).
    owner.removeDialog(3);
    Audioplayer_1596551793_6f215f56c2.access$5300(owner);
    owner.trackTitle = item.title;
    owner.trackArtist = "";
    owner.trackAlbum = "";
    owner.trackComment = "";
    owner.trackNotes = "";
    owner.trackDescription = item.description;
    Audioplayer_1596551793_6f215f56c2.access$5100(owner);
    owner.trackInfoReady = true;
    Audioplayer_1596551793_6f215f56c2.access$5500(owner);
    owner.showDialog(2);
  }

}
