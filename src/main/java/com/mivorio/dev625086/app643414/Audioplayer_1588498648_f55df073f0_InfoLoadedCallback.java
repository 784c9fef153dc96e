package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_f55df073f0_InfoLoadedCallback
  implements InfoCallback
{
  final Audioplayer_1588498648_f55df073f0 owner;
  final AudioItem item;

  Audioplayer_1588498648_f55df073f0_InfoLoadedCallback(Audioplayer_1588498648_f55df073f0 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onInfo(TrackInfo trackInfo)
  {
    // Track info may be null. The fields are then blanked, and comment is always cleared.
    this.owner.removeDialog(3);
    Audioplayer_1588498648_f55df073f0.resetPlayer(this.owner);
    this.owner.title = this.item.title;
    if (trackInfo != null)
    {
      this.owner.artist = trackInfo.artist;
      this.owner.album = trackInfo.album;
      this.owner.genre = trackInfo.genre;
    }
    else
    {
      this.owner.artist = "";
      this.owner.album = "";
      this.owner.genre = "";
    }
    this.owner.comment = "";
    this.owner.url = this.item.url;
    Audioplayer_1588498648_f55df073f0.updateTrackViews(this.owner);
    // Marked prepared and the player released before dialog 2 is shown.
    this.owner.prepared = true;
    Audioplayer_1588498648_f55df073f0.releaseMediaPlayer(this.owner);
    this.owner.showDialog(2);
  }
}
