/*
 * Listener for a stream-info request about one item. Metadata goes to the activity's
 * showTrackInfo, error codes -3 and -1 store the returned HTML in lastBadHtml, and other codes are
 * ignored.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_4eb49da85a$16 implements StreamInfoTask.Listener {
    final Audioplayer_1588498648_4eb49da85a activity;

    final AudioItem item;
    
    Audioplayer_1588498648_4eb49da85a$16(Audioplayer_1588498648_4eb49da85a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onStreamInfo(StreamMetadata metadata) {
        activity.showTrackInfo(item, metadata);
    }
    
    public final void onError(String html, int code) {
        if (code == -3) {
            activity.lastBadHtml = html;
        } else if (code == -1) {
            activity.lastBadHtml = html;
        }
    }
}
