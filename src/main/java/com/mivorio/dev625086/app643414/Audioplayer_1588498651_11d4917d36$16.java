package com.mivorio.dev625086.app643414;

/**
 * Forwards stream metadata for one item to the outer activity.
 */
final class Audioplayer_1588498651_11d4917d36$16 implements StreamMetadataFetcher.ResultListener {

	final Audioplayer_1588498651_11d4917d36 outer;
	final AudioItem item;

	Audioplayer_1588498651_11d4917d36$16(Audioplayer_1588498651_11d4917d36 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata info) {
		Audioplayer_1588498651_11d4917d36.access$3300(outer, item, info);
	}

	@Override
	public final void onStatus(String msg, int statusCode) {
		// Only these two codes store the message; all other codes are ignored.
		if ( (statusCode == -3) || (statusCode == -1) ) {
			outer.streamingMetadata = msg;
		}
	}
}
