package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_0df71e472b$18 implements Runnable {
    final Audioplayer_1588498648_0df71e472b this$0;
    final AudioItem item;

    Audioplayer_1588498648_0df71e472b$18(Audioplayer_1588498648_0df71e472b audioplayer, AudioItem audioitem) {
        super();
        this$0 = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1588498648_0df71e472b.access$5300(this$0);
        Audioplayer_1588498648_0df71e472b.access$5500(this$0);
        this$0.infoTitle = item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoDescription = item.description;
        Audioplayer_1588498648_0df71e472b.access$5100(this$0);
        this$0.trackInfoLoaded = true;
        this$0.showDialog(2);
    }
}
