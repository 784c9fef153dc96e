/*
 * Listener bound to one audio item and the outer activity. Stream metadata is forwarded to the
 * activity's showTrackInfo together with that item, and a result URL is kept in the activity's
 * lastUrl depending on its result code.
 */
package com.mivorio.dev625086.app643414;

// ---------------------------------------------------------------
final class AudioItemResultListener
	implements StreamInfoTask.Listener
{

	// ---------------------------------------------------------------------
	final AudioItem item;
	
	// ---------------------------------------------------------------------
	final Audioplayer_1588498648_b6709be93b outer;

	// ---------------------------------------------------------------------
	AudioItemResultListener (Audioplayer_1588498648_b6709be93b outerClass, AudioItem audioItem)
	{
		super();
		
		outer = outerClass;
		item = audioItem;
	}

	// ---------------------------------------------------------------------
	@Override
	public final void onStreamInfo (StreamMetadata streamMeta)
	{
		// The item captured at construction goes along with the metadata, so the activity knows
		// which entry it belongs to.
		outer.showTrackInfo (item, streamMeta);
	}

	// ---------------------------------------------------------------------
	public final void onResult (String resultsUrl, int infoMsgRes)
	{
		// Only codes -1 and -3 store the URL. Any other code leaves outer.lastUrl unchanged.
		switch (infoMsgRes)
		{
			// Example: onResult(url, -3) sets lastUrl to url, while onResult(url, 0) returns
			// without a change.
			case -1	:
			case -3	:

				outer.lastUrl = resultsUrl;
				break;
		}
	}
}
