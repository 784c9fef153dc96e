package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_b6709be93b$18
    implements Runnable {

    @Override
    public void run() {
        // This fallback shows only the item's own title and description. All looked-up fields are
        // blanked before dialog 2 opens.
        outter.removeDialog(3);
        outter.infoTask = null;
        outter.pendingItem = null;
        outter.trackInfoTitle = item.title;
        outter.trackInfoArtist = "";
        outter.trackInfoAlbum = "";
        outter.trackInfoYear = "";
        outter.trackInfoShoutcast = "";
        outter.trackInfoDescription = item.description;
        outter.trackInfoScrollY = 0;
        outter.showingTrackInfo = true;
        outter.showDialog(2);
    }

    final AudioItem item;
    final Audioplayer_1588498648_b6709be93b outter;

    Audioplayer_1588498648_b6709be93b$18(Audioplayer_1588498648_b6709be93b audioplayer_1588498648_b6709be93b, AudioItem audioitem) {
        outter = audioplayer_1588498648_b6709be93b;
        item = audioitem;
    }
}
