package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_3cf1d9063a$17
    implements TrackInfoCallback
{

    final Audioplayer_1588498648_3cf1d9063a this$0;
    final AudioItem val$item;

    Audioplayer_1588498648_3cf1d9063a$17(Audioplayer_1588498648_3cf1d9063a activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
        this$0.removeDialog(3);
        Audioplayer_1588498648_3cf1d9063a.access$5300(this$0);
        this$0.infoTitle = val$item.title;
        // With no track info, artist, album and genre are set to empty so nothing from an earlier
        // track is shown.
        if (trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        // The comment is always cleared; it is never taken from the track info.
        this$0.infoComment = "";
        this$0.infoLocation = val$item.location;
        Audioplayer_1588498648_3cf1d9063a.access$5100(this$0);
        this$0.showingTrackInfo = true;
        Audioplayer_1588498648_3cf1d9063a.access$5500(this$0);
        this$0.showDialog(2);
    }
}
