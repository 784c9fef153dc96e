/*
 * Closes the track-info progress dialog and tells the user the info could not be fetched; unlike
 * the other fallback, it does not clear pendingTask or pendingItem.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498629_6bc2723607$19 implements Runnable {
	final Audioplayer_1588498629_6bc2723607 owner;

	Audioplayer_1588498629_6bc2723607$19(
			final Audioplayer_1588498629_6bc2723607 activity) {
		owner = activity;
	}

	@Override
	public final void run() {
		owner.removeDialog(Audioplayer_1588498629_6bc2723607.DIALOG_GETTING_TRACK_INFO);

		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
