package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498636_566a3f423f$16 implements StreamInfoTask.Listener {
    final Audioplayer_1588498629_6bc2723607 this$0;
    final AudioItem val$item;
    
    Audioplayer_1588498636_566a3f423f$16(final Audioplayer_1588498629_6bc2723607 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onStreamInfo(final StreamMetadata streamMetadata) {
        // Forwards the metadata together with the item captured when this listener was created.
        this$0.showTrackInfoDialog(this.val$item, streamMetadata);
    }
    
    public final void onResult(final String s, final int n) {
        // Only codes -3 and -1 record the source. Any other code leaves lastFailedSource
        // unchanged.
        if (n == -3 || n == -1) {
            this$0.lastFailedSource = s;
        }
    }
}
