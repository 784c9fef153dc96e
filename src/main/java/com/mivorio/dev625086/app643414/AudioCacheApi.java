package com.mivorio.dev625086.app643414;

import android.app.PendingIntent;
import android.support.annotation.NonNull;

/**
 * What a bound client can ask of the audio cache. AudioCacheService implements it; keys are the
 * track URIs.
 */
public interface AudioCacheApi {

    /**
     * Told of every change to an entry, with the entry's state after the change.
     */
    interface StatusListener {
        void onStatusChanged(String key, CacheItem.CacheState state);
    }

    /**
     * Makes the named cache file the active one, loading it when it is not in memory.
     */
    void selectFile(@NonNull String key);

    /**
     * Loads the named cache file and merges its entries into the active cache.
     */
    void prefetch(@NonNull String key);

    String getCacheDirectory();

    /**
     * Path of the cached file for a key, or for the file name stored in a CacheItem.
     */
    @NonNull String getFilePath(@NonNull String key);

    String getTempPath(@NonNull String key);

    void setStatus(@NonNull String key, @NonNull CacheItem.CacheState state);

    /**
     * Stores the playback progress of a track.
     */
    void setProgress(@NonNull String key, int progress);

    void setProgressStatus(@NonNull String key, int progress, @NonNull CacheItem.CacheState state);

    void setMerged(@NonNull String key, boolean isMerged);

    /**
     * True when the key's file has been downloaded into the cache and not deleted since.
     */
    boolean isCached(@NonNull String key);

    /**
     * True when the cache holds an entry for the key, whatever its state.
     */
    boolean isDownloaded(@NonNull String key);

    @NonNull CacheItem getItem(@NonNull String key);

    boolean queueDownload(@NonNull String uri);

    boolean startDownload(@NonNull String uri, boolean overwrite, boolean autoplay, PendingIntent playIntent);

    boolean deleteCachedFile(@NonNull String uri);
}
