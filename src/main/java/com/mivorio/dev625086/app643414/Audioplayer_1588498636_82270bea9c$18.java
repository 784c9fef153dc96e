package com.mivorio.dev625086.app643414;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and stream
 * are left empty.
 */
final class Audioplayer_1588498636_82270bea9c$18 implements Runnable {
	final AudioItem val$item;

	Audioplayer_1588498636_82270bea9c$18(Audioplayer_1588498636_82270bea9c activity,
			AudioItem item) {
		outer = activity;
		val$item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.trackInfoTask = null;
		outer.pendingItem = null;
		outer.trackInfoTitle = val$item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = val$item.description;
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}

	final Audioplayer_1588498636_82270bea9c outer;
}
