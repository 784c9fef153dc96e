package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_e667656bb6$17
    implements TrackInfoCallback
{

    Audioplayer_1588498648_e667656bb6$17(Audioplayer_1588498648_e667656bb6 audioplayer_1588498648_e667656bb6, AudioItem audioitem)
    {
        outer = audioplayer_1588498648_e667656bb6;
        item = audioitem;
    }

    /**
     * A null trackinfo leaves artist, album and genre empty. The title and url always come from
     * the item, and the comment is always cleared. Dialog 3 is removed before dialog 2 is shown.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Audioplayer_1588498648_e667656bb6.access$5300(outer);
        outer.trackInfoTitle = item.title;
        if(trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoGenre = trackinfo.genre;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoGenre = "";
        }
        outer.trackInfoComment = "";
        outer.trackInfoUrl = item.url;
        Audioplayer_1588498648_e667656bb6.access$5100(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1588498648_e667656bb6.access$5500(outer);
        outer.showDialog(2);
    }

    final Audioplayer_1588498648_e667656bb6 outer;
    final AudioItem item;
}
