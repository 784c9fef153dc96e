/*
 * Handles the result of a track-info lookup for one item. It closes the progress dialog, clears
 * the pending task and item, fills the activity's track-info fields and then opens the track-info
 * dialog.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_b6709be93b$17 implements TrackInfoTask.Listener {
    final AudioItem item;
    final Audioplayer_1588498648_b6709be93b outer;

    Audioplayer_1588498648_b6709be93b$17(Audioplayer_1588498648_b6709be93b activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(Audioplayer_1588498648_b6709be93b.DIALOG_PROGRESS);
        outer.infoTask = null;
        outer.pendingItem = null;
        outer.trackInfoTitle = item.title;
        // A null result leaves artist, album and year empty, while the title and description still
        // come from the item.
        if (trackinfo != null) {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        // Reset so the dialog opens scrolled to the top.
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(Audioplayer_1588498648_b6709be93b.DIALOG_TRACK_INFO);
    }
}
