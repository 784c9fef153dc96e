/*
 * Receives the result of a stream info lookup for one item and forwards it to the activity. On
 * success it shows the track info. Error codes -3 and -1 store the returned HTML in lastBadHtml,
 * and all other codes are ignored.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_c8e65db271$16 implements
                                                    StreamInfoTask.Listener {
      final Audioplayer_1588498648_c8e65db271 outer;
      final AudioItem item;

      Audioplayer_1588498648_c8e65db271$16(
          Audioplayer_1588498648_c8e65db271 activity, AudioItem item) {
            outer = activity;
            this.item = item;
      }

      @Override
      public final void onStreamInfo(StreamMetadata meta) {
    	  	outer.showTrackInfo(item, meta);
      }
      
	public final void onError(String html, int errorCode){
	      switch (errorCode) {
	      case -3:
	      case -1:
	          outer.lastBadHtml = html;
	          break;
	      }
	  }
      
  }
