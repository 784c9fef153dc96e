package com.mivorio.dev625086.app643414;

// ---------------------------------------------------------------
final class AudioItemInfoCallback
	implements InfoCallback
{
	
	// ---------------------------------------------------------------------
	final AudioItem item;
	
	// ---------------------------------------------------------------------
	final Audioplayer_1588498648_66e1ff6b95 outer;
	
	// ---------------------------------------------------------------------
	AudioItemInfoCallback (Audioplayer_1588498648_66e1ff6b95 outerClass, AudioItem audioItem)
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
		// Dialog 3 is removed before dialog 2 is shown at the end of this method.
		outer.removeDialog (3);
		outer.clearDetails();

		outer.detailsTitle = item.title;

		if (trackInfo != null)
		{
			outer.detailsArtist = trackInfo.artist;
			outer.detailsAlbum = trackInfo.album;
			outer.detailsGenre = trackInfo.genre;
		}
		else
		{
			// With no track info, these fields are set to empty strings explicitly.
			outer.detailsArtist = "";
			outer.detailsAlbum = "";
			outer.detailsGenre = "";
		}
		// The year is always blank, even when track info is present.
		outer.detailsYear = "";
		outer.detailsDescription = item.description;
		// updateDetails runs only after every field is set. Then detailsVisible is set, the views
		// are refreshed, and the dialog is opened last.
		outer.updateDetails();
		outer.detailsVisible = true;
		outer.refreshViews();
		outer.showDialog (2);
	}
}
