/*
 * Receives the result of a stream info lookup for one audio item and passes it to the activity:
 * metadata goes to showTrackInfo together with the item, and some error responses are kept on the
 * activity.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_3cf1d9063a$16
    implements StreamInfoTask.Listener
{

    final Audioplayer_1588498651_11d4917d36 outer;
    final AudioItem item;

    Audioplayer_1588498648_3cf1d9063a$16(Audioplayer_1588498651_11d4917d36 activity, AudioItem item)
    {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamMetadata streammetadata)
    {
        outer.showTrackInfo(item, streammetadata);
    }

    /**
     * Any other error code is dropped, and the activity is not told about it.
     */
    public final void onError(String html, int errorCode)
    {
        // Keep the response text for error codes -3 and -1
        if (errorCode == -3 || errorCode == -1)
        {
            outer.lastBadHtml = html;
        }
    }
}
