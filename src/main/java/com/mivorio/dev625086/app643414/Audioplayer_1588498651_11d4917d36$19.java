/*
 * Runnable that closes the getting-track-info dialog and shows the unable_to_get_track_info string
 * as a long toast.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498651_11d4917d36$19 implements Runnable {
	final Audioplayer_1588498651_11d4917d36 outer;

	Audioplayer_1588498651_11d4917d36$19(Audioplayer_1588498651_11d4917d36 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(Audioplayer_1588498651_11d4917d36.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
