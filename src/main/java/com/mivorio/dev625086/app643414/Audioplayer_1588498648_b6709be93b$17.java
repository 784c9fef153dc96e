package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_b6709be93b$17 implements TrackInfoTask.Listener {
    final AudioItem item;
    final Audioplayer_1588498648_b6709be93b outter;

    Audioplayer_1588498648_b6709be93b$17(Audioplayer_1588498648_b6709be93b audioplayer_1588498648_b6709be93b, AudioItem audioitem) {
        outter = audioplayer_1588498648_b6709be93b;
        item = audioitem;
    }

    @Override
    public void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is closed and the lookup stopped before the fields are filled, so the info
        // dialog shows this result.
        outter.removeDialog(3);
        outter.infoTask = null;
        outter.pendingItem = null;
        outter.trackInfoTitle = item.title;
        if (trackinfo != null) {
            outter.trackInfoArtist = trackinfo.artist;
            outter.trackInfoAlbum = trackinfo.album;
            outter.trackInfoYear = trackinfo.year;
        } else {
            outter.trackInfoArtist = "";
            outter.trackInfoAlbum = "";
            outter.trackInfoYear = "";
        }
        outter.trackInfoShoutcast = "";
        outter.trackInfoDescription = item.description;
        outter.trackInfoScrollY = 0;
        outter.showingTrackInfo = true;
        outter.showDialog(2);
    }
}
