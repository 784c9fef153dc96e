package com.mivorio.dev625086.app643414;

// ---------------------------------------------------------------
final class AudioItemShowTask
	implements Runnable
{
	// ---------------------------------------------------------------------
	final AudioItem item;
	
	// ---------------------------------------------------------------------
	final Audioplayer_1588498648_66e1ff6b95 outer;

	// ---------------------------------------------------------------------
	AudioItemShowTask (Audioplayer_1588498648_66e1ff6b95 outerClass, AudioItem audioItem)
	{
		super();
		outer = outerClass;
		item = audioItem;
	}

	// ---------------------------------------------------------------------
	@Override
	public final void run()
	{
		outer.removeDialog (3);
		outer.clearDetails();
		// Views are refreshed once, while the details are still cleared, and not again after they
		// are filled in.
		outer.refreshViews();

		outer.detailsTitle = item.title;

		// No track info is fetched here, so only the title and description are shown.
		outer.detailsArtist = "";
		outer.detailsAlbum = "";
		outer.detailsGenre = "";
		outer.detailsYear = "";
		outer.detailsDescription = item.description;
		outer.updateDetails();
		outer.detailsVisible = true;
		outer.showDialog (2);
	}
}
