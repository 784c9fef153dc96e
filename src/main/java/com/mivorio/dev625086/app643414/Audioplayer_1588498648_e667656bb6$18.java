/*
 * Shows the track info dialog with only the item's title and uri after closing the progress
 * dialog. Artist, album, year and the shoutcast field are cleared, scrolling is reset, and the
 * task and pending item are cleared before showDialog.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_e667656bb6$18
    implements Runnable
{

    Audioplayer_1588498648_e667656bb6$18(Audioplayer_1588498636_82270bea9c activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(Audioplayer_1588498636_82270bea9c.ID_GETTING_TRACK_INFO);
        outer.trackInfoTask = null;
        outer.pendingItem = null;
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.uri;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(Audioplayer_1588498636_82270bea9c.ID_TRACK_INFO);
    }

    final Audioplayer_1588498636_82270bea9c outer;
    final AudioItem item;
}
