package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498648_0df71e472b$19 implements Runnable {
    final Audioplayer_1588498651_11d4917d36 this$0;

    Audioplayer_1588498648_0df71e472b$19(Audioplayer_1588498651_11d4917d36 audioplayer) {
        super();
        this$0 = audioplayer;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
