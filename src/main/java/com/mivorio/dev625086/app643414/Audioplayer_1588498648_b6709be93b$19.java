/*
 * Closes the activity's progress dialog and shows a long toast saying that track info could not be
 * obtained.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498648_b6709be93b$19
    implements Runnable {

    @Override
    public void run() {
        outer.removeDialog(Audioplayer_1588498648_b6709be93b.DIALOG_PROGRESS);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1588498648_b6709be93b outer;

    Audioplayer_1588498648_b6709be93b$19(Audioplayer_1588498648_b6709be93b activity) {
        outer = activity;
    }
}
