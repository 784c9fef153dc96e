package com.mivorio.dev625086.app643414;

// ---------------------------------------------------------------
final class AudioItemResultListener
	implements AudioItemListener.ResultListener
{

	// ---------------------------------------------------------------------
	final AudioItem item;
	
	// ---------------------------------------------------------------------
	final Audioplayer_1588498648_66e1ff6b95 outer;

	// ---------------------------------------------------------------------
	AudioItemResultListener (Audioplayer_1588498648_66e1ff6b95 outerClass, AudioItem audioItem)
	{
		super();
		
		outer = outerClass;
		item = audioItem;
	}

	// ---------------------------------------------------------------------
	@Override
	public final void onMetadata (StreamMetadata streamMeta)
	{
		// The metadata is forwarded together with the item this listener was created for.
		outer.handleStreamMetadata (item, streamMeta);
	}

	// ---------------------------------------------------------------------
	@Override
	public final void onResult (String resultsUrl, int infoMsgRes)
	{
		// Only codes -1 and -3 store the URL. Any other code leaves outer.resultsUrl unchanged.
		switch (infoMsgRes)
		{
			case -1	:
			case -3	:

				outer.resultsUrl = resultsUrl;
				break;
		}
	}
}
