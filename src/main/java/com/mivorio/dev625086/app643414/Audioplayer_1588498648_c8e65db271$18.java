/*
 * Opens the track info dialog for one item using only its title and description, following the
 * same steps that the lookup callback takes on a null result. The pending task and item references
 * are cleared before the dialog fields are set.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_c8e65db271$18 implements Runnable
{
  final Audioplayer_1588498648_c8e65db271 outer;
  final AudioItem item;

  Audioplayer_1588498648_c8e65db271$18(Audioplayer_1588498648_c8e65db271 activity,
		  AudioItem item)
  {
    outer = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    outer.removeDialog(Audioplayer_1588498648_c8e65db271.GET_TRACK_INFO_DIALOG_ID);
    outer.trackInfoTask = null;
    outer.gettingTrackInfoItem = null;
    outer.trackInfoTitle = item.title;
    // Artist, album, year and shoutcast are blanked because this path has no lookup data.
    outer.trackInfoArtist = "";
    outer.trackInfoAlbum = "";
    outer.trackInfoYear = "";
    outer.trackInfoShoutcast = "";
    outer.trackInfoDescription = item.description;
    outer.trackInfoScrollY = 0;
    outer.showingTrackInfo = true;
    outer.showDialog(Audioplayer_1588498648_c8e65db271.TRACK_INFO_DIALOG_ID);
  }
}
