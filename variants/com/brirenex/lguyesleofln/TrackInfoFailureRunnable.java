package com.brirenex.lguyesleofln;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a toast for the failure.
 */
final class TrackInfoFailureRunnable
  implements Runnable
{
  final AudioplayerActivity player;
  
  TrackInfoFailureRunnable(AudioplayerActivity player)
  {
    this.player = player;
  }
  
  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
