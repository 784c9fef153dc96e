package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_0df71e472b$17 implements TrackInfoTask.Listener {
    final Audioplayer_1588498651_11d4917d36 outer;
    final AudioItem item;

    Audioplayer_1588498648_0df71e472b$17(Audioplayer_1588498651_11d4917d36 audioplayer, AudioItem audioitem) {
        super();
        outer = audioplayer;
        item = audioitem;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. A null track leaves artist, album and year
     * blank. The comment is always blank, and title and description always come from the item.
     */
    @Override
    public final void onTrackInfo(TrackInfo track) {
        outer.removeDialog(Audioplayer_1588498651_11d4917d36.DIALOG_GETTING_TRACK_INFO);
        outer.infoTask = null;
        outer.pendingInfoItem = null;
        outer.trackInfoTitle = item.title;
        if (track != null) {
            outer.trackInfoArtist = track.artist;
            outer.trackInfoAlbum = track.album;
            outer.trackInfoYear = track.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(Audioplayer_1588498651_11d4917d36.DIALOG_TRACK_INFO);
    }
}
