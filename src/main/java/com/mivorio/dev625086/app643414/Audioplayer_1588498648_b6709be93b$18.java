/*
 * Shows the track-info dialog for one item using only its title and description. First it closes
 * the progress dialog and clears the pending lookup state, setting the same fields as a null
 * result does in the track-info listener.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_b6709be93b$18
    implements Runnable {

    @Override
    public void run() {
        outer.removeDialog(Audioplayer_1588498648_b6709be93b.DIALOG_PROGRESS);
        outer.infoTask = null;
        outer.pendingItem = null;
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(Audioplayer_1588498648_b6709be93b.DIALOG_TRACK_INFO);
    }

    final AudioItem item;
    final Audioplayer_1588498648_b6709be93b outer;

    Audioplayer_1588498648_b6709be93b$18(Audioplayer_1588498648_b6709be93b activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }
}
