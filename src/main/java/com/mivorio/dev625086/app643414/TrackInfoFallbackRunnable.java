/*
 * Shows the player's track-info dialog using only the audio item's own title and description. It
 * closes dialog 3, clears the player's pending task and track, stops playback through the
 * service's stop action, blanks the other fields and opens dialog 2.
 */
package com.mivorio.dev625086.app643414;

import android.content.Intent;

final class TrackInfoFallbackRunnable implements Runnable {
	final Audioplayer_1588498648_280174a6ee audioplayer_1588498648_280174a6ee;
	final AudioItem audioItem;
	
	TrackInfoFallbackRunnable(Audioplayer_1588498648_280174a6ee audioplayer_1588498648_280174a6ee, AudioItem audioItem) {
		this.audioplayer_1588498648_280174a6ee = audioplayer_1588498648_280174a6ee;
		this.audioItem = audioItem;
	} 
	
	@Override
	public void run() {
		audioplayer_1588498648_280174a6ee.removeDialog(3);
		// This clears the same two fields as TrackInfoShowCallback, so either path leaves no task
		// or pending track.
		audioplayer_1588498648_280174a6ee.trackInfoTask = null;
		audioplayer_1588498648_280174a6ee.pendingTrack = null;
		if (audioplayer_1588498648_280174a6ee.audioService != null) {
			// The stop intent uses the service's own stop action and class, so startService
			// delivers it to that service. It is skipped when no service is set.
			audioplayer_1588498648_280174a6ee.startService(new Intent(audioplayer_1588498648_280174a6ee.audioService.getStopAction(), null,
					audioplayer_1588498648_280174a6ee, audioplayer_1588498648_280174a6ee.audioService.getClass()));
		}
		audioplayer_1588498648_280174a6ee.trackInfoTitle = audioItem.title;
		audioplayer_1588498648_280174a6ee.trackInfoArtist = "";
		audioplayer_1588498648_280174a6ee.trackInfoAlbum = "";
		audioplayer_1588498648_280174a6ee.trackInfoYear = "";
		audioplayer_1588498648_280174a6ee.trackInfoShoutcast = "";
		audioplayer_1588498648_280174a6ee.trackInfoDescription = audioItem.description;
		// The scroll position is reset to 0 for each item, and showingTrackInfo is set before
		// showDialog.
		audioplayer_1588498648_280174a6ee.trackInfoScrollY = 0;
		audioplayer_1588498648_280174a6ee.showingTrackInfo = true;
		audioplayer_1588498648_280174a6ee.showDialog(2);
	}
}
