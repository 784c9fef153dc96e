package com.mivorio.dev625086.app643414;

/**
 * Listener bound to one audio item. It forwards stream metadata to the owning screen for that
 * item.
 */
final class Audioplayer_1588498651_3f5ddd46a7$16 implements StreamInfoTask.Listener {
    final /* synthetic */ Audioplayer_1588498648_b6709be93b outer;
    final /* synthetic */ AudioItem item;

    Audioplayer_1588498651_3f5ddd46a7$16(Audioplayer_1588498648_b6709be93b outer, AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    public final void onResult(String errorString, int offlineResultCode) {
        // Only codes -3 and -1 store the message. Any other code leaves lastUrl as it
        // was.
        if (offlineResultCode == -3 || offlineResultCode == -1)
            this.outer.lastUrl = errorString;
    }

    @Override
    public final void onStreamInfo(StreamMetadata metadata) {
        this.outer.showTrackInfo(item, metadata);
    }
}
