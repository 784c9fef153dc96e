package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_0df71e472b$18 implements Runnable {
    final Audioplayer_1588498651_11d4917d36 this$0;
    final AudioItem item;

    Audioplayer_1588498648_0df71e472b$18(Audioplayer_1588498651_11d4917d36 audioplayer, AudioItem audioitem) {
        super();
        this$0 = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        this$0.infoTask = null;
        this$0.pendingInfoItem = null;
        this$0.trackInfoTitle = item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
