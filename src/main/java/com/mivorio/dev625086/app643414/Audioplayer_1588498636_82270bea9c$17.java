package com.mivorio.dev625086.app643414;

/**
 * Fills the track fields from the result and then shows dialog 2. A null info still shows the
 * dialog, with empty artist, album and year.
 */
final class Audioplayer_1588498636_82270bea9c$17 implements TrackInfoTask.Listener {
	final AudioItem item;

	Audioplayer_1588498636_82270bea9c$17(Audioplayer_1588498636_82270bea9c activity,
			AudioItem item) {
		outer = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(Audioplayer_1588498636_82270bea9c.ID_GETTING_TRACK_INFO);
		outer.trackInfoTask = null;
		outer.pendingItem = null;
		outer.trackInfoTitle = item.title;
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
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		// showingTrackInfo is set only after the fields, and before showDialog.
		outer.showingTrackInfo = true;
		outer.showDialog(Audioplayer_1588498636_82270bea9c.ID_TRACK_INFO);
	}

	final Audioplayer_1588498636_82270bea9c outer;
}
