package com.mivorio.dev625086.app643414;

/**
 * Ad types the ad helpers report.
 */
public final class DisplayType {
    static final int NONE = 0;
    static final int INTERSTITIAL = 1;

    private DisplayType() {
    }
}
