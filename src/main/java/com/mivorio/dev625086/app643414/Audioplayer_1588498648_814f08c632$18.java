package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_814f08c632$18 implements Runnable {
   final Audioplayer_1588498648_814f08c632 activity;
   final AudioItem audioItem;

   Audioplayer_1588498648_814f08c632$18(Audioplayer_1588498648_814f08c632 activity, AudioItem audioItem) {
      this.activity = activity;
      this.audioItem = audioItem;
   }

   /**
    * This gives the same result as onTrackInfo with null info, except that access$5500 runs before
    * the fields are set.
    */
   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Audioplayer_1588498648_814f08c632.access$5300(this.activity);
      Audioplayer_1588498648_814f08c632.access$5500(this.activity);
      this.activity.trackInfoTitle = this.audioItem.title;
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoGenre = "";
      this.activity.trackInfoComment = "";
      this.activity.trackInfoLocation = this.audioItem.location;
      Audioplayer_1588498648_814f08c632.access$5100(this.activity);
      this.activity.trackInfoReady = true;
      this.activity.showDialog(2);
   }
}
