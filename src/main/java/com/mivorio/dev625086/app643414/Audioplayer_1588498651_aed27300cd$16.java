/*
 * Listens to a StreamInfoTask for one AudioItem. It passes the stream metadata with that item to
 * the outer object's showTrackInfo, and on failure codes -3 and -1 stores the text in lastBadHtml.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498651_aed27300cd$16 implements StreamInfoTask.Listener
{
    final Audioplayer_1588498651_aed27300cd outer;
    final AudioItem item;

    Audioplayer_1588498651_aed27300cd$16(Audioplayer_1588498651_aed27300cd outer, AudioItem paramAudioItem) {
        this.outer = outer;
        this.item = paramAudioItem;
    }

    public final void onDownloadFailed(String paramString, int paramInt) {
        // Keep the response text for these failure codes
        if ((paramInt == -3) || (paramInt == -1)) {
            this.outer.lastBadHtml = paramString;
        }
    }

    @Override
    public final void onStreamInfo(StreamMetadata paramStreamMetadata) {
        this.outer.showTrackInfo(this.item, paramStreamMetadata);
    }
}
