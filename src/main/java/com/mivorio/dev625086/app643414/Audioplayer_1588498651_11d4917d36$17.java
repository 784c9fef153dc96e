/*
 * Listener that, once track info arrives, drops the progress dialog and pending-info state, fills
 * the outer object's track-info fields from the item and the info, and shows the track-info
 * dialog.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498651_11d4917d36$17 implements TrackInfoTask.Listener {

	final Audioplayer_1588498651_11d4917d36 outer;
	final AudioItem item;
	Audioplayer_1588498651_11d4917d36$17(Audioplayer_1588498651_11d4917d36 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		outer.removeDialog(Audioplayer_1588498651_11d4917d36.DIALOG_GETTING_TRACK_INFO);
		outer.infoTask = null;
		outer.pendingInfoItem = null;
		outer.trackInfoTitle = item.title;

		// A null info leaves artist, album and year blank; otherwise the year field is filled from
		// info.track.
		if (info != null) {
			outer.trackInfoArtist = info.artist;
			outer.trackInfoAlbum = info.album;
			outer.trackInfoYear = info.track;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";

		outer.trackInfoDescription = item.uri;
		// All fields and flags are set before showDialog so the dialog is built from this item's
		// values.
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;

		outer.showDialog(Audioplayer_1588498651_11d4917d36.DIALOG_TRACK_INFO);
	}
}
