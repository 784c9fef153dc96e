/*
 * Listens to a TrackInfoTask for one audio item. When the result arrives, it closes the progress
 * dialog, clears the outer object's pending task and item, fills the track info fields and opens
 * the track info dialog.
 */
package com.mivorio.dev625086.app643414;

	final class Audioplayer_1588498651_44b7712c51$17
	implements TrackInfoTask.Listener {

		final Audioplayer_1588498648_b6709be93b outer;
		
		final AudioItem audioItem;
		
		Audioplayer_1588498651_44b7712c51$17(final Audioplayer_1588498648_b6709be93b outer,
				final AudioItem audioItem) {
			super();
			this.outer = outer;
			this.audioItem = audioItem;
		}

		@Override
		public final void onTrackInfo(final TrackInfo trackInfo) {
			this.outer.removeDialog(Audioplayer_1588498648_b6709be93b.DIALOG_PROGRESS);
			this.outer.infoTask = null;
			this.outer.pendingItem = null;
			this.outer.trackInfoTitle = this.audioItem.title;
			// A null result still opens the dialog, with artist, album and year left blank. The
			// title and description always come from the audio item, whose uri serves as the
			// description.
			if (trackInfo != null) {
				this.outer.trackInfoArtist = trackInfo.artist;
				this.outer.trackInfoAlbum = trackInfo.album;
				this.outer.trackInfoYear = trackInfo.year;
			}
			else {
				this.outer.trackInfoArtist = "";
				this.outer.trackInfoAlbum = "";
				this.outer.trackInfoYear = "";
			}
			this.outer.trackInfoShoutcast = "";
			this.outer.trackInfoDescription = this.audioItem.uri;
			this.outer.trackInfoScrollY = 0;
			this.outer.showingTrackInfo = true;
			this.outer.showDialog(Audioplayer_1588498648_b6709be93b.DIALOG_TRACK_INFO);
		}
	}
