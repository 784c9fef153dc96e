package com.mivorio.dev625086.app643414;

/**
 * Shows the item's own title and description with artist, album, year and stream fields left
 * blank.
 */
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
		Audioplayer_1588498636_ca716822fd.clearTrackInfo(outer);
		Audioplayer_1588498636_ca716822fd.prepareTrackInfoDialog(outer);
		outer.trackInfoTitle = audioItem.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = audioItem.description;
		// Views refresh only after every field is set.
		Audioplayer_1588498636_ca716822fd.refreshTrackInfoViews(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
