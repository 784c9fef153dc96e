/*
 * Listens to a StreamInfoTask for one audio item. For status codes -3 and -1 it stores the status
 * string as the outer object's lastUrl, and it passes stream metadata with the item to
 * showTrackInfo.
 */
package com.mivorio.dev625086.app643414;

	final class Audioplayer_1588498651_44b7712c51$16
	implements StreamInfoTask.Listener {
		
		final Audioplayer_1588498648_b6709be93b outer;
		
		final AudioItem audioItem;

		Audioplayer_1588498651_44b7712c51$16(final Audioplayer_1588498648_b6709be93b arg0,
				final AudioItem audioItem) {
			super();
			this.outer = arg0;
			this.audioItem = audioItem;
		}

		public final void onStatus(final String statusString, final int statusCode) {
			if ( (statusCode == -3) || (statusCode == -1) ) {
				this.outer.lastUrl = statusString;
			}
		}

		@Override
		public final void onStreamInfo(final StreamMetadata metadata) {
			this.outer.showTrackInfo(
					this.audioItem, metadata);
		}
	}
