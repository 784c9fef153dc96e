package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_2f4abac744$16 implements StreamMetadataDownloader.DownloadListener2 {
	final Audioplayer_1588498648_2f4abac744 outer;
	final AudioItem anonymousItem;

	Audioplayer_1588498648_2f4abac744$16(Audioplayer_1588498648_2f4abac744 paramAudioplayer, AudioItem paramAudioItem) {
		this.outer = paramAudioplayer;
		this.anonymousItem = paramAudioItem;
	}

	@Override
	public final void onMetadataReceived(StreamMetadata metadata) {
		Audioplayer_1588498648_2f4abac744.access$3300(outer, this.anonymousItem, metadata);
	}

	@Override
	public final void onError(String streamId, int errorCode) {
		// Remember the stream for these error codes
		if ((errorCode == -3) || (errorCode == -1)) {
			outer.failedStreamId = streamId;
		}
	}
}
