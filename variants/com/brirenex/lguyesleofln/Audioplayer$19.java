/*
 * Closes dialog 3, then shows the unable_to_get_track_info string as a long toast, with the owner
 * as the Context.
 */
package com.brirenex.lguyesleofln;

import android.widget.Toast;

final class Audioplayer$19

	implements Runnable {
	final Audioplayer owner;

	Audioplayer$19(Audioplayer owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		this.owner.removeDialog(3);
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
