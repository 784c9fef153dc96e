/*
 * Handles a track-info lookup result for one item: it closes the progress dialog, clears the
 * owner's pending request, fills the owner's track-info fields and then opens the track-info
 * dialog.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498629_6bc2723607$17 implements TrackInfoTask.Listener {
	final Audioplayer_1588498629_6bc2723607 owner;
	final AudioItem item;

	Audioplayer_1588498629_6bc2723607$17(
			final Audioplayer_1588498629_6bc2723607 activity,
			final AudioItem item) {
		owner = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		owner.removeDialog(Audioplayer_1588498629_6bc2723607.DIALOG_GETTING_TRACK_INFO);

		owner.pendingTask = null;
		owner.pendingItem = null;
		owner.trackInfoTitle = item.title;

		// A null result blanks the artist, album and year, so values from an earlier track never
		// show.
		if (null != trackInfo) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;

		// The dialog opens at the top, after every field is set.
		owner.trackInfoScrollY = 0;

		owner.showingTrackInfo = true;

		owner.showDialog(Audioplayer_1588498629_6bc2723607.DIALOG_TRACK_INFO);
	}
}
