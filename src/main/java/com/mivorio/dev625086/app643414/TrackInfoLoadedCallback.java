/*
 * Receives a TrackInfoTask result and shows it. It clears the player's pending track-info task and
 * item, fills the track-info fields from the item and the info, and opens the track-info dialog
 * scrolled to the top.
 */
package com.mivorio.dev625086.app643414;

final class TrackInfoLoadedCallback implements TrackInfoTask.Listener {
	final Audioplayer_1588498648_3b3026ea62 player;
	final AudioItem item;

	TrackInfoLoadedCallback(Audioplayer_1588498648_3b3026ea62 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo info) {
		// dialog 3 is the progress dialog, dialog 2 shows the track info
		player.removeDialog(Audioplayer_1588498648_3b3026ea62.DIALOG_GETTING_TRACK_INFO);
		player.trackInfoTask = null;
		player.trackInfoItem = null;
		player.trackInfoTitle = item.title;
		// A null info still opens the dialog, with empty artist, album and year in place of nulls.
		if (info != null) {
			player.trackInfoArtist = info.artist;
			player.trackInfoAlbum = info.album;
			player.trackInfoYear = info.year;
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(Audioplayer_1588498648_3b3026ea62.DIALOG_SHOWING_TRACK_INFO);
	}

}
