package com.mivorio.dev625086.app643414;

	final class Audioplayer_1588498651_44b7712c51$17
	implements InfoCallback {

		final Audioplayer_1588498651_44b7712c51 this$0;
		
		final AudioItem val$audioItem;
		
		Audioplayer_1588498651_44b7712c51$17(final Audioplayer_1588498651_44b7712c51 this$0,
				final AudioItem val$audioItem) {
			super();
			this.this$0 = this$0;
			this.val$audioItem = val$audioItem;
		}

		@Override
		public final void onTrackInfo(final TrackInfo trackInfo) {
			// Previous track info is cleared before new fields are set, so nothing from an earlier
			// track survives.
			this.this$0.removeDialog(3);
			Audioplayer_1588498651_44b7712c51.clearTrackInfo(this.this$0);
			this.this$0.infoTitle = this.val$audioItem.title;
			// With no trackInfo, artist, album and year become empty strings rather than null, and
			// the dialog still shows.
			if (trackInfo != null) {
				this.this$0.infoArtist = trackInfo.artist;
				this.this$0.infoAlbum = trackInfo.album;
				this.this$0.infoYear = trackInfo.year;
			}
			else {
				this.this$0.infoArtist = "";
				this.this$0.infoAlbum = "";
				this.this$0.infoYear = "";
			}
			this.this$0.infoComment = "";
			this.this$0.infoLocation = this.val$audioItem.location;
			Audioplayer_1588498651_44b7712c51.updateTrackDisplay(this.this$0);
			// The track info flag is set before refreshInfo runs, so the refresh sees the info as
			// shown.
			this.this$0.trackInfoShown = true;
			Audioplayer_1588498651_44b7712c51.refreshInfo(this.this$0);
			this.this$0.showDialog(2);
		}
	}
