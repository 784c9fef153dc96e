package com.mivorio.dev625086.app643414;

/**
 * Fills the activity's info fields from a track info lookup, then swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1588498636_86e7198911$17 implements InfoCallback {
    final Audioplayer_1588498636_86e7198911 activity;
    final AudioItem audioItem;

    Audioplayer_1588498636_86e7198911$17(final Audioplayer_1588498636_86e7198911 activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1588498636_86e7198911.access$5300(this.activity);
        this.activity.infoTitle = this.audioItem.title;
        // Without track info, artist, album and genre are blanked so values from an earlier track
        // do not remain.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        // The comment is always cleared. The url always comes from the audio item.
        this.activity.infoComment = "";
        this.activity.infoUrl = this.audioItem.url;
        Audioplayer_1588498636_86e7198911.access$5100(this.activity);
        this.activity.trackInfoLoaded = true;
        Audioplayer_1588498636_86e7198911.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
