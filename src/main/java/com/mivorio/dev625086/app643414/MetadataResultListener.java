/*
 * Receives stream-info callbacks for one audio item, forwarding metadata to the outer object's
 * loadTrackInfo and keeping the HTML from results with code -3 or -1 in lastBadHtml.
 */
package com.mivorio.dev625086.app643414;

final class MetadataResultListener implements StreamInfoTask.Listener
{
	final Audioplayer_1588498636_ca716822fd outer;
	
	final AudioItem audioItem;

	MetadataResultListener(final Audioplayer_1588498636_ca716822fd outer,
			final AudioItem audioItem)
	{
		this.outer = outer;
		this.audioItem = audioItem;
	}

	@Override
	public final void onStreamInfo(final StreamMetadata metadata)
	{
		outer.loadTrackInfo(audioItem, metadata);
	}

	public final void onResult(final String html, final int resultCode)
	{
		switch (resultCode)
		{
		case -3:
		case -1:
			outer.lastBadHtml = html;
			return;
		// All other codes, 0 to 2 included, are ignored.
		case 0:
		case 1:
		case 2:
		default:
			return;
		}
	}
}
