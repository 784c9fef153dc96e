/*
 * Track-info listener bound to one owner and item. On a result it closes dialog 3, clears the
 * owner's pending task and item, and copies the item's title and URI plus the trackInfo artist,
 * album and year into the owner's fields. Then it shows dialog 2.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_f55df073f0_InfoLoadedCallback
  implements TrackInfoTask.Listener
{
  final Audioplayer_1588498629_6bc2723607 owner;
  final AudioItem item;

  Audioplayer_1588498648_f55df073f0_InfoLoadedCallback(Audioplayer_1588498629_6bc2723607 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.owner.removeDialog(3);
    this.owner.pendingTask = null;
    this.owner.pendingItem = null;
    this.owner.trackInfoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.owner.trackInfoArtist = trackInfo.artist;
      this.owner.trackInfoAlbum = trackInfo.album;
      this.owner.trackInfoYear = trackInfo.year;
    }
    else
    {
      // A null trackInfo leaves artist, album and year empty, the same as FallbackRunnable.
      this.owner.trackInfoArtist = "";
      this.owner.trackInfoAlbum = "";
      this.owner.trackInfoYear = "";
    }
    // The shoutcast text is always cleared on this path.
    this.owner.trackInfoShoutcast = "";
    this.owner.trackInfoDescription = this.item.uri;
    this.owner.trackInfoScrollY = 0;
    // Marked as showing before dialog 2 is shown.
    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2);
  }
}
