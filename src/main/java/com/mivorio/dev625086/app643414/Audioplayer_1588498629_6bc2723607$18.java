package com.mivorio.dev625086.app643414;

/**
 * Shows dialog 2 in place of dialog 3 with only the item's title and description; the other track
 * fields are left empty.
 */
final class Audioplayer_1588498629_6bc2723607$18 implements Runnable {
	final Audioplayer_1588498629_6bc2723607 owner;
	final AudioItem val$item;

	Audioplayer_1588498629_6bc2723607$18(
			final Audioplayer_1588498629_6bc2723607 audioplayer_1588498629_6bc2723607, final AudioItem val$item) {
		owner = audioplayer_1588498629_6bc2723607;
		this.val$item = val$item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);

		owner.pendingTask = null;
		owner.pendingItem = null;

		owner.trackInfoTitle = val$item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = val$item.description;

		owner.trackInfoScrollY = 0;

		owner.showingTrackInfo = true;

		owner.showDialog(2);
	}
}
