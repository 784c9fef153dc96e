/*
 * Closes the getting-track-info progress dialog and shows a long toast saying the track info could
 * not be fetched, leaving the pending-request fields untouched.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

final class Audioplayer_1588498648_4eb49da85a$19 implements Runnable {
    final Audioplayer_1588498648_4eb49da85a activity;
    
    Audioplayer_1588498648_4eb49da85a$19(Audioplayer_1588498648_4eb49da85a activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(Audioplayer_1588498648_4eb49da85a.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
