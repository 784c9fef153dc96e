/*
 * Handles the result of a track-info lookup for one audio item on the outer activity. It removes
 * the progress dialog and clears the activity's pending lookup fields, then copies the item's
 * title and description plus the lookup's artist, album and genre into the activity's track-info
 * fields before opening the track-info dialog.
 */
package com.mivorio.dev625086.app643414;

// ---------------------------------------------------------------
final class AudioItemInfoCallback
	implements TrackInfoTask.Listener
{
	
	// ---------------------------------------------------------------------
	final AudioItem item;
	
	// ---------------------------------------------------------------------
	final Audioplayer_1588498648_b6709be93b outer;
	
	// ---------------------------------------------------------------------
	AudioItemInfoCallback (Audioplayer_1588498648_b6709be93b outerClass, AudioItem audioItem)
	{
		super();
		outer = outerClass;
		item = audioItem;
	}	
	
	// ---------------------------------------------------------------------
	/* Shows track info */
	@Override
	public final void onTrackInfo (TrackInfo trackInfo)
	{
		// Removing the progress dialog and nulling infoTask and pendingItem comes before any field
		// is filled, so the lookup no longer counts as pending once the new dialog opens.
		outer.removeDialog (Audioplayer_1588498648_b6709be93b.DIALOG_PROGRESS);
		outer.infoTask = null;
		outer.pendingItem = null;

		outer.trackInfoTitle = item.title;

		// A null result still opens the dialog, with artist, album and genre set to empty strings.
		if (trackInfo != null)
		{
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoShoutcast = trackInfo.genre;
		}
		else
		{
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoShoutcast = "";
		}
		// Year is blanked on both branches; no TrackInfo field is read for it.
		outer.trackInfoYear = "";
		outer.trackInfoDescription = item.description;
		// The scroll position is reset after every field is set. Then showingTrackInfo is set, and
		// the dialog is opened last.
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog (Audioplayer_1588498648_b6709be93b.DIALOG_TRACK_INFO);
	}
}
