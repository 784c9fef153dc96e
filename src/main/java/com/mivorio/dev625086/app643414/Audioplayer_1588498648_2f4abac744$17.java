/*
 * Handles a finished track-info lookup for one AudioItem. It closes the progress dialog and clears
 * the outer activity's infoTask and pendingInfoItem references. It then fills the trackInfo
 * fields, taking the title and description from the item and the artist, album and year from the
 * result, and opens the track-info dialog after all fields are set.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_2f4abac744$17 implements TrackInfoTask.Listener {
	final Audioplayer_1588498651_11d4917d36 outer;
	final AudioItem anonymousSource;

	Audioplayer_1588498648_2f4abac744$17(Audioplayer_1588498651_11d4917d36 paramAudioplayer, AudioItem paramAudioItem) {
		this.outer = paramAudioplayer;
		this.anonymousSource = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(Audioplayer_1588498651_11d4917d36.DIALOG_GETTING_TRACK_INFO);
		outer.infoTask = null;
		outer.pendingInfoItem = null;
		outer.trackInfoTitle = this.anonymousSource.title;
		// A null result still opens the dialog, with blank artist, album and year.
		if (info != null) {
			outer.trackInfoArtist = info.artist;
			outer.trackInfoAlbum = info.album;
			outer.trackInfoYear = info.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = this.anonymousSource.description;
		// Sets the scroll position back to the top and sets showingTrackInfo before the dialog is
		// opened.
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog(Audioplayer_1588498651_11d4917d36.DIALOG_TRACK_INFO);
	}
}
