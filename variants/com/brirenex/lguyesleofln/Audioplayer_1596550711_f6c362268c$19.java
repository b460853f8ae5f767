package com.brirenex.lguyesleofln;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that track info was unavailable.
 */
final class Audioplayer_1596550711_f6c362268c$19
  implements Runnable
{
  final Audioplayer_1596550711_f6c362268c outer;

  Audioplayer_1596550711_f6c362268c$19(Audioplayer_1596550711_f6c362268c paramAudioplayer_1596550711_f6c362268c)
  {
    this.outer = paramAudioplayer_1596550711_f6c362268c;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
  }
}
