package com.mivorio.dev625086.app643414;

/**
 * Fallback that shows the info dialog with only the title and location of the item.
 */
final class Audioplayer_1588498648_3cf1d9063a$18
    implements Runnable
{

    final Audioplayer_1588498648_3cf1d9063a this$0;
    final AudioItem val$item;

    Audioplayer_1588498648_3cf1d9063a$18(Audioplayer_1588498648_3cf1d9063a activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1588498648_3cf1d9063a.access$5300(this$0);
        // Unlike the track-info callback, access$5500 runs here before the info fields are set.
        Audioplayer_1588498648_3cf1d9063a.access$5500(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoLocation = val$item.location;
        Audioplayer_1588498648_3cf1d9063a.access$5100(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
