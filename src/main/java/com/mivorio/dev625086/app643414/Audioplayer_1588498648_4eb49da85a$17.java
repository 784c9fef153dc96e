/*
 * Handles a finished track-info request for one item. It closes the progress dialog, clears the
 * activity's pending task and item, fills the track-info fields, resets the scroll and opens the
 * track-info dialog.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_4eb49da85a$17 implements TrackInfoTask.Listener {
    final Audioplayer_1588498648_4eb49da85a activity;

    final AudioItem item;
    
    Audioplayer_1588498648_4eb49da85a$17(Audioplayer_1588498648_4eb49da85a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(Audioplayer_1588498648_4eb49da85a.DIALOG_GETTING_TRACK_INFO);
        activity.pendingTrackTask = null;
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year set to empty strings
        // and the title and description taken from the item.
        if (info != null) {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(Audioplayer_1588498648_4eb49da85a.DIALOG_TRACK_INFO);
    }
}
