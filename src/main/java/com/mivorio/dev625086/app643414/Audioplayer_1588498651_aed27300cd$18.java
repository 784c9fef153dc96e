/*
 * Shows the track-info dialog for one AudioItem with only its title and description and no lookup.
 * It removes dialog 3, clears the pending task and item, blanks the other fields and shows dialog
 * 2, the same steps a null TrackInfoTask result takes.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498651_aed27300cd$18 implements Runnable {
    final Audioplayer_1588498651_aed27300cd outer;
    final AudioItem item;

    Audioplayer_1588498651_aed27300cd$18(Audioplayer_1588498651_aed27300cd outer, AudioItem paramAudioItem) {
        this.outer = outer;
        this.item = paramAudioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.trackInfoTask = null;
        this.outer.pendingTrackInfoItem = null;
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.trackInfoScrollY = 0;
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
