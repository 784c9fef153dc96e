package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498648_b6709be93b$19
    implements Runnable {

    @Override
    public void run() {
        outter.removeDialog(3);
        // No info dialog here. Dialog 3 closes and a long toast is shown instead.
        Toast.makeText(outter, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1588498648_b6709be93b outter;

    Audioplayer_1588498648_b6709be93b$19(Audioplayer_1588498648_b6709be93b audioplayer_1588498648_b6709be93b) {
        outter = audioplayer_1588498648_b6709be93b;
    }
}
