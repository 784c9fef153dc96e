package com.mivorio.dev625086.app643414;

/**
 * Fallback that shows only the item's title and description.
 */
final class Audioplayer_1588498651_3f5ddd46a7$18 implements Runnable {
    final /* synthetic */ Audioplayer_1588498648_b6709be93b this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1588498651_3f5ddd46a7$18(Audioplayer_1588498648_b6709be93b this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.infoTask = null;
        this.this$0.pendingItem = null;
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
