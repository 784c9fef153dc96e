package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_0df71e472b$17 implements InfoCallback {
    final Audioplayer_1588498648_0df71e472b this$0;
    final AudioItem item;

    Audioplayer_1588498648_0df71e472b$17(Audioplayer_1588498648_0df71e472b audioplayer, AudioItem audioitem) {
        super();
        this$0 = audioplayer;
        item = audioitem;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. A null track leaves artist, album and genre
     * blank. The comment is always blank, and title and description always come from the item.
     */
    @Override
    public final void onTrackInfo(TrackInfo track) {
        this$0.removeDialog(3);
        Audioplayer_1588498648_0df71e472b.access$5300(this$0);
        this$0.infoTitle = item.title;
        if (track != null) {
            this$0.infoArtist = track.artist;
            this$0.infoAlbum = track.album;
            this$0.infoGenre = track.genre;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = item.description;
        Audioplayer_1588498648_0df71e472b.access$5100(this$0);
        this$0.trackInfoLoaded = true;
        Audioplayer_1588498648_0df71e472b.access$5500(this$0);
        this$0.showDialog(2);
    }
}
