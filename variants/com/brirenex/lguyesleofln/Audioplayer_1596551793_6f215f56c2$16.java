/*
 * Result listener tied to one owner instance and one item: a successful result goes to the owner's
 * access$3300 together with the item, and an error with code -3 or -1 stores its message in the
 * owner's lastErrorMessage, while any other error code is ignored.
 */
package com.brirenex.lguyesleofln;

/* package */ final class Audioplayer_1596551793_6f215f56c2$16 implements AudioItemSource.ResultListener {

  final Audioplayer_1596551793_6f215f56c2 owner;
  final AudioItem item;

  /* package */ Audioplayer_1596551793_6f215f56c2$16(
      Audioplayer_1596551793_6f215f56c2 owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onResult(LoadResult result) {
    Audioplayer_1596551793_6f215f56c2.access$3300(owner, item, result);
  }

  @Override
  public final void onError(String error, int errorCode) {
    // Only these two codes keep the message; any other error code leaves lastErrorMessage as it
    // was.
    if (errorCode == -3 || errorCode == -1)
      owner.lastErrorMessage = error;
  }

}
