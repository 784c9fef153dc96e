/*
 * Takes the result of a track info lookup for one audio item and shows it in the activity's track
 * info dialog. It closes the waiting dialog, clears the pending lookup, fills the activity's
 * trackInfo fields from the item and the result, and then shows the dialog.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_3cf1d9063a$17
    implements TrackInfoTask.Listener
{

    final Audioplayer_1588498651_11d4917d36 outer;
    final AudioItem item;

    Audioplayer_1588498648_3cf1d9063a$17(Audioplayer_1588498651_11d4917d36 activity, AudioItem item)
    {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(Audioplayer_1588498651_11d4917d36.DIALOG_GETTING_TRACK_INFO);
        // Clearing both fields marks that no lookup is pending any more.
        outer.infoTask = null;
        outer.pendingInfoItem = null;
        outer.trackInfoTitle = item.title;
        // With no track info, artist, album and year are set to empty so nothing from an earlier
        // track is shown.
        if (trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        // The shoutcast field is always cleared here and is never taken from the result.
        outer.trackInfoShoutcast = "";
        // The description shows the item's URI, not text from the result.
        outer.trackInfoDescription = item.uri;
        // The scroll position is reset to 0 so each new dialog starts at the top.
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(Audioplayer_1588498651_11d4917d36.DIALOG_TRACK_INFO);
    }
}
