package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_6b78cb65b5$18 implements Runnable {

	final Audioplayer_1588498648_6b78cb65b5 this$0;
	final AudioItem val$item;

	Audioplayer_1588498648_6b78cb65b5$18(Audioplayer_1588498648_6b78cb65b5 audioplayer_1588498648_6b78cb65b5, AudioItem audioitem) {
		this.this$0 = audioplayer_1588498648_6b78cb65b5;
		this.val$item = audioitem;
	}

	@Override
	public final void run() {
		// Shows dialog 2 with only the item's title and description. The other track info fields
		// are set to empty rather than left from an earlier item.
		this$0.removeDialog(3);
		this$0.trackInfoTaskRef = null;
		this$0.pendingItem = null;
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.trackInfoScrollY = 0;
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
