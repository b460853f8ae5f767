package com.brirenex.lguyesleofln;

/**
 * Fetch listener bound to one outer instance and the item being fetched.
 */
final class Audioplayer_1596550711_f6c362268c$16
  implements TrackFetcher.FetchListener
{
  final Audioplayer_1596550711_f6c362268c outer;
  final AudioItem item;

  Audioplayer_1596550711_f6c362268c$16(Audioplayer_1596550711_f6c362268c paramAudioplayer_1596550711_f6c362268c, AudioItem paramAudioItem) {
    this.outer = paramAudioplayer_1596550711_f6c362268c;
    this.item = paramAudioItem;
  }

  @Override
  public final void onStatus(String paramString, int paramInt)
  {
    // Only codes -3 and -1 record the message. Other codes leave lastErrorMessage unchanged.
    if ((paramInt == -3) || (paramInt == -1)) {
      this.outer.lastErrorMessage = paramString;
    }
  }

  @Override
  public final void onResult(TrackResult paramTrackResult)
  {
    // Passes back the item captured at construction along with the result.
    Audioplayer_1596550711_f6c362268c.access$3300(this.outer, this.item, paramTrackResult);
  }
}
