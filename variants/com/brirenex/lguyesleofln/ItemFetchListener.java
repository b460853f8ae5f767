/*
 * Connects the fetch of one audio item back to the player activity. Each result goes to the player
 * along with the item, and some status messages are stored on the player.
 */
package com.brirenex.lguyesleofln;

final class ItemFetchListener
  implements AudioItemSource.ResultListener
{
  final AudioplayerActivity player;
  final AudioItem item;
  
  ItemFetchListener(AudioplayerActivity player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }
  
  @Override
  public final void onResult(LoadResult result)
  {
    AudioplayerActivity.access$3300(this.player, this.item, result);
  }
  
  @Override
  public final void onStatus(String message, int code)
  {
    // Only codes -3 and -1 store the message in the player's statusMessage; any other code is
    // ignored.
    if ((code == -3) || (code == -1)) {
      this.player.statusMessage = message;
    }
  }
}
