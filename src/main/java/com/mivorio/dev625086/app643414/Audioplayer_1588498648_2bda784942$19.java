/*
 * Ends a failed track-info request by removing the progress dialog and showing a long toast with
 * the unable-to-get-track-info message; it leaves the activity's pending lookup fields untouched.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498648_2bda784942$19
    implements Runnable
{

    final Audioplayer_1588498648_b6709be93b activity;

    Audioplayer_1588498648_2bda784942$19(Audioplayer_1588498648_b6709be93b audioplayer_1588498648_2bda784942)
    {
        activity = audioplayer_1588498648_2bda784942;
    }

    @Override
    public final void run()
    {
    	activity.removeDialog(Audioplayer_1588498648_b6709be93b.DIALOG_PROGRESS);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
