/*
 * Runnable that shows dialog 2 with track info built from the item alone. It closes dialog 3 and
 * clears the owner's pending task and item. Title and URI come from the item, the other text
 * fields are set empty, and the scroll offset is reset.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_f55df073f0_FallbackRunnable
  implements Runnable
{
  final Audioplayer_1588498629_6bc2723607 owner;
  final AudioItem item;

  Audioplayer_1588498648_f55df073f0_FallbackRunnable(Audioplayer_1588498629_6bc2723607 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run()
  {
    // Same outcome as onTrackInfo with no track info.
    this.owner.removeDialog(3);
    this.owner.pendingTask = null;
    this.owner.pendingItem = null;
    this.owner.trackInfoTitle = this.item.title;
    this.owner.trackInfoArtist = "";
    this.owner.trackInfoAlbum = "";
    this.owner.trackInfoYear = "";
    this.owner.trackInfoShoutcast = "";
    // The description field shows the item's URI.
    this.owner.trackInfoDescription = this.item.uri;
    this.owner.trackInfoScrollY = 0;
    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2);
  }
}
