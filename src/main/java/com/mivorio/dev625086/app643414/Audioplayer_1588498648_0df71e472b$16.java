package com.mivorio.dev625086.app643414;

final class Audioplayer_1588498648_0df71e472b$16 implements AudioItemListener.ResultListener {
    final Audioplayer_1588498648_0df71e472b this$0;
    final AudioItem item;

    Audioplayer_1588498648_0df71e472b$16(Audioplayer_1588498648_0df71e472b audioplayer, AudioItem audioitem) {
        super();
        this$0 = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        Audioplayer_1588498648_0df71e472b.access$3300(this$0, item, metadata);
    }

    /**
     * Only flags -1 and -3 keep the message, overwriting any earlier one. All other flags are
     * ignored.
     */
    @Override
    public final void onError(String msg, int errorFlag) {
        switch (errorFlag) {
            default:
                break;
            case -1:
            case -3:
                this$0.lastErrorMessage = msg;
                break;
        }
    }
}
