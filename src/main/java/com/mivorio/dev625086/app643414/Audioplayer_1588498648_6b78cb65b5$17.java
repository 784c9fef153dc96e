/*
 * Handles a TrackInfoTask result for one item: it dismisses the progress dialog, clears the
 * pending task and item, fills the activity's track info fields and shows the track info dialog.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_6b78cb65b5$17 implements TrackInfoTask.Listener {

	final Audioplayer_1588498648_6b78cb65b5 outer;
	final AudioItem item;

	Audioplayer_1588498648_6b78cb65b5$17(Audioplayer_1588498648_6b78cb65b5 activity, AudioItem audioitem) {
		this.outer = activity;
		this.item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		outer.removeDialog(Audioplayer_1588498648_6b78cb65b5.DIALOG_GETTING_TRACK_INFO);
		outer.trackInfoTaskRef = null;
		outer.pendingItem = null;
		outer.trackInfoTitle = item.title;
		// A null result still shows the dialog, with blank artist, album and year beside the
		// item's own title and description.
		if (trackinfo != null) {
			outer.trackInfoArtist = trackinfo.artist;
			outer.trackInfoAlbum = trackinfo.album;
			outer.trackInfoYear = trackinfo.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		// The dialog opens scrolled to the top each time.
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog(Audioplayer_1588498648_6b78cb65b5.DIALOG_TRACK_INFO);
	}
}
