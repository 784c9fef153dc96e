/*
 * Shows the track info dialog for one item without looked-up details. It dismisses the progress
 * dialog, clears the pending task and item, and blanks artist, album, year and the shoutcast
 * field. Only the item's own title and description are kept.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_6b78cb65b5$18 implements Runnable {

	final Audioplayer_1588498648_6b78cb65b5 outer;
	final AudioItem item;

	Audioplayer_1588498648_6b78cb65b5$18(Audioplayer_1588498648_6b78cb65b5 activity, AudioItem audioitem) {
		this.outer = activity;
		this.item = audioitem;
	}

	@Override
	public final void run() {
		outer.removeDialog(Audioplayer_1588498648_6b78cb65b5.DIALOG_GETTING_TRACK_INFO);
		outer.trackInfoTaskRef = null;
		outer.pendingItem = null;
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog(Audioplayer_1588498648_6b78cb65b5.DIALOG_TRACK_INFO);
	}
}
