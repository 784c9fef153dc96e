package com.mivorio.dev625086.app643414;

	final class Audioplayer_1588498651_44b7712c51$16
	implements AudioItemListener.ResultListener {
		
		final Audioplayer_1588498651_44b7712c51 this$0;
		
		final AudioItem val$audioItem;

		Audioplayer_1588498651_44b7712c51$16(final Audioplayer_1588498651_44b7712c51 arg0,
				final AudioItem val$audioItem) {
			super();
			this.this$0 = arg0;
			this.val$audioItem = val$audioItem;
		}

		/**
		 * Only status codes -3 and -1 update the stored stream status message. All other codes are
		 * ignored.
		 */
		@Override
		public final void onStatus(final String statusString, final int statusCode) {
			if ( (statusCode == -3) || (statusCode == -1) ) {
				this.this$0.streamStatusMessage = statusString;
			}
		}

		@Override
		public final void onMetadata(final StreamMetadata metadata) {
			// Metadata is applied to the item this listener was created for, not to whatever item
			// is current when it arrives.
			Audioplayer_1588498651_44b7712c51.applyStreamMetadata(this.this$0,
					this.val$audioItem, metadata);
		}
	}
