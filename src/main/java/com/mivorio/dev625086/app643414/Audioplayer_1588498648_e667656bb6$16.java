/*
 * Ties a stream info task to one activity and audio item: metadata is passed to the activity's
 * showTrackInfo for that item, and some status messages are kept in its lastBad7Html field.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_e667656bb6$16 implements StreamInfoTask.Listener
{
    Audioplayer_1588498648_e667656bb6$16(Audioplayer_1588498636_82270bea9c activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamMetadata streammetadata)
    {
        outer.showTrackInfo(item, streammetadata);
    }

    public final void onStatus(String s, int i)
    {
        // remember the message only for status codes -3 and -1
        if(i == -3 || i == -1)
            outer.lastBad7Html = s;
    }

    final Audioplayer_1588498636_82270bea9c outer;
    final AudioItem item;
}
