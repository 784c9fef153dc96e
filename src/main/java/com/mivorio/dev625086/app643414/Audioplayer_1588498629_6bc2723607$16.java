/*
 * Receives stream-info results for one item: metadata opens the owner's track-info dialog, and an
 * error with code -3 or -1 records the failing filename on the owner.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498629_6bc2723607$16 implements StreamInfoTask.Listener {
	final Audioplayer_1588498629_6bc2723607 owner;
	final AudioItem item;

	Audioplayer_1588498629_6bc2723607$16(
			final Audioplayer_1588498629_6bc2723607 activity,
			final AudioItem item) {
		owner = activity;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamMetadata metadata) {
		owner.showTrackInfoDialog(item, metadata);
	}

	public final void onError(String filename, int errorCode) {
		if (errorCode == -3
				|| errorCode == -1) {
			owner.lastFailedSource = filename;
		}
	}
}
