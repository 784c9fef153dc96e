/*
 * Fallback that shows the track-info dialog for one item without looked-up data: the title and
 * description come from the item and the other fields are blanked.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498629_6bc2723607$18 implements Runnable {
	final Audioplayer_1588498629_6bc2723607 owner;
	final AudioItem item;

	Audioplayer_1588498629_6bc2723607$18(
			final Audioplayer_1588498629_6bc2723607 activity, final AudioItem item) {
		owner = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(Audioplayer_1588498629_6bc2723607.DIALOG_GETTING_TRACK_INFO);

		// Clearing the pending task and item marks the lookup as finished, the same way the result
		// listener does.
		owner.pendingTask = null;
		owner.pendingItem = null;

		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;

		owner.trackInfoScrollY = 0;

		owner.showingTrackInfo = true;

		owner.showDialog(Audioplayer_1588498629_6bc2723607.DIALOG_TRACK_INFO);
	}
}
