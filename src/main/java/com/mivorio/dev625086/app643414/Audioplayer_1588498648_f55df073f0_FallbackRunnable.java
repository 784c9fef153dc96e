package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_f55df073f0_FallbackRunnable
  implements Runnable
{
  final Audioplayer_1588498648_f55df073f0 owner;
  final AudioItem item;

  Audioplayer_1588498648_f55df073f0_FallbackRunnable(Audioplayer_1588498648_f55df073f0 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run()
  {
    // Same outcome as onInfo with no track info, except the player is released before the fields
    // are reset.
    this.owner.removeDialog(3);
    Audioplayer_1588498648_f55df073f0.resetPlayer(this.owner);
    Audioplayer_1588498648_f55df073f0.releaseMediaPlayer(this.owner);
    this.owner.title = this.item.title;
    this.owner.artist = "";
    this.owner.album = "";
    this.owner.genre = "";
    this.owner.comment = "";
    this.owner.url = this.item.url;
    Audioplayer_1588498648_f55df073f0.updateTrackViews(this.owner);
    this.owner.prepared = true;
    this.owner.showDialog(2);
  }
}
