package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_814f08c632$17 implements TrackInfoCallback {
   final Audioplayer_1588498648_814f08c632 activity;
   final AudioItem audioItem;

   Audioplayer_1588498648_814f08c632$17(Audioplayer_1588498648_814f08c632 activity, AudioItem audioItem) {
      this.activity = activity;
      this.audioItem = audioItem;
   }

   /**
    * With null trackInfo, artist, album and genre become empty strings. Title and location always
    * come from audioItem, and comment is always empty.
    */
   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.activity.removeDialog(3);
      Audioplayer_1588498648_814f08c632.access$5300(this.activity);
      this.activity.trackInfoTitle = this.audioItem.title;
      if (trackInfo != null) {
         this.activity.trackInfoArtist = trackInfo.artist;
         this.activity.trackInfoAlbum = trackInfo.album;
         this.activity.trackInfoGenre = trackInfo.genre;
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoGenre = "";
      }

      this.activity.trackInfoComment = "";
      this.activity.trackInfoLocation = this.audioItem.location;
      Audioplayer_1588498648_814f08c632.access$5100(this.activity);
      // The ready flag is set only after every trackInfo field is filled, then dialog 2 is shown.
      this.activity.trackInfoReady = true;
      Audioplayer_1588498648_814f08c632.access$5500(this.activity);
      this.activity.showDialog(2);
   }
}
