/*
 * Handles a finished track-info lookup for one AudioItem by updating the track-info fields of an
 * Audioplayer_1588498651_11d4917d36 instance and swapping its waiting dialog for the details
 * dialog.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_d6db423b68$17 implements TrackInfoTask.Listener {
    final Audioplayer_1588498651_11d4917d36 outer;
    final AudioItem item;


    Audioplayer_1588498648_d6db423b68$17(Audioplayer_1588498651_11d4917d36 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    /**
     * Replaces dialog 3 with dialog 2 showing the track's details. Artist, album and year are
     * left blank when trackinfo is null.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(Audioplayer_1588498651_11d4917d36.DIALOG_GETTING_TRACK_INFO);
        // Clears the task and pending item so they no longer refer to this finished lookup.
        outer.infoTask = null;
        outer.pendingInfoItem = null;
        outer.trackInfoTitle = item.title;
        if (trackinfo != null) {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        // No shoutcast text applies to a track, and the item's URI fills the description slot.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.uri;
        // The details start at the top rather than at a scroll position left from an earlier item.
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(Audioplayer_1588498651_11d4917d36.DIALOG_TRACK_INFO);
    }
}
