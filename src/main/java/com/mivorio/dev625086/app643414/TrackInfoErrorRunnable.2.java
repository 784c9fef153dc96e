/*
 * Runs when track metadata could not be loaded: it removes the owner's dialog 3 and shows a long
 * toast with the unable_to_get_track_info message.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

/**
 * Implementation of the error handler for loading track metadata.
 */
final class TrackInfoErrorRunnable implements Runnable
{
   final Audioplayer_1588498648_a1ed771b53 owner;

   TrackInfoErrorRunnable( final Audioplayer_1588498648_a1ed771b53 owner )
   {
      this.owner = owner;
   }

   @Override
   public final void run()
   {
      // removeDialog discards the dialog instead of hiding it, so the next showDialog builds it
      // again.
      owner.removeDialog( 3 );
      Toast.makeText( owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
   }
}
