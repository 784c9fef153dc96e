/*
 * Completion listener for a track-info lookup on one AudioItem. It closes the progress dialog,
 * clears the pending task, fills the owner's trackInfo fields from the result and the item, then
 * opens the track info dialog.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_88dcfaa1e1$17
implements TrackInfoTask.Listener
{
	final Audioplayer_1588498648_88dcfaa1e1 owner;
	final AudioItem item;

	Audioplayer_1588498648_88dcfaa1e1$17(Audioplayer_1588498648_88dcfaa1e1 owner,
			AudioItem item) {
        this.owner = owner;
        this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo result) {
        // 3: progress dialog shown while fetching track info
        owner.removeDialog(3);
        owner.metadataTask = null;
        owner.trackInfoItem = null;
        owner.trackInfoTitle = item.title;
        // A null result still opens the dialog, with empty artist, album and year; the title and
        // description come from the item either way, and shoutcast is always empty.
        if (result != null) {
            owner.trackInfoArtist = result.artist;
            owner.trackInfoAlbum = result.album;
            owner.trackInfoYear = result.year;

        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // The dialog opens at the top.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;

        // 2: track info dialog
        owner.showDialog(2);
	}
}
