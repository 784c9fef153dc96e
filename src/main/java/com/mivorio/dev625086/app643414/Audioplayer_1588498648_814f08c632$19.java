package com.mivorio.dev625086.app643414;

import android.widget.Toast;

/**
 * Runnable that removes the track-info progress dialog and shows a long toast saying the track
 * info could not be obtained.
 */
final class Audioplayer_1588498648_814f08c632$19 implements Runnable {
   final Audioplayer_1588498636_82270bea9c activity;

   Audioplayer_1588498648_814f08c632$19(Audioplayer_1588498636_82270bea9c activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(Audioplayer_1588498636_82270bea9c.ID_GETTING_TRACK_INFO);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
