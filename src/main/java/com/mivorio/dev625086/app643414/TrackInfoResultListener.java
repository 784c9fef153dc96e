/*
 * Relays StreamInfoTask results to the player: metadata goes to showTrackInfo with the item, and
 * for reasons -3 and -1 the html is kept in lastBadHtml.
 */
package com.mivorio.dev625086.app643414;

final class TrackInfoResultListener implements StreamInfoTask.Listener {
	final Audioplayer_1588498648_3b3026ea62 player;
	final AudioItem item;

	TrackInfoResultListener(Audioplayer_1588498648_3b3026ea62 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public void onStreamInfo(StreamMetadata metadata) {
		player.showTrackInfo(item, metadata);
	}

	/**
	 * Other reasons leave lastBadHtml unchanged.
	 */
	public void onError(String html, int reason) {
		// keep the server response for these two failure codes
		if ((reason == -3)
				|| (reason == -1)) {
			player.lastBadHtml = html;
		}
	}

}
