/*
 * Listener tied to an Audioplayer_1588498651_11d4917d36 and one AudioItem. Stream metadata is
 * passed to showTrackInfo along with that item. On error, the stream id is stored in lastBadHtml
 * only for codes -1 and -3, and other codes are ignored.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_2f4abac744$16 implements StreamInfoTask.Listener {
	final Audioplayer_1588498651_11d4917d36 outer;
	final AudioItem anonymousItem;

	Audioplayer_1588498648_2f4abac744$16(Audioplayer_1588498651_11d4917d36 paramAudioplayer, AudioItem paramAudioItem) {
		this.outer = paramAudioplayer;
		this.anonymousItem = paramAudioItem;
	}

	@Override
	public final void onStreamInfo(StreamMetadata metadata) {
		outer.showTrackInfo(this.anonymousItem, metadata);
	}

	public final void onError(String streamId, int errorCode) {
		// Remember the stream for these error codes
		if ((errorCode == -3) || (errorCode == -1)) {
			outer.lastBadHtml = streamId;
		}
	}
}
