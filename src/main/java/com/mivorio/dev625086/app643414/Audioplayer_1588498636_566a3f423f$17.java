package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498636_566a3f423f$17 implements TrackInfoTask.Listener {
    final Audioplayer_1588498629_6bc2723607 this$0;
    final AudioItem val$item;
    
    Audioplayer_1588498636_566a3f423f$17(final Audioplayer_1588498629_6bc2723607 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed before the fields are filled and dialog 2 is shown last, after
        // showingTrackInfo is set.
        this$0.removeDialog(3);
        this$0.pendingTask = null;
        this$0.pendingItem = null;
        this$0.trackInfoTitle = this.val$item.title;
        if (trackInfo != null) {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoYear = trackInfo.year;
        }
        else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // Always cleared here, even when track info is present.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = this.val$item.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
