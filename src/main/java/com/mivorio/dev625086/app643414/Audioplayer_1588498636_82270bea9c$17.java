package com.mivorio.dev625086.app643414;

/**
 * Fills the track fields from the result and then shows dialog 2. A null info still shows the
 * dialog, with empty artist, album and genre.
 */
final class Audioplayer_1588498636_82270bea9c$17 implements TrackInfoCallback {
	final AudioItem val$item;

	Audioplayer_1588498636_82270bea9c$17(Audioplayer_1588498636_82270bea9c activity,
			AudioItem item) {
		outer = activity;
		val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(3);
		outer.hideProgress();
		outer.trackTitle = val$item.title;
		if (info != null) {
			outer.trackArtist = info.artist;
			outer.trackAlbum = info.album;
			outer.trackGenre = info.genre;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		outer.trackComment = "";
		outer.trackUrl = val$item.url;
		outer.refreshView();
		// trackInfoAvailable is set only after refreshView, and before prepareDialog and
		// showDialog.
		outer.trackInfoAvailable = true;
		outer.prepareDialog();
		outer.showDialog(2);
	}

	final Audioplayer_1588498636_82270bea9c outer;
}
