/*
 * Dismisses the track info progress dialog and shows a long toast saying the track info could not
 * be fetched.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498648_6b78cb65b5$19 implements Runnable {

	final Audioplayer_1588498648_6b78cb65b5 outer;

	Audioplayer_1588498648_6b78cb65b5$19(Audioplayer_1588498648_6b78cb65b5 activity) {
		this.outer = activity;
	}

	@Override
	public final void run() {
		outer.removeDialog(Audioplayer_1588498648_6b78cb65b5.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
