/*
 * Listener that passes stream metadata for one item to the outer object's showTrackInfo and, for
 * two status codes, keeps the status message.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498651_11d4917d36$16 implements StreamInfoTask.Listener {

	final Audioplayer_1588498651_11d4917d36 outer;
	final AudioItem item;

	Audioplayer_1588498651_11d4917d36$16(Audioplayer_1588498651_11d4917d36 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamMetadata info) {
		outer.showTrackInfo(item, info);
	}

	public final void onStatus(String msg, int statusCode) {
		// Only codes -3 and -1 store msg in lastBadHtml; any other code is ignored.
		if ( (statusCode == -3) || (statusCode == -1) ) {
			outer.lastBadHtml = msg;
		}
	}
}
