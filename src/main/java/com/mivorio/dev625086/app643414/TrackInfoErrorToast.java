/*
 * Runnable that dismisses dialog 3 on the outer object and shows a long toast saying track info
 * could not be fetched.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable
{
	@SuppressWarnings("hiding")
	final Audioplayer_1588498636_ca716822fd outer;

	TrackInfoErrorToast(final Audioplayer_1588498636_ca716822fd outer)
	{
		this.outer = outer;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
