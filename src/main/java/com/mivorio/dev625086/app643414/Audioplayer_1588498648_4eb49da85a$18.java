/*
 * Opens the track-info dialog for one item with no fetched metadata. It closes the progress dialog
 * and clears the pending request, fills only title and description from the item and sets the
 * other text fields empty, matching the null-result path in $17.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_4eb49da85a$18 implements Runnable {
    final Audioplayer_1588498648_4eb49da85a activity;

    final AudioItem item;
    
    Audioplayer_1588498648_4eb49da85a$18(Audioplayer_1588498648_4eb49da85a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(Audioplayer_1588498648_4eb49da85a.DIALOG_GETTING_TRACK_INFO);
        activity.pendingTrackTask = null;
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(Audioplayer_1588498648_4eb49da85a.DIALOG_TRACK_INFO);
    }
}
