/*
 * Shows the track info dialog for one item without looking anything up: it closes the progress
 * dialog, clears the pending lookup, and fills only the title and uri.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498636_86e7198911$18 implements Runnable {
    final Audioplayer_1588498651_11d4917d36 activity;
    final AudioItem audioItem;

    Audioplayer_1588498636_86e7198911$18(final Audioplayer_1588498651_11d4917d36 activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Audioplayer_1588498651_11d4917d36.DIALOG_GETTING_TRACK_INFO);
        this.activity.infoTask = null;
        this.activity.pendingInfoItem = null;
        this.activity.trackInfoTitle = this.audioItem.title;
        // Artist, album and year are blanked exactly as in the no-result path of the track info
        // listener, so older values are not shown.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.uri;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audioplayer_1588498651_11d4917d36.DIALOG_TRACK_INFO);
    }
}
