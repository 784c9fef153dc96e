package com.mivorio.dev625086.app643414;

/**
 * Shows dialog 2 with only the item's title and URL. Artist, album, genre and comment are left
 * empty.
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
		outer.hideProgress();
		outer.prepareDialog();
		outer.trackTitle = val$item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackUrl = val$item.url;
		outer.refreshView();
		outer.trackInfoAvailable = true;
		outer.showDialog(2);
	}

	final Audioplayer_1588498636_82270bea9c outer;
}
