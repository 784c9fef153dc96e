package com.mivorio.dev625086.app643414;

	final class Audioplayer_1588498651_44b7712c51$18
	implements Runnable {
		
		final Audioplayer_1588498651_44b7712c51 this$0;
		
        final AudioItem val$audioItem;

		Audioplayer_1588498651_44b7712c51$18(
				final Audioplayer_1588498651_44b7712c51 arg0,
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
			Audioplayer_1588498651_44b7712c51.clearTrackInfo(this.this$0);
			// Unlike the fetched-info callback, refreshInfo runs here before the fields are filled
			// in.
			Audioplayer_1588498651_44b7712c51.refreshInfo(this.this$0);
			this.this$0.infoTitle = this.val$audioItem.title;
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
			this.this$0.infoYear = "";
			this.this$0.infoComment = "";
			this.this$0.infoLocation = this.val$audioItem.location;
			Audioplayer_1588498651_44b7712c51.updateTrackDisplay(this.this$0);
			this.this$0.trackInfoShown = true;
			this.this$0.showDialog(2);
		}
	}
