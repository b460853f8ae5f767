/*
 * Runnable bound to one outer instance, whose run acts only on that instance, so it presumably
 * runs on the outer's UI thread.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that track info was unavailable.
 */
final class Audioplayer_1596550711_f6c362268c$19
  implements Runnable
{
  final Audioplayer_1596550711_f6c362268c outer;

  Audioplayer_1596550711_f6c362268c$19(Audioplayer_1596550711_f6c362268c outer)
  {
    this.outer = outer;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // Passing the outer instance to makeText means it serves as the Context here.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
