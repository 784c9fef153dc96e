package com.mivorio.dev625086.app643414;

/**
 * Fallback when no track info is available. It shows dialog 2 with only the title and url, and
 * blanks the other fields.
 */
final class Audioplayer_1588498636_86e7198911$18 implements Runnable {
    final Audioplayer_1588498636_86e7198911 activity;
    final AudioItem audioItem;

    Audioplayer_1588498636_86e7198911$18(final Audioplayer_1588498636_86e7198911 activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before the fields are reset and dialog 2 is shown.
        this.activity.removeDialog(3);
        Audioplayer_1588498636_86e7198911.access$5300(this.activity);
        Audioplayer_1588498636_86e7198911.access$5500(this.activity);
        this.activity.infoTitle = this.audioItem.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.audioItem.url;
        Audioplayer_1588498636_86e7198911.access$5100(this.activity);
        this.activity.trackInfoLoaded = true;
        this.activity.showDialog(2);
    }
}
