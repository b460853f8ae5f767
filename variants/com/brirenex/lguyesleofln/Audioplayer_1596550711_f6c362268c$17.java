/*
 * Track-info callback for one item: it removes dialog 3, clears the play state, fills the outer's
 * trackInfo fields and shows dialog 2. Title and path come from the item; artist, album and genre
 * come from trackInfo, or are blank when it is null, and the comment is always blank.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596550711_f6c362268c$17
  implements TrackInfoCallback
{
  final Audioplayer_1596550711_f6c362268c outer;
  final AudioItem item;

  Audioplayer_1596550711_f6c362268c$17(Audioplayer_1596550711_f6c362268c outer, AudioItem item) {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.outer.removeDialog(3);
    this.outer.clearPlayState();
    this.outer.trackInfoTitle = this.item.title;

    if (trackInfo != null)
    {
      this.outer.trackInfoArtist = trackInfo.artist;
      this.outer.trackInfoAlbum = trackInfo.album;
      this.outer.trackInfoGenre = trackInfo.genre;
    }
    else
    {
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoAlbum = "";
      this.outer.trackInfoGenre = "";
    }
    this.outer.trackInfoComment = "";
    this.outer.trackInfoPath = this.item.path;

    // Called after every trackInfo field is set and before showTrackInfo is raised and dialog 2 is
    // shown.
    Audioplayer_1596550711_f6c362268c.access$5100(this.outer);

    this.outer.showTrackInfo = true;
    this.outer.clearStreams();
    this.outer.showDialog(2);
  }
}
