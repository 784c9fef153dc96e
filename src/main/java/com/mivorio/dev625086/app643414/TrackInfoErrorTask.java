/*
 * Runnable that closes the player's getting-track-info dialog and shows a long toast saying the
 * track info could not be fetched.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Audioplayer_1588498648_3b3026ea62 player;

	TrackInfoErrorTask(Audioplayer_1588498648_3b3026ea62 player) {
		this.player = player;
	}

	@Override
	public void run() {
		player.removeDialog(Audioplayer_1588498648_3b3026ea62.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(player, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
