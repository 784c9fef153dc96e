/*
 * Receives the result of a stream info lookup for one captured item and hands the metadata to the
 * activity to display. Errors with codes -3 and -1 store the message in the activity's lastBadHtml
 * field.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498636_86e7198911$16 implements StreamInfoTask.Listener {
    final Audioplayer_1588498651_11d4917d36 activity;
    final AudioItem audioItem;

    Audioplayer_1588498636_86e7198911$16(final Audioplayer_1588498651_11d4917d36 activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onStreamInfo(final StreamMetadata playlist) {
        this.activity.showTrackInfo(this.audioItem, playlist);
    }

    public final void onError(final String message, final int n) {
        // Codes -3 and -1 share one assignment; any other value of n is ignored.
        switch (n) {
            case -3:
            case -1: {
                this.activity.lastBadHtml = message;
            }
            default: {}
        }
    }
}
