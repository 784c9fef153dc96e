package com.mivorio.dev625086.app643414;

/**
 * A TrackInfoCallback which shows the track info dialog once the
 * track info is available.
 */
final class Audioplayer_1588498648_648f6e6bdb$17 implements TrackInfoCallback {
	final Audioplayer_1588498648_648f6e6bdb audioplayer;

	final AudioItem item;

	Audioplayer_1588498648_648f6e6bdb$17(Audioplayer_1588498648_648f6e6bdb audioplayer,
			AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo track) {
		
		// Dialog 3 is closed before the track info dialog is shown.
		audioplayer.removeDialog(3);
		
		audioplayer.startAndBindAudioService();
	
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
		// Genre is always blank on this path.
		audioplayer.trackInfoGenre = "";
		audioplayer.trackInfoUrl = item.url;

		audioplayer.startTimer();

		audioplayer.showTrackInfo = true;

		// Views are refreshed after all fields are set, so they show the new values.
		audioplayer.updateViews();
		
		audioplayer.showDialog(2);

		
	}
}
