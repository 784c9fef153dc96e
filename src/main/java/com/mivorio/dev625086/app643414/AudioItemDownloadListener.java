/*
 * Passes the results of a stream-info task to the player. Response codes -3 and -1 store the
 * answering URL in the player's lastBadHtml field. Received metadata goes, together with the held
 * audio item, to prepareTrackInfo.
 */
package com.mivorio.dev625086.app643414;

final class AudioItemDownloadListener implements StreamInfoTask.Listener {
	final Audioplayer_1588498648_280174a6ee audioplayer_1588498648_280174a6ee;
	final AudioItem audioItem;
	
	AudioItemDownloadListener(Audioplayer_1588498648_280174a6ee audioplayer_1588498648_280174a6ee, AudioItem audioItem) {
		this.audioplayer_1588498648_280174a6ee = audioplayer_1588498648_280174a6ee;
		this.audioItem = audioItem;
	}

	public void onDownloadResult(String downloadedUrl, int responseCode) {
		// Remember the URL that answered with one of these error codes
		if (responseCode == -3 || responseCode == -1) {
			audioplayer_1588498648_280174a6ee.lastBadHtml = downloadedUrl;
		}
	}
	
	@Override
	public void onStreamInfo(StreamMetadata metadata) {
		audioplayer_1588498648_280174a6ee.prepareTrackInfo(audioItem, metadata);
	}
}
