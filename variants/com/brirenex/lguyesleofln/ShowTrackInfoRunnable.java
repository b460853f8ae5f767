/*
 * Fills the player's track fields for one item using only its name and path, and sets artist,
 * album, genre and comment to empty strings. It then marks track info as showing and swaps dialog
 * 3 for dialog 2.
 */
package com.brirenex.lguyesleofln;

final class ShowTrackInfoRunnable
  implements Runnable
{
  final AudioplayerActivity player;
  final AudioItem item;
  
  ShowTrackInfoRunnable(AudioplayerActivity player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    AudioplayerActivity.access$5300(this.player);
    this.player.trackName = this.item.name;
    this.player.trackArtist = "";
    this.player.trackAlbum = "";
    this.player.trackGenre = "";
    this.player.trackComment = "";
    this.player.trackPath = this.item.path;
    AudioplayerActivity.access$5100(this.player);
    this.player.showingTrackInfo = true;
    AudioplayerActivity.access$5500(this.player);
    this.player.showDialog(2);
  }
}
