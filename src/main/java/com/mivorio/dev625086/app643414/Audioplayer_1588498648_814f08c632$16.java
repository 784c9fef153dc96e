package com.mivorio.dev625086.app643414;

/**
 * Listener bound to one activity and audio item: stream metadata goes to the activity's
 * showTrackInfo for that item, and some download status messages are kept on the activity.
 */
final class Audioplayer_1588498648_814f08c632$16 implements StreamInfoTask.Listener {
   final Audioplayer_1588498636_82270bea9c activity;
   final AudioItem audioItem;

   Audioplayer_1588498648_814f08c632$16(Audioplayer_1588498636_82270bea9c activity, AudioItem audioItem) {
      this.activity = activity;
      this.audioItem = audioItem;
   }

   @Override
   public final void onStreamInfo(StreamMetadata result) {
      this.activity.showTrackInfo(this.audioItem, result);
   }

   public final void onDownloadStatus(String message, int code) {
      // Only codes -3 and -1 keep the message; others are ignored.
      if (code == -3 || code == -1) {
         this.activity.lastBad7Html = message;
      }

   }
}
