package com.mivorio.dev625086.app643414;

/**
 * Listener tied to one AudioItem; received metadata is always shown for the item captured at
 * creation.
 */
final class Audioplayer_1588498651_aed27300cd$16 implements StreamInfoTask.Listener
{
    final Audioplayer_1588498651_aed27300cd this$0;
    final AudioItem item;

    Audioplayer_1588498651_aed27300cd$16(Audioplayer_1588498651_aed27300cd this$0, AudioItem paramAudioItem) {
        this.this$0 = this$0;
        this.item = paramAudioItem;
    }

    public final void onDownloadFailed(String paramString, int paramInt) {
        // Keep the response text for these failure codes
        if ((paramInt == -3) || (paramInt == -1)) {
            this.this$0.lastBadHtml = paramString;
        }
    }

    @Override
    public final void onStreamInfo(StreamMetadata paramStreamMetadata) {
        this.this$0.showTrackInfo(this.item, paramStreamMetadata);
    }
}
