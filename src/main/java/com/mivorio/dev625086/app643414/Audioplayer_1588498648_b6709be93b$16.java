/*
 * Listener for stream info about one audio item: it passes the metadata and that item to the
 * activity's showTrackInfo, and for some error codes it stores the message in the activity's
 * lastUrl.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_b6709be93b$16 implements StreamInfoTask.Listener {
    final AudioItem item;
    final Audioplayer_1588498648_b6709be93b outer;

    Audioplayer_1588498648_b6709be93b$16(Audioplayer_1588498648_b6709be93b activity, AudioItem audioitem) {
        this.outer = activity;
        this.item = audioitem;
    }

    @Override
    public void onStreamInfo(StreamMetadata streammetadata) {
        outer.showTrackInfo(item, streammetadata);
    }

    public void onError(String s, int i) {
        // Only codes -3 and -1 keep their message in lastUrl. Other errors are dropped.
        if (i == -3 || i == -1) {
            outer.lastUrl = s;
        }
    }
}
