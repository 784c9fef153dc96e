package com.mivorio.dev625086.app643414;

/**
 * Shows dialog 2 using only the item's own title and description, with the other fields empty.
 */
final class Audioplayer_1588498648_2bda784942$18
    implements Runnable
{

    final Audioplayer_1588498648_2bda784942 activity;
    final AudioItem item;

    Audioplayer_1588498648_2bda784942$18(Audioplayer_1588498648_2bda784942 audioplayer_1588498648_2bda784942, AudioItem audioitem)
    {
        activity = audioplayer_1588498648_2bda784942;
        item = audioitem;
    }

    @Override
    public final void run()
    {
    	// The timeout is cancelled first so it cannot run after this. Here prepareTrackInfoDialog
    	// runs before the fields are filled.
    	activity.removeDialog(3);
        Audioplayer_1588498648_2bda784942.cancelTrackInfoTimeout(activity);
        Audioplayer_1588498648_2bda784942.prepareTrackInfoDialog(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Audioplayer_1588498648_2bda784942.refreshTrackInfo(activity);
        activity.trackInfoReady = true;
        activity.showDialog(2);
    }
}
