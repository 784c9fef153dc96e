/*
 * Stream-info listener for one AudioItem: metadata goes to the owner's showTrackInfo.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_88dcfaa1e1$16
implements StreamInfoTask.Listener
{
	final Audioplayer_1588498648_88dcfaa1e1 owner;
	final AudioItem item;
	
	Audioplayer_1588498648_88dcfaa1e1$16(
			Audioplayer_1588498648_88dcfaa1e1 owner,
			AudioItem item
			) {
        this.owner = owner;
        this.item = item;
	}
	
	@Override
	public final void onStreamInfo(StreamMetadata trackInfo) {
        owner.showTrackInfo(item, trackInfo);
	}

	public final void onStatus(String url, int id) {
		// Only ids -3 and -1 record the url in lastBadHtml; any other id is ignored.
		if (id == -3 || id == -1) {
            owner.lastBadHtml = url;
		}
	}

}
