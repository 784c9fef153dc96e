package com.mivorio.dev625086.app643414;

/**
 * Same as the loaded callback with no info: only the title and description come from the item.
 */
final class ShowTrackInfoTask implements Runnable {
	final Audioplayer_1588498648_3b3026ea62 player;
	final AudioItem item;

	ShowTrackInfoTask(Audioplayer_1588498648_3b3026ea62 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public void run() {
		player.removeDialog(Audioplayer_1588498648_3b3026ea62.DIALOG_GETTING_TRACK_INFO);
		player.trackInfoTask = null;
		player.trackInfoItem = null;
		player.trackInfoTitle = item.title;
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(Audioplayer_1588498648_3b3026ea62.DIALOG_SHOWING_TRACK_INFO);
	}
}
