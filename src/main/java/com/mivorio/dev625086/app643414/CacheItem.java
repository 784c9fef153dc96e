package com.mivorio.dev625086.app643414;

/**
 * One entry of an AudioCacheMap. The map hands out copies, so a CacheItem shows the entry as it
 * was when it was fetched.
 */
public class CacheItem {

    public enum CacheState {
        NONE,
        QUEUED,
        DOWNLOADING,
        DOWNLOADED,
        READY,
        CANCELLED,
        ERROR,
        PLAYING,
        STREAMING,
        PAUSED,
        STOPPED
    }

    private static final CacheItem EMPTY = new CacheItem();

    public CacheState state = CacheState.NONE;
    /**
     * True while the downloaded file is part of the cache: set when a download finishes, cleared
     * when the file is deleted or found missing.
     */
    public boolean merged;
    /**
     * Name of the entry's file in the cache directory.
     */
    public String fileName;
    /**
     * Stored playback progress of the track.
     */
    public int progress;
    String tempPath;

    /**
     * The shared item returned for keys the cache does not hold.
     */
    public static CacheItem empty() {
        return EMPTY;
    }

    CacheItem copy() {
        CacheItem item = new CacheItem();
        item.state = state;
        item.merged = merged;
        item.fileName = fileName;
        item.progress = progress;
        item.tempPath = tempPath;
        return item;
    }
}
