/*
 * Fills the player's track info fields from the item's title and uri, with blank artist, album,
 * year and shoutcast text, then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev625086.app643414;

/**
 * A runnable which shows the track info dialog without any
 * retrieved track info.
 */
final class Audioplayer_1588498648_648f6e6bdb$18 implements Runnable {
	final Audioplayer_1588498648_88dcfaa1e1 audioplayer;
	final AudioItem item;
	
	Audioplayer_1588498648_648f6e6bdb$18(Audioplayer_1588498648_88dcfaa1e1 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item        = item;
	}
	
	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		
		// Clears the pending metadata task and item, as the TrackInfoTask listener also does
		// before it shows the dialog.
		audioplayer.metadataTask = null;
		audioplayer.trackInfoItem = null;
	
		audioplayer.trackInfoTitle = item.title;
		audioplayer.trackInfoArtist = "";  
	    audioplayer.trackInfoAlbum = "";
	    audioplayer.trackInfoYear = "";
	    audioplayer.trackInfoShoutcast = "";
	    audioplayer.trackInfoDescription = item.uri;

		audioplayer.trackInfoScrollY = 0;
		
		audioplayer.showingTrackInfo = true;
		audioplayer.showDialog(2);
	}
}
