package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_e667656bb6$17
    implements TrackInfoTask.Listener
{

    Audioplayer_1588498648_e667656bb6$17(Audioplayer_1588498636_82270bea9c activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    /**
     * A null trackinfo leaves artist, album and year empty. The title and url always come from
     * the item, and the comment is always cleared. Dialog 3 is removed before dialog 2 is shown.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(Audioplayer_1588498636_82270bea9c.ID_GETTING_TRACK_INFO);
        outer.trackInfoTask = null;
        outer.pendingItem = null;
        outer.trackInfoTitle = item.title;
        if(trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.uri;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(Audioplayer_1588498636_82270bea9c.ID_TRACK_INFO);
    }

    final Audioplayer_1588498636_82270bea9c outer;
    final AudioItem item;
}
