/*
 * Closes the track-info progress dialog and shows a long toast saying the track info could not be
 * fetched, leaving the owner's trackInfo fields unchanged.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498648_88dcfaa1e1$19 implements Runnable {

	final Audioplayer_1588498648_88dcfaa1e1 owner;
	
	Audioplayer_1588498648_88dcfaa1e1$19(Audioplayer_1588498648_88dcfaa1e1 owner) {
        this.owner = owner;
	}

	@Override
	public final void run() {
        // 3: progress dialog shown while fetching track info
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
          .show();
	}
}
