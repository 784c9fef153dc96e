/*
 * Runnable that closes the progress dialog and opens the track info dialog for one item, using
 * only its title and description.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498636_566a3f423f$18 implements Runnable {
    final Audioplayer_1588498629_6bc2723607 outer;
    final AudioItem item;
    
    Audioplayer_1588498636_566a3f423f$18(final Audioplayer_1588498629_6bc2723607 outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Same result as $17 with no track info.
        outer.removeDialog(Audioplayer_1588498629_6bc2723607.DIALOG_GETTING_TRACK_INFO);
        // The pending task and item are cleared before the dialog opens, as on the listener path.
        outer.pendingTask = null;
        outer.pendingItem = null;
        outer.trackInfoTitle = this.item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = this.item.description;
        // The scroll position goes back to the top, so the dialog opens at its start.
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(Audioplayer_1588498629_6bc2723607.DIALOG_TRACK_INFO);
    }
}
