package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_d6db423b68$18 implements Runnable {
    final Audioplayer_1588498648_d6db423b68 outer;
    final AudioItem item;


    Audioplayer_1588498648_d6db423b68$18(Audioplayer_1588498648_d6db423b68 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    /**
     * Fallback when no track info is available: only the title and url come from item, and the
     * other fields are blanked.
     */
    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1588498648_d6db423b68.access$5300(outer);
        Audioplayer_1588498648_d6db423b68.access$5500(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoUrl = item.url;
        Audioplayer_1588498648_d6db423b68.access$5100(outer);
        outer.showingItemInfo = true;
        outer.showDialog(2);
    }
}
