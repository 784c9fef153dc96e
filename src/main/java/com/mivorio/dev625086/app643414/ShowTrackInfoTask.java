package com.mivorio.dev625086.app643414;

/**
 * Same as the loaded callback with no info, except that the media session call runs before
 * showingTrackInfo is set.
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
		player.removeDialog(3);
		player.cancelGetTrackInfo();
		player.coordinateMediaSessionConnectWithState();
		player.trackInfoTitle = item.title;
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		player.setTrackInfoDialogTextViews();
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
