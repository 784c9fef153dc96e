package com.mivorio.dev625086.app643414;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
final class Audioplayer_1588498629_6bc2723607$19 implements Runnable {
	final Audioplayer_1588498629_6bc2723607 owner;

	Audioplayer_1588498629_6bc2723607$19(
			final Audioplayer_1588498629_6bc2723607 audioplayer_1588498629_6bc2723607) {
		owner = audioplayer_1588498629_6bc2723607;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);

		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
