/*
 * Relays a stream-info lookup back to the activity for one item: metadata is shown as track info,
 * and an error whose code is -3 or -1 records the failing string in the activity's lastFailedUrl.
 */
package com.mivorio.dev625086.app643414;

          final class Audioplayer_1588498648_8b4ea70f8f$16 implements StreamInfoTask.Listener
          {
            final Audioplayer_1588498648_8b4ea70f8f activity;
            final AudioItem item;

            Audioplayer_1588498648_8b4ea70f8f$16(Audioplayer_1588498648_8b4ea70f8f activity, AudioItem item)
            {
              this.activity = activity;
              this.item = item;
            }

            @Override
            public final void onStreamInfo(StreamMetadata metadata)
            {
              activity.showTrackInfo(item, metadata);
            }

            public final void onError(String s, int i)
            {
              // Any code other than -3 or -1 returns early and leaves lastFailedUrl as it was.
              if (i != -3) {
                if (i != -1) {
                  return;
                }
              }
              activity.lastFailedUrl = s;
            }
          }
