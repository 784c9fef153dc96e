package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_f55df073f0_ItemResultListener implements AudioItemListener.ResultListener
{
  final Audioplayer_1588498648_f55df073f0 owner;
  final AudioItem item;

  Audioplayer_1588498648_f55df073f0_ItemResultListener(Audioplayer_1588498648_f55df073f0 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 set owner.errorMessage. Other codes are dropped.
    if ((code == -3) || (code == -1))
      this.owner.errorMessage = message;
  }

  @Override
  public final void onMetadata(StreamMetadata metadata)
  {
    Audioplayer_1588498648_f55df073f0.applyStreamMetadata(this.owner, this.item, metadata);
  }
}
