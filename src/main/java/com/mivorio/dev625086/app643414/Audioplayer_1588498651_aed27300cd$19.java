package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498651_aed27300cd$19 implements Runnable {
    final Audioplayer_1588498651_aed27300cd this$0;

    Audioplayer_1588498651_aed27300cd$19(Audioplayer_1588498651_aed27300cd this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
