package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_b6709be93b$17 implements InfoCallback {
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
        outter.stopTrackInfoLookup();
        outter.infoTitle = item.title;
        if (trackinfo != null) {
            outter.infoArtist = trackinfo.artist;
            outter.infoAlbum = trackinfo.album;
            outter.infoGenre = trackinfo.genre;
        } else {
            outter.infoArtist = "";
            outter.infoAlbum = "";
            outter.infoGenre = "";
        }
        outter.infoComment = "";
        outter.infoDescription = item.description;
        outter.updateTrackInfo();
        outter.trackInfoShown = true;
        outter.resetTrackInfoDialog();
        outter.showDialog(2);
    }
}
