/*
 * Takes the result of a track info lookup for one item and puts it into the player. Artist, album
 * and genre come from the TrackInfo, and name and path from the item; then dialog 3 is removed and
 * dialog 2 shown.
 */
package com.brirenex.lguyesleofln;

final class TrackInfoHandler
  implements TrackInfoListener
{
  final AudioplayerActivity player;
  final AudioItem item;
  
  TrackInfoHandler(AudioplayerActivity player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.player.removeDialog(3);
    AudioplayerActivity.access$5300(this.player);
    this.player.trackName = this.item.name;
    // A null TrackInfo still shows the dialog, with artist, album and genre set to empty strings.
    if (trackInfo != null)
    {
      this.player.trackArtist = trackInfo.artist;
      this.player.trackAlbum = trackInfo.album;
      this.player.trackGenre = trackInfo.genre;
    }
    else
    {
      this.player.trackArtist = "";
      this.player.trackAlbum = "";
      this.player.trackGenre = "";
    }
    this.player.trackComment = "";
    this.player.trackPath = this.item.path;
    AudioplayerActivity.access$5100(this.player);
    this.player.showingTrackInfo = true;
    AudioplayerActivity.access$5500(this.player);
    this.player.showDialog(2);
  }
}
