/*
 * Listener tied to one AudioItem that ends a track info lookup: it closes the progress dialog,
 * fills the outer activity's track info fields and opens the track info dialog.
 */
package com.mivorio.dev625086.app643414;

/**
 * Fills the info fields from trackInfo, or blanks artist, album and year when it is null. Title
 * and description always come from the item.
 */
final class Audioplayer_1588498651_3f5ddd46a7$17 implements TrackInfoTask.Listener {
    final /* synthetic */ Audioplayer_1588498648_b6709be93b outer;
    final /* synthetic */ AudioItem item;

    Audioplayer_1588498651_3f5ddd46a7$17(Audioplayer_1588498648_b6709be93b outer, AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(Audioplayer_1588498648_b6709be93b.DIALOG_PROGRESS);
        // Clearing infoTask and pendingItem marks that no lookup is outstanding.
        this.outer.infoTask = null;
        this.outer.pendingItem = null;
        this.outer.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        // The shoutcast field is always blank on this path, and the scroll is reset so the dialog
        // opens at the top.
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.trackInfoScrollY = 0;
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(Audioplayer_1588498648_b6709be93b.DIALOG_TRACK_INFO);
    }
}
