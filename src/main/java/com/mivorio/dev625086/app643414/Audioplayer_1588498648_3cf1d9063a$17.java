package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_3cf1d9063a$17
    implements TrackInfoTask.Listener
{

    final Audioplayer_1588498651_11d4917d36 this$0;
    final AudioItem val$item;

    Audioplayer_1588498648_3cf1d9063a$17(Audioplayer_1588498651_11d4917d36 activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
        this$0.removeDialog(3);
        this$0.infoTask = null;
        this$0.pendingInfoItem = null;
        this$0.trackInfoTitle = val$item.title;
        // With no track info, artist, album and year are set to empty so nothing from an earlier
        // track is shown.
        if (trackinfo != null)
        {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // The comment is always cleared; it is never taken from the track info.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.uri;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
