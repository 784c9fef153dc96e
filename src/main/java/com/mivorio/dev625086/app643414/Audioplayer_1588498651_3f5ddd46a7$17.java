package com.mivorio.dev625086.app643414;

/**
 * Fills the info fields from trackInfo, or blanks artist, album and genre when it is null. Title
 * and description always come from the item.
 */
final class Audioplayer_1588498651_3f5ddd46a7$17 implements InfoCallback {
    final /* synthetic */ Audioplayer_1588498651_3f5ddd46a7 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1588498651_3f5ddd46a7$17(Audioplayer_1588498651_3f5ddd46a7 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1588498651_3f5ddd46a7.resetTrackInfo(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoNotes = "";
        this.this$0.infoDescription = this.val$item.description;
        // Here showTrackInfo runs only after every field is filled, unlike the fallback runnable.
        Audioplayer_1588498651_3f5ddd46a7.refreshTrackViews(this.this$0);
        this.this$0.infoAvailable = true;
        Audioplayer_1588498651_3f5ddd46a7.showTrackInfo(this.this$0);
        this.this$0.showDialog(2);
    }
}
