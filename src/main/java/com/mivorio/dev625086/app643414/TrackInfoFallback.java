/*
 * Runnable that shows track info for one audio item without looked-up data: it dismisses dialog 3,
 * clears the pending task and item, fills only the title and description, blanks the other fields
 * and shows dialog 2.
 */
package com.mivorio.dev625086.app643414;

final class TrackInfoFallback implements Runnable
{
	final Audioplayer_1588498636_ca716822fd outer;

	final AudioItem audioItem;

	TrackInfoFallback(final Audioplayer_1588498636_ca716822fd outer,
			final AudioItem audioItem)
	{
		this.outer = outer;
		this.audioItem = audioItem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		outer.pendingTask = null;
		outer.pendingTrackItem = null;
		outer.trackInfoTitle = audioItem.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = audioItem.description;
		// The dialog opens at the top.
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
