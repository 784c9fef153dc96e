/*
 * Runnable that closes the track info progress dialog and shows a long toast saying track info
 * could not be fetched.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498636_566a3f423f$19 implements Runnable {
    final Audioplayer_1588498629_6bc2723607 outer;
    
    Audioplayer_1588498636_566a3f423f$19(final Audioplayer_1588498629_6bc2723607 outer) {
        this.outer = outer;
    }
    
    @Override
    public final void run() {
        outer.removeDialog(Audioplayer_1588498629_6bc2723607.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
