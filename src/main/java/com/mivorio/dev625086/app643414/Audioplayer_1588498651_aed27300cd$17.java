package com.mivorio.dev625086.app643414;

/**
 * Track info callback for one item. Title and description always come from the item; artist, album
 * and year come from the loaded info.
 */
final class Audioplayer_1588498651_aed27300cd$17 implements TrackInfoTask.Listener
{
    final Audioplayer_1588498651_aed27300cd this$0;
    final AudioItem item;

    Audioplayer_1588498651_aed27300cd$17(Audioplayer_1588498651_aed27300cd this$0, AudioItem paramAudioItem) {
        this.this$0 = this$0;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
        // Dialog 3 is removed before dialog 2 is prepared and shown.
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTask = null;
        this.this$0.pendingTrackInfoItem = null;
        this.this$0.trackInfoTitle = this.item.title;
        if (paramTrackInfo != null) {
            this.this$0.trackInfoArtist = paramTrackInfo.artist;
            this.this$0.trackInfoAlbum = paramTrackInfo.album;
            this.this$0.trackInfoYear = paramTrackInfo.year;
        }
        else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
