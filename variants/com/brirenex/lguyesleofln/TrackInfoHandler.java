package com.brirenex.lguyesleofln;

/**
 * Fills the activity's track fields and then shows dialog 2, removing dialog 3 first.
 */
final class TrackInfoHandler
  implements TrackInfoListener
{
  final AudioplayerActivity player;
  final AudioItem item;
  
  TrackInfoHandler(AudioplayerActivity paramPlayer, AudioItem paramAudioItem)
  {
    this.player = paramPlayer;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.player.removeDialog(3);
    AudioplayerActivity.access$5300(this.player);
    this.player.trackName = this.item.name;
    // Without track info, the fields are blanked so values from an earlier track do not show.
    if (paramTrackInfo != null)
    {
      this.player.trackArtist = paramTrackInfo.artist;
      this.player.trackAlbum = paramTrackInfo.album;
      this.player.trackGenre = paramTrackInfo.genre;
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
    // Set before showDialog, so the flag already holds when the dialog is created.
    this.player.showingTrackInfo = true;
    AudioplayerActivity.access$5500(this.player);
    this.player.showDialog(2);
  }
}
