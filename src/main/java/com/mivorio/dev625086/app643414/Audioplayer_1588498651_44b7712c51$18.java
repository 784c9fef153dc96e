/*
 * Shows the track info dialog for one audio item without looking up metadata. It closes the
 * progress dialog, clears the pending task and item, and fills only the title and description (the
 * item's uri), leaving the other fields blank.
 */
package com.mivorio.dev625086.app643414;

	final class Audioplayer_1588498651_44b7712c51$18
	implements Runnable {
		
		final Audioplayer_1588498648_b6709be93b outer;
		
        final AudioItem audioItem;

		Audioplayer_1588498651_44b7712c51$18(
				final Audioplayer_1588498648_b6709be93b arg0,
				final AudioItem audioItem) {
			super();
			this.outer = arg0;
			this.audioItem = audioItem;
		}

		@Override
		public final void run() {
			this.outer.removeDialog(Audioplayer_1588498648_b6709be93b.DIALOG_PROGRESS);
			this.outer.infoTask = null;
			this.outer.pendingItem = null;
			this.outer.trackInfoTitle = this.audioItem.title;
			this.outer.trackInfoArtist = "";
			this.outer.trackInfoAlbum = "";
			this.outer.trackInfoYear = "";
			this.outer.trackInfoShoutcast = "";
			this.outer.trackInfoDescription = this.audioItem.uri;
			// Reset to the top, so the dialog doesn't reuse an earlier scroll position.
			this.outer.trackInfoScrollY = 0;
			this.outer.showingTrackInfo = true;
			this.outer.showDialog(Audioplayer_1588498648_b6709be93b.DIALOG_TRACK_INFO);
		}
	}
