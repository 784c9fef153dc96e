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

    /**
     * Whether a downloaded file is kept and merged into the cache while it exists. The screens'
     * other names for it (isKeepCached, isKeepLocal, keepDownloaded, ...) point here.
     */
    public static boolean isCacheEnabled() {
        return true;
    }

    /**
     * Whether entries still queued for download are handed to the download queue again when a
     * screen brings its cache records up to date.
     */
    public static boolean isAutoDownload() {
        return true;
    }
}
