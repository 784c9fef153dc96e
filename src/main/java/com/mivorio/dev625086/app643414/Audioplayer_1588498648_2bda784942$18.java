/*
 * Shows the track-info dialog using only the item's own title and description, as the fallback
 * when no fetched track info is used. Artist, album, year and shoutcast are cleared to empty
 * strings, and the scroll position is reset to the top. The progress dialog is removed first.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_2bda784942$18
    implements Runnable
{

    final Audioplayer_1588498648_b6709be93b activity;
    final AudioItem item;

    Audioplayer_1588498648_2bda784942$18(Audioplayer_1588498648_b6709be93b audioplayer_1588498648_2bda784942, AudioItem audioitem)
    {
        activity = audioplayer_1588498648_2bda784942;
        item = audioitem;
    }

    @Override
    public final void run()
    {
    	// The lookup is cleared first so its result cannot replace this.
    	activity.removeDialog(Audioplayer_1588498648_b6709be93b.DIALOG_PROGRESS);
        activity.infoTask = null;
        activity.pendingItem = null;
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        // The flag is set before showDialog, so the activity can tell that the info dialog is the
        // one being shown.
        activity.showingTrackInfo = true;
        activity.showDialog(Audioplayer_1588498648_b6709be93b.DIALOG_TRACK_INFO);
    }
}
