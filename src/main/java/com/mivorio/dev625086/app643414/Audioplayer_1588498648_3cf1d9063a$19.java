package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498648_3cf1d9063a$19
    implements Runnable
{

    final Audioplayer_1588498651_11d4917d36 this$0;

    Audioplayer_1588498648_3cf1d9063a$19(Audioplayer_1588498651_11d4917d36 activity)
    {
        this$0 = activity;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
