/*
 * Runnable that closes the progress dialog and shows a long toast saying track info could not be
 * fetched; the track info dialog is not opened.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498651_3f5ddd46a7$19 implements Runnable {
    final /* synthetic */ Audioplayer_1588498648_b6709be93b outer;

    Audioplayer_1588498651_3f5ddd46a7$19(Audioplayer_1588498648_b6709be93b outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(Audioplayer_1588498648_b6709be93b.DIALOG_PROGRESS);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
