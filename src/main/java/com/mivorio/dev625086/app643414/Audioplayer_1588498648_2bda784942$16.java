/*
 * Listens to a stream-info lookup for one audio item on behalf of the player activity: metadata is
 * passed to showTrackInfo with that item, and certain status codes record the reported string as
 * the activity's lastUrl.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_2bda784942$16
    implements StreamInfoTask.Listener
{

    final Audioplayer_1588498648_b6709be93b activity;
    final AudioItem item;

    Audioplayer_1588498648_2bda784942$16(Audioplayer_1588498648_b6709be93b audioplayer_1588498648_2bda784942, AudioItem audioitem)
    {
        activity = audioplayer_1588498648_2bda784942;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamMetadata streammetadata)
    {
        activity.showTrackInfo(item, streammetadata);
    }

    public final void onStatus(String s, int i)
    {
        // Only these two codes store the string; every other status is ignored.
        if (i == -3 || i == -1)
            activity.lastUrl = s;
    }
}
