/*
 * Closes the progress dialog for a track-info lookup and shows a long toast saying the track info
 * could not be fetched; the pending task and track fields are not changed.
 */
package com.mivorio.dev625086.app643414;

import android.widget.Toast;

          final class Audioplayer_1588498648_8b4ea70f8f$19
            implements Runnable
          {
            final Audioplayer_1588498648_8b4ea70f8f activity;

            Audioplayer_1588498648_8b4ea70f8f$19(Audioplayer_1588498648_8b4ea70f8f activity)
            {
              this.activity = activity;
            }

            @Override
            public final void run()
            {
              activity.removeDialog(Audioplayer_1588498648_8b4ea70f8f.DIALOG_GETTING_TRACK_INFO);
              Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
            }
          }
