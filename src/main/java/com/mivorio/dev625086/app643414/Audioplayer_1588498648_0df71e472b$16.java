/*
 * Passes the outcome of a stream info lookup for one audio item to the player object. Metadata
 * goes to showTrackInfo, error messages with flag -1 or -3 are kept in lastBadHtml, and every
 * other flag is ignored.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_0df71e472b$16 implements StreamInfoTask.Listener {
    final Audioplayer_1588498651_11d4917d36 outer;
    final AudioItem item;

    Audioplayer_1588498648_0df71e472b$16(Audioplayer_1588498651_11d4917d36 audioplayer, AudioItem audioitem) {
        super();
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamMetadata metadata) {
        outer.showTrackInfo(item, metadata);
    }

    public final void onError(String msg, int errorFlag) {
        switch (errorFlag) {
            default:
                break;
            case -1:
            case -3:
                outer.lastBadHtml = msg;
                break;
        }
    }
}
