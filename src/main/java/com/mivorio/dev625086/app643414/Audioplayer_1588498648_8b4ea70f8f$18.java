/*
 * Shows the track-info dialog for one item using only the item's own title and description, with
 * artist, album, year and the shoutcast field all empty. The steps are the same as the null-result
 * case of the track-info listener: remove the progress dialog, clear the pending task and track,
 * reset the scroll position, then show the dialog.
 */
package com.mivorio.dev625086.app643414;

          final class Audioplayer_1588498648_8b4ea70f8f$18
            implements Runnable
          {
            final Audioplayer_1588498648_8b4ea70f8f activity;
            final AudioItem item;

            Audioplayer_1588498648_8b4ea70f8f$18(Audioplayer_1588498648_8b4ea70f8f activity, AudioItem item)
            {
              this.activity = activity;
              this.item = item;
            }

            @Override
            public final void run()
            {
              activity.removeDialog(Audioplayer_1588498648_8b4ea70f8f.DIALOG_GETTING_TRACK_INFO);
              activity.pendingTask = null;
              activity.pendingTrack = null;
              activity.trackInfoTitle = item.title;
              activity.trackInfoArtist = "";
              activity.trackInfoAlbum = "";
              activity.trackInfoYear = "";
              activity.trackInfoShoutcast = "";
              activity.trackInfoDescription = item.description;
              activity.trackInfoScrollY = 0;
              // The flag is set before showDialog, so the state reads as showing track info once
              // the dialog appears.
              activity.showingTrackInfo = true;
              activity.showDialog(Audioplayer_1588498648_8b4ea70f8f.DIALOG_TRACK_INFO);
            }
          }
