package com.mivorio.dev625086.app643414;

/**
 * Build-time settings of the audio cache.
 */
public final class CacheSettings {

    private CacheSettings() {
    }

    /**
     * Whether tracks may be downloaded into the cache, and cached files deleted. This build
     * allows both.
     */
    public static boolean canDownload() {
        return true;
    }
}
