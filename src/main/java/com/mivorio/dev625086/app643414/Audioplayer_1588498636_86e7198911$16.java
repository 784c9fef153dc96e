package com.mivorio.dev625086.app643414;

/**
 * Receives the stream metadata fetch result for one audio item.
 */
final class Audioplayer_1588498636_86e7198911$16 implements StreamMetadataFetcher.ResultListener {
    final Audioplayer_1588498636_86e7198911 activity;
    final AudioItem audioItem;

    Audioplayer_1588498636_86e7198911$16(final Audioplayer_1588498636_86e7198911 activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(final StreamMetadata playlist) {
        // Forwards the result together with the item it was requested for.
        Audioplayer_1588498636_86e7198911.access$3300(this.activity, this.audioItem, playlist);
    }

    @Override
    public final void onError(final String message, final int n) {
        // Only codes -3 and -1 store the message. Every other code is ignored.
        switch (n) {
            case -3:
            case -1: {
                this.activity.streamErrorMessage = message;
            }
            default: {}
        }
    }
}
