/*
 * StreamInfoTask listener bound to one owner and item. Error messages are stored as
 * owner.lastFailedSource, and stream metadata is passed with the item to
 * owner.showTrackInfoDialog.
 */
package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_f55df073f0_ItemResultListener implements StreamInfoTask.Listener
{
  final Audioplayer_1588498629_6bc2723607 owner;
  final AudioItem item;

  Audioplayer_1588498648_f55df073f0_ItemResultListener(Audioplayer_1588498629_6bc2723607 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 set owner.lastFailedSource. Other codes are dropped.
    if ((code == -3) || (code == -1))
      this.owner.lastFailedSource = message;
  }

  @Override
  public final void onStreamInfo(StreamMetadata metadata)
  {
    this.owner.showTrackInfoDialog(this.item, metadata);
  }
}
