package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_6b78cb65b5$17 implements TrackInfoTask.Listener {

	final Audioplayer_1588498648_6b78cb65b5 this$0;
	final AudioItem val$item;

	Audioplayer_1588498648_6b78cb65b5$17(Audioplayer_1588498648_6b78cb65b5 audioplayer_1588498648_6b78cb65b5, AudioItem audioitem) {
		this.this$0 = audioplayer_1588498648_6b78cb65b5;
		this.val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		// Dialog 3 is removed before dialog 2 is shown. A null trackinfo clears artist, album and
		// year but still shows the dialog, with title and description taken from the item.
		this$0.removeDialog(3);
		this$0.trackInfoTaskRef = null;
		this$0.pendingItem = null;
		this$0.trackInfoTitle = val$item.title;
		if (trackinfo != null) {
			this$0.trackInfoArtist = trackinfo.artist;
			this$0.trackInfoAlbum = trackinfo.album;
			this$0.trackInfoYear = trackinfo.year;
		} else {
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.trackInfoScrollY = 0;
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
