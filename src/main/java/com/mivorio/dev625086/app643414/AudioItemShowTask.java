/*
 * Opens the track-info dialog for one audio item without fetched metadata. It removes the progress
 * dialog, clears the activity's pending lookup fields, fills title and description from the item,
 * blanks artist, album, genre and year, resets the scroll position and shows DIALOG_TRACK_INFO.
 */
package com.mivorio.dev625086.app643414;

// ---------------------------------------------------------------
final class AudioItemShowTask
	implements Runnable
{
	// ---------------------------------------------------------------------
	final AudioItem item;
	
	// ---------------------------------------------------------------------
	final Audioplayer_1588498648_b6709be93b outer;

	// ---------------------------------------------------------------------
	AudioItemShowTask (Audioplayer_1588498648_b6709be93b outerClass, AudioItem audioItem)
	{
		super();
		outer = outerClass;
		item = audioItem;
	}

	// ---------------------------------------------------------------------
	@Override
	public final void run()
	{
		outer.removeDialog (Audioplayer_1588498648_b6709be93b.DIALOG_PROGRESS);
		outer.infoTask = null;
		outer.pendingItem = null;

		outer.trackInfoTitle = item.title;

		// This gives the same dialog content as a null TrackInfo in AudioItemInfoCallback: only
		// title and description are shown.
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoYear = "";
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog (Audioplayer_1588498648_b6709be93b.DIALOG_TRACK_INFO);
	}
}
