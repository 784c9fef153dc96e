/*
 * Fills the activity's track-info fields once a lookup for one item finishes, then replaces the
 * progress dialog with the track-info dialog. Title and description always come from the item;
 * artist, album and year come from the result, or are empty when the result is null.
 */
package com.mivorio.dev625086.app643414;

          final class Audioplayer_1588498648_8b4ea70f8f$17 implements TrackInfoTask.Listener
          {
            final Audioplayer_1588498648_8b4ea70f8f activity;
            final AudioItem item;

            Audioplayer_1588498648_8b4ea70f8f$17(Audioplayer_1588498648_8b4ea70f8f activity, AudioItem item)
            {
              this.activity = activity;
              this.item = item;
            }

            @Override
            public final void onTrackInfo(TrackInfo trackinfo)
            {
              // The pending task and track are cleared before the dialog is shown, so the activity
              // no longer treats the lookup as running.
              activity.removeDialog(Audioplayer_1588498648_8b4ea70f8f.DIALOG_GETTING_TRACK_INFO);
              activity.pendingTask = null;
              activity.pendingTrack = null;
              activity.trackInfoTitle = item.title;
              if (trackinfo != null)
              {
                activity.trackInfoArtist = trackinfo.artist;
                activity.trackInfoAlbum = trackinfo.album;
                activity.trackInfoYear = trackinfo.year;
              }
              else
              {
                activity.trackInfoArtist = "";
                activity.trackInfoAlbum = "";
                activity.trackInfoYear = "";
              }
              activity.trackInfoShoutcast = "";
              activity.trackInfoDescription = item.description;
              // The scroll position resets to 0, so the dialog opens at the top for each new
              // track.
              activity.trackInfoScrollY = 0;
              activity.showingTrackInfo = true;
              activity.showDialog(Audioplayer_1588498648_8b4ea70f8f.DIALOG_TRACK_INFO);
            }
          }
