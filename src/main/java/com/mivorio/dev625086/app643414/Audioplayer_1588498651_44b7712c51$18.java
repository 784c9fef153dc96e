package com.mivorio.dev625086.app643414;

	final class Audioplayer_1588498651_44b7712c51$18
	implements Runnable {
		
		final Audioplayer_1588498648_b6709be93b this$0;
		
        final AudioItem val$audioItem;

		Audioplayer_1588498651_44b7712c51$18(
				final Audioplayer_1588498648_b6709be93b arg0,
				final AudioItem val$audioItem) {
			super();
			this.this$0 = arg0;
			this.val$audioItem = val$audioItem;
		}

		@Override
		public final void run() {
			// Used when no track info can be fetched. The dialog shows only the item's own title
			// and location.
			this.this$0.removeDialog(3);
			this.this$0.infoTask = null;
			this.this$0.pendingItem = null;
			this.this$0.trackInfoTitle = this.val$audioItem.title;
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
			this.this$0.trackInfoShoutcast = "";
			this.this$0.trackInfoDescription = this.val$audioItem.uri;
			this.this$0.trackInfoScrollY = 0;
			this.this$0.showingTrackInfo = true;
			this.this$0.showDialog(2);
		}
	}
