package com.mivorio.dev625086.app643414;

/**
 * Runnable that clears the pending track-info request and shows the track info dialog for one
 * item, with only its title and uri filled and every other field empty.
 */
final class Audioplayer_1588498648_814f08c632$18 implements Runnable {
   final Audioplayer_1588498636_82270bea9c activity;
   final AudioItem audioItem;

   Audioplayer_1588498648_814f08c632$18(Audioplayer_1588498636_82270bea9c activity, AudioItem audioItem) {
      this.activity = activity;
      this.audioItem = audioItem;
   }

   /**
    * This gives the same result as onTrackInfo with null info.
    */
   @Override
   public final void run() {
      // The progress dialog is removed before the info dialog opens at the end.
      this.activity.removeDialog(Audioplayer_1588498636_82270bea9c.ID_GETTING_TRACK_INFO);
      this.activity.trackInfoTask = null;
      this.activity.pendingItem = null;
      this.activity.trackInfoTitle = this.audioItem.title;
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      // The item's uri fills the description field.
      this.activity.trackInfoDescription = this.audioItem.uri;
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(Audioplayer_1588498636_82270bea9c.ID_TRACK_INFO);
   }
}
