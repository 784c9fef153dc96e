package com.mivorio.dev625086.app643414;

/**
 * Fills the info fields when track info arrives, then shows dialog 2.
 */
final class Audioplayer_1588498648_2bda784942$17
    implements TrackInfoCallback
{

    final Audioplayer_1588498648_2bda784942 activity;
    final AudioItem item;

    Audioplayer_1588498648_2bda784942$17(Audioplayer_1588498648_2bda784942 audioplayer_1588498648_2bda784942, AudioItem audioitem)
    {
        activity = audioplayer_1588498648_2bda784942;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
    	// Dialog 3 is dropped and the timeout cancelled first, so the timeout path cannot also
    	// fire after the info arrives.
    	activity.removeDialog(3);
        Audioplayer_1588498648_2bda784942.cancelTrackInfoTimeout(activity);
        activity.infoTitle = item.title;
        // A null result leaves artist, album and genre as empty strings rather than null; title
        // and description always come from the item.
        if(trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoGenre = trackinfo.genre;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Audioplayer_1588498648_2bda784942.refreshTrackInfo(activity);
        activity.trackInfoReady = true;
        Audioplayer_1588498648_2bda784942.prepareTrackInfoDialog(activity);
        activity.showDialog(2);
    }
}
