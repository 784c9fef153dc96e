package com.mivorio.dev625086.app643414;

/**
 * A track info listener which shows the track info dialog once the
 * track info is available.
 */
final class Audioplayer_1588498648_648f6e6bdb$17 implements TrackInfoTask.Listener {
	final Audioplayer_1588498648_88dcfaa1e1 audioplayer;

	final AudioItem item;

	Audioplayer_1588498648_648f6e6bdb$17(Audioplayer_1588498648_88dcfaa1e1 audioplayer,
			AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo track) {
		
		// Dialog 3 is closed before the track info dialog is shown.
		audioplayer.removeDialog(3);
		
		audioplayer.metadataTask = null;
		audioplayer.trackInfoItem = null;
	
		audioplayer.trackInfoTitle = item.title;
		// A null track still opens the dialog, with artist, album and year left blank.
		if (track != null) {
		    audioplayer.trackInfoArtist = track.artist;  
		    audioplayer.trackInfoAlbum = track.album;
		    audioplayer.trackInfoYear   = track.year;
		} else {
			audioplayer.trackInfoArtist = "";  
			audioplayer.trackInfoAlbum = "";
			audioplayer.trackInfoYear = "";
		}
		// The shoutcast text is always blank on this path.
		audioplayer.trackInfoShoutcast = "";
		audioplayer.trackInfoDescription = item.uri;

		audioplayer.trackInfoScrollY = 0;

		audioplayer.showingTrackInfo = true;

		audioplayer.showDialog(2);

		
	}
}
