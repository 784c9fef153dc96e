package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498648_e667656bb6$19
    implements Runnable
{

    Audioplayer_1588498648_e667656bb6$19(Audioplayer_1588498636_82270bea9c audioplayer_1588498648_e667656bb6)
    {
        outer = audioplayer_1588498648_e667656bb6;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1588498636_82270bea9c outer;
}
