/*
 * Removes dialog 3 from the player and shows a long toast with the unable_to_get_track_info
 * message.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1588498648_280174a6ee audioplayer_1588498648_280174a6ee;
	
	TrackInfoErrorRunnable(Audioplayer_1588498648_280174a6ee audioplayer_1588498648_280174a6ee) {
		this.audioplayer_1588498648_280174a6ee = audioplayer_1588498648_280174a6ee;
	} 
	
	@Override
	public void run() {
		// The dialog is removed before the toast appears.
		audioplayer_1588498648_280174a6ee.removeDialog(3);
		Toast.makeText(audioplayer_1588498648_280174a6ee,
				R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
