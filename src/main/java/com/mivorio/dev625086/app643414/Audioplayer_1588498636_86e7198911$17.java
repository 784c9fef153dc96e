/*
 * Completes a track info lookup for one captured item: it closes the progress dialog, clears the
 * activity's record of the pending lookup, fills the track-info fields from the result or with
 * blanks, and opens the track info dialog scrolled to the top.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498636_86e7198911$17 implements TrackInfoTask.Listener {
    final Audioplayer_1588498651_11d4917d36 activity;
    final AudioItem audioItem;

    Audioplayer_1588498636_86e7198911$17(final Audioplayer_1588498651_11d4917d36 activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // The progress dialog is removed before anything else, and the task and pending item are
        // cleared so the activity no longer treats this lookup as in progress.
        this.activity.removeDialog(Audioplayer_1588498651_11d4917d36.DIALOG_GETTING_TRACK_INFO);
        this.activity.infoTask = null;
        this.activity.pendingInfoItem = null;
        this.activity.trackInfoTitle = this.audioItem.title;
        // Without track info, artist, album and year are blanked so values from an earlier track
        // do not remain.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // Shoutcast text is cleared in both cases, and the description always shows the item's
        // uri.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.uri;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audioplayer_1588498651_11d4917d36.DIALOG_TRACK_INFO);
    }
}
