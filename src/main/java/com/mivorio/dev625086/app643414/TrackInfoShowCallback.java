/*
 * Handles a TrackInfoTask result by filling the player's track-info fields and opening dialog 2.
 * Artist, album and year come from the info when it is present; title and description always come
 * from the audio item. It also closes dialog 3, clears the pending task and track, and stops
 * playback.
 */
package com.mivorio.dev625086.app643414;

import android.content.Intent;

final class TrackInfoShowCallback implements TrackInfoTask.Listener {
	final Audioplayer_1588498648_280174a6ee audioplayer_1588498648_280174a6ee;
	final AudioItem audioItem;
	
	TrackInfoShowCallback(Audioplayer_1588498648_280174a6ee audioplayer_1588498648_280174a6ee, AudioItem audioItem) {
		this.audioplayer_1588498648_280174a6ee = audioplayer_1588498648_280174a6ee;
		this.audioItem = audioItem;
	}
	
	@Override
	public void onTrackInfo(TrackInfo info) {
		audioplayer_1588498648_280174a6ee.removeDialog(3);
		// This clears the same fields as TrackInfoFallbackRunnable, so both paths leave no task or
		// pending track.
		audioplayer_1588498648_280174a6ee.trackInfoTask = null;
		audioplayer_1588498648_280174a6ee.pendingTrack = null;
		audioplayer_1588498648_280174a6ee.trackInfoTitle = audioItem.title;
		// A null info gives empty strings rather than nulls for artist, album and year.
		if (info != null) {
			audioplayer_1588498648_280174a6ee.trackInfoArtist = info.artist;
			audioplayer_1588498648_280174a6ee.trackInfoAlbum = info.album;
			audioplayer_1588498648_280174a6ee.trackInfoYear = info.year;
		} else {
			audioplayer_1588498648_280174a6ee.trackInfoArtist = "";
			audioplayer_1588498648_280174a6ee.trackInfoAlbum = "";
			audioplayer_1588498648_280174a6ee.trackInfoYear = "";
		}
		// The shoutcast field is always blank on this path.
		audioplayer_1588498648_280174a6ee.trackInfoShoutcast = "";
		audioplayer_1588498648_280174a6ee.trackInfoDescription = audioItem.description;
		audioplayer_1588498648_280174a6ee.trackInfoScrollY = 0;
		audioplayer_1588498648_280174a6ee.showingTrackInfo = true;
		// Playback is stopped the way the player's stop control does it.
		if (audioplayer_1588498648_280174a6ee.audioService != null) {
			audioplayer_1588498648_280174a6ee.startService(new Intent(audioplayer_1588498648_280174a6ee.audioService.getStopAction(), null,
					audioplayer_1588498648_280174a6ee, audioplayer_1588498648_280174a6ee.audioService.getClass()));
		}
		audioplayer_1588498648_280174a6ee.showDialog(2);
	}
}
