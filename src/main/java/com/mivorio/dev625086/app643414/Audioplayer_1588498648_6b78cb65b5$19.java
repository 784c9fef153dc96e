package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498648_6b78cb65b5$19 implements Runnable {

	final Audioplayer_1588498648_6b78cb65b5 this$0;

	Audioplayer_1588498648_6b78cb65b5$19(Audioplayer_1588498648_6b78cb65b5 audioplayer_1588498648_6b78cb65b5) {
		this.this$0 = audioplayer_1588498648_6b78cb65b5;
	}

	@Override
	public final void run() {
		// Removes dialog 3, then shows a toast; duration 1 is Toast.LENGTH_LONG.
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
