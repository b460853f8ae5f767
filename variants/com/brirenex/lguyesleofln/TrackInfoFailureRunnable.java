package com.brirenex.lguyesleofln;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a toast for the failure. The duration 1 is Toast.LENGTH_LONG.
 */
final class TrackInfoFailureRunnable
  implements Runnable
{
  final AudioplayerActivity player;
  
  TrackInfoFailureRunnable(AudioplayerActivity paramPlayer)
  {
    this.player = paramPlayer;
  }
  
  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
  }
}
