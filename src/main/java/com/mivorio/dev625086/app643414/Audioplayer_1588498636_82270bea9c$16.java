/*
 * Listener bound to one AudioItem. Stream metadata goes to the activity's showTrackInfo, status
 * codes -3 and -1 store their message in lastBad7Html, and other codes are ignored.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498636_82270bea9c$16 implements StreamInfoTask.Listener {
	final AudioItem item;

	Audioplayer_1588498636_82270bea9c$16(Audioplayer_1588498636_82270bea9c activity,
			AudioItem item) {
		outer = activity;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamMetadata metadata) {
		outer.showTrackInfo(item, metadata);
	}

	public final void onStatus(String message, int code) {
		switch (code) {
		case -3:
		case -1:
			outer.lastBad7Html = message;
		default:
		}
	}

	final Audioplayer_1588498636_82270bea9c outer;
}
