package com.mivorio.dev625086.app643414;

/**
 * Download listener that keeps the activity and the item it was created for.
 */
final class Audioplayer_1588498648_3cf1d9063a$16
    implements Callbacks.DownloadListener2
{

    final Audioplayer_1588498648_3cf1d9063a this$0;
    final AudioItem val$item;

    Audioplayer_1588498648_3cf1d9063a$16(Audioplayer_1588498648_3cf1d9063a activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata streammetadata)
    {
        // Forwards the metadata together with the captured item.
        Audioplayer_1588498648_3cf1d9063a.access$3300(this$0, val$item, streammetadata);
    }

    @Override
    public final void onError(String html, int errorCode)
    {
        // Keep the response text for error codes -3 and -1
        if (errorCode == -3 || errorCode == -1)
        {
            // Other error codes are ignored here and leave lastBadHtml as it was.
            this$0.lastBadHtml = html;
        }
    }
}
