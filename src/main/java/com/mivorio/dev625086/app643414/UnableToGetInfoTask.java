/*
 * Reports a failed track-info lookup on the outer activity. It removes the progress dialog and
 * shows a long toast with the unable_to_get_track_info string, leaving the track-info fields and
 * dialog untouched.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

// ---------------------------------------------------------------
final class UnableToGetInfoTask
	implements Runnable
{
	// ---------------------------------------------------------------------
	final Audioplayer_1588498648_b6709be93b outer;
	
	// ---------------------------------------------------------------------
	UnableToGetInfoTask (Audioplayer_1588498648_b6709be93b activity)
	{
		super();
		outer = activity;
	}
	
	// ---------------------------------------------------------------------
	@Override
	public final void run()
	{
		// show "Unable to get track info" error toast
		outer.removeDialog (Audioplayer_1588498648_b6709be93b.DIALOG_PROGRESS);
		Toast.makeText (outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG) . show ();
	}
}
