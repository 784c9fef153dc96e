package com.mivorio.dev625086.app643414;

	final class Audioplayer_1588498651_44b7712c51$17
	implements TrackInfoTask.Listener {

		final Audioplayer_1588498648_b6709be93b this$0;
		
		final AudioItem val$audioItem;
		
		Audioplayer_1588498651_44b7712c51$17(final Audioplayer_1588498648_b6709be93b this$0,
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
			this.this$0.infoTask = null;
			this.this$0.pendingItem = null;
			this.this$0.trackInfoTitle = this.val$audioItem.title;
			// With no trackInfo, artist, album and year become empty strings rather than null, and
			// the dialog still shows.
			if (trackInfo != null) {
				this.this$0.trackInfoArtist = trackInfo.artist;
				this.this$0.trackInfoAlbum = trackInfo.album;
				this.this$0.trackInfoYear = trackInfo.year;
			}
			else {
				this.this$0.trackInfoArtist = "";
				this.this$0.trackInfoAlbum = "";
				this.this$0.trackInfoYear = "";
			}
			this.this$0.trackInfoShoutcast = "";
			this.this$0.trackInfoDescription = this.val$audioItem.uri;
			this.this$0.trackInfoScrollY = 0;
			this.this$0.showingTrackInfo = true;
			this.this$0.showDialog(2);
		}
	}
