/*
 * Listener that opens the outer player's track info dialog for one item once stream metadata
 * arrives.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498636_566a3f423f$16 implements StreamInfoTask.Listener {
    final Audioplayer_1588498629_6bc2723607 outer;
    final AudioItem item;
    
    Audioplayer_1588498636_566a3f423f$16(final Audioplayer_1588498629_6bc2723607 outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void onStreamInfo(final StreamMetadata streamMetadata) {
        outer.showTrackInfoDialog(this.item, streamMetadata);
    }
    
    /**
     * Only result codes -3 and -1 record the source as the last failed one; other codes are
     * ignored.
     */
    public final void onResult(final String s, final int n) {
        if (n == -3 || n == -1) {
            outer.lastFailedSource = s;
        }
    }
}
