/*
 * Shows track info for one item on the player using only what the item itself holds. It removes
 * the getting-info dialog, clears the pending task and item, and takes the title and description
 * from the item, leaving the other fields blank.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_0df71e472b$18 implements Runnable {
    final Audioplayer_1588498651_11d4917d36 outer;
    final AudioItem item;

    Audioplayer_1588498648_0df71e472b$18(Audioplayer_1588498651_11d4917d36 audioplayer, AudioItem audioitem) {
        super();
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(Audioplayer_1588498651_11d4917d36.DIALOG_GETTING_TRACK_INFO);
        outer.infoTask = null;
        outer.pendingInfoItem = null;
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        // Reset to the top so the dialog does not open at the scroll position used for an earlier
        // item.
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(Audioplayer_1588498651_11d4917d36.DIALOG_TRACK_INFO);
    }
}
