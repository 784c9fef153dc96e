/*
 * Removes dialog 3 and shows a long unable_to_get_track_info toast, leaving every track-info field
 * unchanged.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498651_aed27300cd$19 implements Runnable {
    final Audioplayer_1588498651_aed27300cd outer;

    Audioplayer_1588498651_aed27300cd$19(Audioplayer_1588498651_aed27300cd outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
