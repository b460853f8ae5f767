package com.brirenex.lguyesleofln;

/**
 * Passes each fetch result to the activity together with the item this listener was created for.
 */
final class ItemFetchListener
  implements AudioItemSource.ResultListener
{
  final AudioplayerActivity player;
  final AudioItem item;
  
  ItemFetchListener(AudioplayerActivity paramPlayer, AudioItem paramAudioItem)
  {
    this.player = paramPlayer;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onResult(LoadResult paramLoadResult)
  {
    AudioplayerActivity.access$3300(this.player, this.item, paramLoadResult);
  }
  
  @Override
  public final void onStatus(String paramString, int paramInt)
  {
    // Only status codes -3 and -1 update statusMessage; all other codes are ignored.
    if ((paramInt == -3) || (paramInt == -1)) {
      this.player.statusMessage = paramString;
    }
  }
}
