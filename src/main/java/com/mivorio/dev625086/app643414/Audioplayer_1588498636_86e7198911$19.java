/*
 * Closes the track info progress dialog and shows a long toast saying track info could not be
 * obtained. Unlike the other handlers it leaves infoTask and pendingInfoItem as they are and opens
 * no dialog.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498636_86e7198911$19 implements Runnable {
    final Audioplayer_1588498651_11d4917d36 activity;

    Audioplayer_1588498636_86e7198911$19(final Audioplayer_1588498651_11d4917d36 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Audioplayer_1588498651_11d4917d36.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
