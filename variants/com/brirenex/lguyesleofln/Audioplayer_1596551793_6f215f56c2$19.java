/*
 * Runnable that closes the progress dialog and shows a long toast saying the track info could not
 * be retrieved.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

/* package */ final class Audioplayer_1596551793_6f215f56c2$19 implements Runnable {

  final Audioplayer_1596551793_6f215f56c2 owner;

  /* package */ Audioplayer_1596551793_6f215f56c2$19(
      Audioplayer_1596551793_6f215f56c2 owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.removeDialog(3);
    Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

}
