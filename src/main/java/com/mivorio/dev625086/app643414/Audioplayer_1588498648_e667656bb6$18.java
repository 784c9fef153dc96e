package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_e667656bb6$18
    implements Runnable
{

    Audioplayer_1588498648_e667656bb6$18(Audioplayer_1588498648_e667656bb6 audioplayer_1588498648_e667656bb6, AudioItem audioitem)
    {
        outer = audioplayer_1588498648_e667656bb6;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1588498648_e667656bb6.access$5300(outer);
        Audioplayer_1588498648_e667656bb6.access$5500(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoGenre = "";
        outer.trackInfoComment = "";
        outer.trackInfoUrl = item.url;
        Audioplayer_1588498648_e667656bb6.access$5100(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final Audioplayer_1588498648_e667656bb6 outer;
    final AudioItem item;
}
