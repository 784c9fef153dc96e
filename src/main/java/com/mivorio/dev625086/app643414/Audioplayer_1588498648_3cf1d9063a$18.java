package com.mivorio.dev625086.app643414;

/**
 * Fallback that shows the info dialog with only the title and location of the item.
 */
final class Audioplayer_1588498648_3cf1d9063a$18
    implements Runnable
{

    final Audioplayer_1588498651_11d4917d36 this$0;
    final AudioItem val$item;

    Audioplayer_1588498648_3cf1d9063a$18(Audioplayer_1588498651_11d4917d36 activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.infoTask = null;
        this$0.pendingInfoItem = null;
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.uri;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
