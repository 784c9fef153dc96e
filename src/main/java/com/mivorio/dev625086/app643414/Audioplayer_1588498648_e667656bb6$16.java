package com.mivorio.dev625086.app643414;

/**
 * Bound to one outer instance and one item, and that item is passed along with each metadata
 * update.
 */
final class Audioplayer_1588498648_e667656bb6$16 implements Callbacks.DownloadListener2
{
    Audioplayer_1588498648_e667656bb6$16(Audioplayer_1588498648_e667656bb6 audioplayer_1588498648_e667656bb6, AudioItem audioitem)
    {
        outer = audioplayer_1588498648_e667656bb6;
        item = audioitem;
    }

    @Override
    public final void onMetadata(StreamMetadata streammetadata)
    {
        Audioplayer_1588498648_e667656bb6.access$3300(outer, item, streammetadata);
    }

    /**
     * Other codes leave the stored message untouched, so a message from -3 or -1 persists past
     * later statuses.
     */
    @Override
    public final void onStatus(String s, int i)
    {
        // remember the message only for status codes -3 and -1
        if(i == -3 || i == -1)
            outer.streamErrorMessage = s;
    }

    final Audioplayer_1588498648_e667656bb6 outer;
    final AudioItem item;
}
