package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_3cf1d9063a$18
    implements Runnable
{

    final Audioplayer_1588498651_11d4917d36 outer;
    final AudioItem item;

    /**
     * Runs the same steps as the track info listener when there is no result: it closes the
     * waiting dialog and shows the track info dialog.
     */
    Audioplayer_1588498648_3cf1d9063a$18(Audioplayer_1588498651_11d4917d36 activity, AudioItem item)
    {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(Audioplayer_1588498651_11d4917d36.DIALOG_GETTING_TRACK_INFO);
        outer.infoTask = null;
        outer.pendingInfoItem = null;
        // Only the title and URI come from the item; artist, album, year and shoutcast are all set
        // to empty strings.
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.uri;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(Audioplayer_1588498651_11d4917d36.DIALOG_TRACK_INFO);
    }
}
