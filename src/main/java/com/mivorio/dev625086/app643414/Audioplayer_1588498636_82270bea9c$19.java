/*
 * Runnable that closes the activity's getting-track-info dialog and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498636_82270bea9c$19 implements Runnable {
	Audioplayer_1588498636_82270bea9c$19(Audioplayer_1588498636_82270bea9c activity) {
		outer = activity;
	}

	@Override
	public final void run() {
		outer.removeDialog(Audioplayer_1588498636_82270bea9c.ID_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}

	final Audioplayer_1588498636_82270bea9c outer;
}
