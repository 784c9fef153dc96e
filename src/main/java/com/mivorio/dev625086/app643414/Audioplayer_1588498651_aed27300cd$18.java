package com.mivorio.dev625086.app643414;

/**
 * Shows the track info dialog with only the item's title and description; every other field is
 * blank.
 */
final class Audioplayer_1588498651_aed27300cd$18 implements Runnable {
    final Audioplayer_1588498651_aed27300cd this$0;
    final AudioItem item;

    Audioplayer_1588498651_aed27300cd$18(Audioplayer_1588498651_aed27300cd this$0, AudioItem paramAudioItem) {
        this.this$0 = this$0;
        this.item = paramAudioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTask = null;
        this.this$0.pendingTrackInfoItem = null;
        this.this$0.trackInfoTitle = this.item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
