package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_814f08c632$17 implements TrackInfoTask.Listener {
   final Audioplayer_1588498636_82270bea9c activity;
   final AudioItem audioItem;

   Audioplayer_1588498648_814f08c632$17(Audioplayer_1588498636_82270bea9c activity, AudioItem audioItem) {
      this.activity = activity;
      this.audioItem = audioItem;
   }

   /**
    * With null trackInfo, artist, album and year become empty strings. Title and location always
    * come from audioItem, and comment is always empty.
    */
   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.activity.removeDialog(Audioplayer_1588498636_82270bea9c.ID_GETTING_TRACK_INFO);
      this.activity.trackInfoTask = null;
      this.activity.pendingItem = null;
      this.activity.trackInfoTitle = this.audioItem.title;
      if (trackInfo != null) {
         this.activity.trackInfoArtist = trackInfo.artist;
         this.activity.trackInfoAlbum = trackInfo.album;
         this.activity.trackInfoYear = trackInfo.year;
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.audioItem.uri;
      this.activity.trackInfoScrollY = 0;
      // The showing flag is set only after every trackInfo field is filled, then dialog 2 is shown.
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(Audioplayer_1588498636_82270bea9c.ID_TRACK_INFO);
   }
}
