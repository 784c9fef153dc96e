/*
 * Receives the track-info lookup result for one audio item, fills the outer object's track-info
 * fields and shows dialog 2; a null result leaves artist, album and year empty, as
 * TrackInfoFallback does.
 */
package com.mivorio.dev625086.app643414;

final class TrackInfoListener implements TrackInfoTask.Listener
{
	final Audioplayer_1588498636_ca716822fd outer;

	final AudioItem audioItem;

	TrackInfoListener(final Audioplayer_1588498636_ca716822fd outer,
			final AudioItem audioItem)
	{
		this.outer = outer;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
	{
		outer.removeDialog(3);
		// Clearing the pending task and item marks the lookup as finished.
		outer.pendingTask = null;
		outer.pendingTrackItem = null;
		outer.trackInfoTitle = audioItem.title;
		if (trackInfo != null)
		{
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		}
		else
		{
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		// Shoutcast info is always blank for a track lookup.
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = audioItem.description;
		// The dialog opens at the top.
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
