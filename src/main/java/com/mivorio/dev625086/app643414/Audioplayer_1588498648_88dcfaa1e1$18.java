package com.mivorio.dev625086.app643414;

/**
 * Opens the track info dialog for an AudioItem using only its title and description, with every
 * other field empty. It leaves the owner in the same state as $17 does on a null result.
 */
final class Audioplayer_1588498648_88dcfaa1e1$18 implements Runnable {

	final Audioplayer_1588498648_88dcfaa1e1 owner;
	final AudioItem item;
	
	Audioplayer_1588498648_88dcfaa1e1$18(Audioplayer_1588498648_88dcfaa1e1 owner,
			AudioItem item) {
        this.owner = owner;
        this.item = item;
	}

	@Override
	public final void run() {
        // 3: progress dialog shown while fetching track info
        owner.removeDialog(3);
        // Clearing these marks the lookup as finished before the dialog is shown.
        owner.metadataTask = null;
        owner.trackInfoItem = null;
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;

        // 2: track info dialog
        owner.showDialog(2);
	}
}
