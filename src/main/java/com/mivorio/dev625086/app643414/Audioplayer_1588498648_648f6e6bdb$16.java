package com.mivorio.dev625086.app643414;

/**
 * Listener for the download of stream metadata.
 */
final class Audioplayer_1588498648_648f6e6bdb$16 implements StreamInfoTask.Listener {
	/**
	 * The player that requested the metadata and receives the results.
	 */
	final Audioplayer_1588498648_88dcfaa1e1 audioplayer; 
	
	final AudioItem item;
	
	Audioplayer_1588498648_648f6e6bdb$16(Audioplayer_1588498648_88dcfaa1e1 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}
	
	@Override
	public final void onStreamInfo(StreamMetadata streamMetadata) {
		// Passes the metadata on together with the item it was requested for.
		audioplayer.showTrackInfo(item, streamMetadata);
	}

	public final void onError(String lastHtml, int errorCode) {
		
		// Keep the HTML of the failed read for error codes -1 and -3.
		
		switch (errorCode) {
		case -1:
		case -3:
			audioplayer.lastBadHtml = lastHtml;
			break;
		// Any other code leaves the previously stored HTML unchanged.
		default:
			break;
		}
	}

}
