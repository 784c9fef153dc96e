/*
 * Closes the progress dialog and shows the unable_to_get_track_info string in a long toast,
 * leaving the activity's track info fields and pending task untouched.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498648_e667656bb6$19
    implements Runnable
{

    Audioplayer_1588498648_e667656bb6$19(Audioplayer_1588498636_82270bea9c activity)
    {
        outer = activity;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(Audioplayer_1588498636_82270bea9c.ID_GETTING_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1588498636_82270bea9c outer;
}
