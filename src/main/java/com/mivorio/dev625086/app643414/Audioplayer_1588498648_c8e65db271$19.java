/*
 * Closes the track info progress dialog and shows a long toast saying the track info could not be
 * fetched. The task and item fields are left as they are.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498648_c8e65db271$19 implements Runnable
{
  final Audioplayer_1588498648_c8e65db271 outer;

  Audioplayer_1588498648_c8e65db271$19(Audioplayer_1588498648_c8e65db271 activity)
  {
    outer = activity;
  }

  @Override
  public final void run()
  {
    outer.removeDialog(Audioplayer_1588498648_c8e65db271.GET_TRACK_INFO_DIALOG_ID);
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
