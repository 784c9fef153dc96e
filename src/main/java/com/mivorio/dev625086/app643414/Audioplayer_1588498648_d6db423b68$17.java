package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_d6db423b68$17 implements InfoCallback {
    final Audioplayer_1588498648_d6db423b68 outer;
    final AudioItem item;


    Audioplayer_1588498648_d6db423b68$17(Audioplayer_1588498648_d6db423b68 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    /**
     * Replaces dialog 3 with dialog 2 showing the track's details. Artist, album and genre are
     * left blank when trackinfo is null.
     */
    @Override
    public final void onInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        Audioplayer_1588498648_d6db423b68.access$5300(outer);
        outer.infoTitle = item.title;
        if (trackinfo != null) {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        // The comment field is always cleared, because TrackInfo supplies no comment here.
        outer.infoComment = "";
        outer.infoUrl = item.url;
        Audioplayer_1588498648_d6db423b68.access$5100(outer);
        outer.showingItemInfo = true;
        Audioplayer_1588498648_d6db423b68.access$5500(outer);
        outer.showDialog(2);
    }
}
