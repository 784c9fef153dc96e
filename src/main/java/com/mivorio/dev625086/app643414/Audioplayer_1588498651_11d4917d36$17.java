package com.mivorio.dev625086.app643414;

/**
 * Fills the track info fields from item and the fetched info, then shows dialog 2.
 */
final class Audioplayer_1588498651_11d4917d36$17 implements InfoCallback {

	final Audioplayer_1588498651_11d4917d36 outer;
	final AudioItem item;
	Audioplayer_1588498651_11d4917d36$17(Audioplayer_1588498651_11d4917d36 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		// Dialog 3 is removed before dialog 2 is shown.
		outer.removeDialog(3);
		Audioplayer_1588498651_11d4917d36.access$5300(outer);
		outer.infoTitle = item.title;

		// With null info, artist, album and track are blank, but title and URL still come from
		// item.
		if (info != null) {
			outer.infoArtist = info.artist;
			outer.infoAlbum = info.album;
			outer.infoTrack = info.track;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoTrack = "";
		}
		outer.infoComment = "";

		outer.infoUrl = item.url;
		Audioplayer_1588498651_11d4917d36.access$5100(outer);
		// Set before showDialog so it is already true when the dialog is shown.
		outer.showingTrackInfo = true;

		Audioplayer_1588498651_11d4917d36.access$5500(outer);

		outer.showDialog(2);
	}
}
