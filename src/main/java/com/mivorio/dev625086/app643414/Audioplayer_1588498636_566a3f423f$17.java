/*
 * Listener for a track info lookup. It closes the progress dialog, clears the outer player's
 * pending task and item, fills the track info fields and opens the track info dialog.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498636_566a3f423f$17 implements TrackInfoTask.Listener {
    final Audioplayer_1588498629_6bc2723607 outer;
    final AudioItem item;
    
    Audioplayer_1588498636_566a3f423f$17(final Audioplayer_1588498629_6bc2723607 outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        outer.removeDialog(Audioplayer_1588498629_6bc2723607.DIALOG_GETTING_TRACK_INFO);
        outer.pendingTask = null;
        outer.pendingItem = null;
        outer.trackInfoTitle = this.item.title;
        // A null result leaves artist, album and year as empty strings, so the dialog shows only
        // the item's title and description.
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        }
        else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = this.item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(Audioplayer_1588498629_6bc2723607.DIALOG_TRACK_INFO);
    }
}
