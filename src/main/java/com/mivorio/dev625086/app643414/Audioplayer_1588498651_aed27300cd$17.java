/*
 * Handles the TrackInfoTask result for one AudioItem. It removes dialog 3, clears the outer
 * object's pending task and item, fills its track-info fields, then shows dialog 2.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498651_aed27300cd$17 implements TrackInfoTask.Listener
{
    final Audioplayer_1588498651_aed27300cd outer;
    final AudioItem item;

    Audioplayer_1588498651_aed27300cd$17(Audioplayer_1588498651_aed27300cd outer, AudioItem paramAudioItem) {
        this.outer = outer;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
        this.outer.removeDialog(3);
        this.outer.trackInfoTask = null;
        this.outer.pendingTrackInfoItem = null;
        this.outer.trackInfoTitle = this.item.title;
        // A null result still opens the dialog, with artist, album and year blank. Title and
        // description always come from the item.
        if (paramTrackInfo != null) {
            this.outer.trackInfoArtist = paramTrackInfo.artist;
            this.outer.trackInfoAlbum = paramTrackInfo.album;
            this.outer.trackInfoYear = paramTrackInfo.year;
        }
        else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        // The scroll resets to the top so the new info does not open at an earlier offset.
        this.outer.trackInfoScrollY = 0;
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
