package com.mivorio.dev625086.app643414;

/**
 * Fallback that shows only the item's title and description. showTrackInfo is called right after
 * the reset, before the fields are filled.
 */
final class Audioplayer_1588498651_3f5ddd46a7$18 implements Runnable {
    final /* synthetic */ Audioplayer_1588498651_3f5ddd46a7 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1588498651_3f5ddd46a7$18(Audioplayer_1588498651_3f5ddd46a7 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1588498651_3f5ddd46a7.resetTrackInfo(this.this$0);
        Audioplayer_1588498651_3f5ddd46a7.showTrackInfo(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoNotes = "";
        this.this$0.infoDescription = this.val$item.description;
        Audioplayer_1588498651_3f5ddd46a7.refreshTrackViews(this.this$0);
        this.this$0.infoAvailable = true;
        this.this$0.showDialog(2);
    }
}
