/*
 * Passes a StreamInfoTask result back to the activity captured at construction: metadata opens the
 * track info dialog for the captured item.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_6b78cb65b5$16 implements StreamInfoTask.Listener {

	final Audioplayer_1588498648_6b78cb65b5 outer;
	final AudioItem item;

	Audioplayer_1588498648_6b78cb65b5$16(Audioplayer_1588498648_6b78cb65b5 activity, AudioItem audioitem) {
		this.outer = activity;
		this.item = audioitem;
	}

	@Override
	public final void onStreamInfo(StreamMetadata streammetadata) {
		outer.showTrackInfoDialog(item, streammetadata);
	}

	public final void onError(String html, int code) {
		// Only error codes -3 and -1 keep the returned HTML in lastBadHtml; other codes are
		// ignored.
		if (code == -3 || code == -1)
			outer.lastBadHtml = html;
	}
}
