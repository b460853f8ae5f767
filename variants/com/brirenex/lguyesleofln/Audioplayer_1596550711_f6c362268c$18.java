/*
 * Runnable that shows dialog 2 for an item without fetched details, following the same steps as
 * the track-info callback with a null result: remove dialog 3, clear play state, take title and
 * path from the item, blank the rest.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596550711_f6c362268c$18
  implements Runnable
{
  final Audioplayer_1596550711_f6c362268c outer;
  final AudioItem item;

  Audioplayer_1596550711_f6c362268c$18(Audioplayer_1596550711_f6c362268c outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    this.outer.clearPlayState();
    this.outer.trackInfoTitle = this.item.title;
    this.outer.trackInfoArtist = "";
    this.outer.trackInfoAlbum = "";
    this.outer.trackInfoGenre = "";
    this.outer.trackInfoComment = "";
    this.outer.trackInfoPath = this.item.path;

    // Called after the fields are set and before showTrackInfo is set and the dialog is shown.
    Audioplayer_1596550711_f6c362268c.access$5100(this.outer);

    this.outer.showTrackInfo = true;
    this.outer.clearStreams();
    this.outer.showDialog(2);
  }
}
