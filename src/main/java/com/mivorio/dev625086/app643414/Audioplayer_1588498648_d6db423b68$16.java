/*
 * Passes the results of a stream-info lookup for one AudioItem back to an
 * Audioplayer_1588498651_11d4917d36 instance: metadata goes to showTrackInfo, and some errors
 * store their message on it.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_d6db423b68$16 implements StreamInfoTask.Listener {
    final Audioplayer_1588498651_11d4917d36 outer;
    final AudioItem item;


    Audioplayer_1588498648_d6db423b68$16(Audioplayer_1588498651_11d4917d36 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamMetadata streammetadata) {
        outer.showTrackInfo(item, streammetadata);
    }

    public final void onError(String s, int errorCode) {
        // Only codes -3 and -1 store the message in lastBadHtml. All other codes are ignored.
        switch (errorCode) {
            case -3:
            case -1:
                outer.lastBadHtml = s;
                return;
        }
    }
}
