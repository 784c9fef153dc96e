package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_e667656bb6$18
    implements Runnable
{

    Audioplayer_1588498648_e667656bb6$18(Audioplayer_1588498636_82270bea9c audioplayer_1588498648_e667656bb6, AudioItem audioitem)
    {
        outer = audioplayer_1588498648_e667656bb6;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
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
        outer.showDialog(2);
    }

    final Audioplayer_1588498636_82270bea9c outer;
    final AudioItem item;
}
