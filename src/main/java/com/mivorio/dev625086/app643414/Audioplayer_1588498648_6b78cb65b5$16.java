package com.mivorio.dev625086.app643414;

/**
 * Listener for one item's metadata request. It passes results to the activity.
 */
final class Audioplayer_1588498648_6b78cb65b5$16 implements StreamInfoTask.Listener {

	final Audioplayer_1588498648_6b78cb65b5 this$0;
	final AudioItem val$item;

	Audioplayer_1588498648_6b78cb65b5$16(Audioplayer_1588498648_6b78cb65b5 audioplayer_1588498648_6b78cb65b5, AudioItem audioitem) {
		this.this$0 = audioplayer_1588498648_6b78cb65b5;
		this.val$item = audioitem;
	}

	@Override
	public final void onStreamInfo(StreamMetadata streammetadata) {
		this$0.showTrackInfoDialog(val$item, streammetadata);
	}

	public final void onError(String html, int code) {
		// Only codes -3 and -1 store the html on the activity. Every other code is ignored.
		if (code == -3 || code == -1)
			this$0.lastBadHtml = html;
	}
}
