package com.mivorio.dev625086.app643414;

import android.widget.Toast;

/**
 * Helper to run on the UI thread when the track info cannot be retrieved.
 */
final class Audioplayer_1588498648_648f6e6bdb$19 implements Runnable {
	final Audioplayer_1588498648_88dcfaa1e1 audioplayer;
	
	Audioplayer_1588498648_648f6e6bdb$19(Audioplayer_1588498648_88dcfaa1e1 audioplayer) {
		this.audioplayer = audioplayer;
	}
	
	@Override
	public final void run() {
		// Closes dialog 3 and reports the failure; no track info dialog is opened.
		audioplayer.removeDialog(3);
		// The activity serves as the toast's context.
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
