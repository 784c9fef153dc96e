package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498636_566a3f423f$18 implements Runnable {
    final Audioplayer_1588498636_566a3f423f this$0;
    final AudioItem val$item;
    
    Audioplayer_1588498636_566a3f423f$18(final Audioplayer_1588498636_566a3f423f this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        // Same result as $17 with no track info. Here access$5500 runs before the fields are set,
        // while in $17 it runs after.
        this$0.removeDialog(3);
        Audioplayer_1588498636_566a3f423f.access$5300(this$0);
        Audioplayer_1588498636_566a3f423f.access$5500(this$0);
        this$0.trackInfoTitle = this.val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = this.val$item.description;
        Audioplayer_1588498636_566a3f423f.access$5100(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
