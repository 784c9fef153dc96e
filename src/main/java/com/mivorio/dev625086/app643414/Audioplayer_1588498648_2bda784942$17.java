package com.mivorio.dev625086.app643414;

/**
 * Fills the info fields when track info arrives, then shows dialog 2.
 */
final class Audioplayer_1588498648_2bda784942$17
    implements TrackInfoTask.Listener
{

    final Audioplayer_1588498648_b6709be93b activity;
    final AudioItem item;

    Audioplayer_1588498648_2bda784942$17(Audioplayer_1588498648_b6709be93b audioplayer_1588498648_2bda784942, AudioItem audioitem)
    {
        activity = audioplayer_1588498648_2bda784942;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
    	// Dialog 3 is dropped and the lookup cleared first, so the info dialog shows this
    	// result.
    	activity.removeDialog(Audioplayer_1588498648_b6709be93b.DIALOG_PROGRESS);
        activity.infoTask = null;
        activity.pendingItem = null;
        activity.trackInfoTitle = item.title;
        // A null result leaves artist, album and year as empty strings rather than null; title
        // and description always come from the item.
        if(trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoAlbum = trackinfo.album;
            activity.trackInfoYear = trackinfo.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(Audioplayer_1588498648_b6709be93b.DIALOG_TRACK_INFO);
    }
}
