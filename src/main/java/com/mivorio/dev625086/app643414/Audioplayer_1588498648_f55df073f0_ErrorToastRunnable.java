/*
 * Runnable that, when run, removes the owner's dialog 3 and shows a long toast with the
 * unable_to_get_track_info string, with the owner as the toast's Context.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498648_f55df073f0_ErrorToastRunnable
  implements Runnable
{
  final Audioplayer_1588498629_6bc2723607 owner;

  Audioplayer_1588498648_f55df073f0_ErrorToastRunnable(Audioplayer_1588498629_6bc2723607 owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
