/*
 * Acts as the track info lookup callback. It first closes the progress dialog and clears the
 * pending task and item, so the activity no longer treats a lookup as running.
 */
package com.mivorio.dev625086.app643414;

/**
 * Fills the activity's track info fields for one item from a lookup result, then shows
 * them.
 */
final class Audioplayer_1588498648_c8e65db271$17 implements TrackInfoTask.Listener
{
  final Audioplayer_1588498648_c8e65db271 outer;
  final AudioItem item;

  Audioplayer_1588498648_c8e65db271$17(Audioplayer_1588498648_c8e65db271 activity, AudioItem item)
  {
    outer = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    outer.removeDialog(Audioplayer_1588498648_c8e65db271.GET_TRACK_INFO_DIALOG_ID);
    outer.trackInfoTask = null;
    outer.gettingTrackInfoItem = null;
    outer.trackInfoTitle = item.title;
    if (trackInfo != null)
    {
      outer.trackInfoArtist = trackInfo.artist;
      outer.trackInfoAlbum = trackInfo.album;
      outer.trackInfoYear = trackInfo.year;
    }
    else {
      // With no result, these fields are blanked so values left over from an earlier item are not
      // shown.
      outer.trackInfoArtist = "";
      outer.trackInfoAlbum = "";
      outer.trackInfoYear = "";
    }
    // The shoutcast field is cleared on both paths.
    outer.trackInfoShoutcast = "";
    outer.trackInfoDescription = item.description;
    // The scroll position is reset so the dialog opens at the top for the new item.
    outer.trackInfoScrollY = 0;
    outer.showingTrackInfo = true;
    outer.showDialog(Audioplayer_1588498648_c8e65db271.TRACK_INFO_DIALOG_ID);
  }
}
