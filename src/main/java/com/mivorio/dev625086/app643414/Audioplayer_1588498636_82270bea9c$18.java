/*
 * Runnable bound to one AudioItem that ends a pending track-info request. It removes the progress
 * dialog, clears trackInfoTask and pendingItem, fills the activity's track-info fields, resets the
 * scroll to 0 and sets showingTrackInfo before showing the dialog.
 */
package com.mivorio.dev625086.app643414;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and stream
 * are left empty.
 */
final class Audioplayer_1588498636_82270bea9c$18 implements Runnable {
	final AudioItem item;

	Audioplayer_1588498636_82270bea9c$18(Audioplayer_1588498636_82270bea9c activity,
			AudioItem item) {
		outer = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(Audioplayer_1588498636_82270bea9c.ID_GETTING_TRACK_INFO);
		outer.trackInfoTask = null;
		outer.pendingItem = null;
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog(Audioplayer_1588498636_82270bea9c.ID_TRACK_INFO);
	}

	final Audioplayer_1588498636_82270bea9c outer;
}
