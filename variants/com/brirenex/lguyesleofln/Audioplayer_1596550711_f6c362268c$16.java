/*
 * Fetch listener that passes a track fetch back to the outer player for one item: status codes -3
 * and -1 save their message as the outer's lastErrorMessage, and each result goes to access$3300
 * with the item.
 */
package com.brirenex.lguyesleofln;

final class Audioplayer_1596550711_f6c362268c$16
  implements TrackFetcher.FetchListener
{
  final Audioplayer_1596550711_f6c362268c outer;
  final AudioItem item;

  Audioplayer_1596550711_f6c362268c$16(Audioplayer_1596550711_f6c362268c outer, AudioItem item) {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onStatus(String message, int code)
  {
    // Any other code leaves lastErrorMessage unchanged.
    if ((code == -3) || (code == -1)) {
      this.outer.lastErrorMessage = message;
    }
  }

  @Override
  public final void onResult(TrackResult result)
  {
    Audioplayer_1596550711_f6c362268c.access$3300(this.outer, this.item, result);
  }
}
