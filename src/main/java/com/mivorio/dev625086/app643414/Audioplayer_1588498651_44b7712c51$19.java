/*
 * Handles the case where track info can't be fetched. It closes the progress dialog and shows a
 * long toast with the unable_to_get_track_info message, leaving the outer object's other state as
 * it is.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

    final class Audioplayer_1588498651_44b7712c51$19
    implements Runnable {

        final Audioplayer_1588498648_b6709be93b outer;

        Audioplayer_1588498651_44b7712c51$19(final Audioplayer_1588498648_b6709be93b arg0) {
            super();
            this.outer = arg0;
        }

        @Override
        public final void run() {
            this.outer.removeDialog(Audioplayer_1588498648_b6709be93b.DIALOG_PROGRESS);
            Toast.makeText(this.outer,
                    R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
