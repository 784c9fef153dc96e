package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_0df71e472b$17 implements TrackInfoTask.Listener {
    final Audioplayer_1588498651_11d4917d36 this$0;
    final AudioItem item;

    Audioplayer_1588498648_0df71e472b$17(Audioplayer_1588498651_11d4917d36 audioplayer, AudioItem audioitem) {
        super();
        this$0 = audioplayer;
        item = audioitem;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. A null track leaves artist, album and year
     * blank. The comment is always blank, and title and description always come from the item.
     */
    @Override
    public final void onTrackInfo(TrackInfo track) {
        this$0.removeDialog(3);
        this$0.infoTask = null;
        this$0.pendingInfoItem = null;
        this$0.trackInfoTitle = item.title;
        if (track != null) {
            this$0.trackInfoArtist = track.artist;
            this$0.trackInfoAlbum = track.album;
            this$0.trackInfoYear = track.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
