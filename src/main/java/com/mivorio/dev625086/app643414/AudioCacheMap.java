package com.mivorio.dev625086.app643414;

import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache entries of one cache file, keyed by track URI, in least recently used order. The
 * service reads it on the main thread while the saver writes it out on a worker, so every access
 * holds the map's lock. Files are kept in one directory on external storage, the app's own
 * folder there, which is known without a Context.
 */
public class AudioCacheMap {

    interface EntryDeleteListener {
        void onEntryDeleted(String key, String path, boolean success);
    }

    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    AudioCacheApi.StatusListener statusListener;
    EntryDeleteListener deleteListener;

    private final int capacity;
    private final LinkedHashMap<String,CacheItem> items = new LinkedHashMap<>(16, 0.75f, true);

    AudioCacheMap(int capacity, EntryDeleteListener deleteListener) {
        this.capacity = capacity;
        this.deleteListener = deleteListener;
    }

    /**
     * Copies every entry of other into this map, replacing entries under the same key.
     */
    void mergeFrom(AudioCacheMap other) {
        Map<String,CacheItem> copies = new LinkedHashMap<>();
        synchronized (other) {
            for (Map.Entry<String,CacheItem> entry : other.items.entrySet())
                copies.put(entry.getKey(), entry.getValue().copy());
        }
        synchronized (this) {
            items.putAll(copies);
        }
        evict();
    }

    String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mivorio.dev625086.app643414/files/audio_cache").getPath();
    }

    /**
     * Path of the file for a key. A name without '/', such as CacheItem.fileName, is a file in the
     * cache directory.
     */
    synchronized String getFilePath(String key) {
        CacheItem item = items.get(key);
        String name = item != null ? item.fileName : key.indexOf('/') < 0 ? key : fileNameFor(key);
        return new File(getDirectory(), name).getPath();
    }

    synchronized String getTempPath(String key) {
        CacheItem item = items.get(key);
        return item != null && item.tempPath != null ? item.tempPath : "";
    }

    /**
     * The partial file that a download of key writes before it is complete.
     */
    String newTempPath(String key) {
        return getFilePath(key) + ".part";
    }

    synchronized void setTempPath(String key, String path) {
        entry(key).tempPath = path;
    }

    void setState(String key, CacheItem.CacheState state) {
        synchronized (this) {
            entry(key).state = state;
        }
        changed(key, state);
    }

    synchronized CacheItem.CacheState getState(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.state : CacheItem.CacheState.NONE;
    }

    void setProgress(String key, int progress) {
        CacheItem.CacheState state;
        synchronized (this) {
            CacheItem item = entry(key);
            item.progress = progress;
            state = item.state;
        }
        changed(key, state);
    }

    void setProgress(String key, int progress, CacheItem.CacheState state) {
        synchronized (this) {
            CacheItem item = entry(key);
            item.progress = progress;
            item.state = state;
        }
        changed(key, state);
    }

    void setMerged(String key, boolean merged) {
        CacheItem.CacheState state;
        synchronized (this) {
            CacheItem item = entry(key);
            item.merged = merged;
            state = item.state;
        }
        changed(key, state);
    }

    synchronized boolean isCached(String key) {
        CacheItem item = items.get(key);
        return item != null && item.merged;
    }

    synchronized boolean hasEntry(String key) {
        return items.containsKey(key);
    }

    /**
     * A copy of the key's entry, or CacheItem.empty() when there is none.
     */
    synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.copy() : CacheItem.empty();
    }

    /**
     * Writes the entries to file through a temporary file, so a reader never sees half of it.
     */
    void writeTo(File file) throws IOException {
        JSONArray array = new JSONArray();
        try {
            synchronized (this) {
                for (Map.Entry<String,CacheItem> entry : items.entrySet()) {
                    CacheItem item = entry.getValue();
                    array.put(new JSONObject()
                            .put("key", entry.getKey())
                            .put("fileName", item.fileName)
                            .put("state", item.state.name())
                            .put("merged", item.merged)
                            .put("progress", item.progress));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        File temp = new File(file.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            out.write(array.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        if (!temp.renameTo(file))
            throw new IOException("Unable to write " + file);
    }

    static AudioCacheMap readFrom(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                bytes.write(buffer, 0, count);
        } finally {
            in.close();
        }
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        try {
            JSONArray array = new JSONArray(bytes.toString("UTF-8"));
            for (int i = 0; i < array.length(); ++i) {
                JSONObject object = array.getJSONObject(i);
                CacheItem item = new CacheItem();
                item.fileName = object.getString("fileName");
                item.state = CacheItem.CacheState.valueOf(object.getString("state"));
                item.merged = object.getBoolean("merged");
                item.progress = object.getInt("progress");
                map.items.put(object.getString("key"), item);
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Invalid cache file " + file, e);
        }
        return map;
    }

    private CacheItem entry(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            item.fileName = fileNameFor(key);
            items.put(key, item);
        }
        return item;
    }

    /**
     * A name unique to the key that keeps the last segment of its path, so the extension stays.
     */
    private static String fileNameFor(String key) {
        String name = key.replaceFirst("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.length() > 64)
            name = name.substring(name.length() - 64);
        return String.format("%08x_%s", key.hashCode(), name);
    }

    private void changed(String key, CacheItem.CacheState state) {
        AudioCacheApi.StatusListener listener = statusListener;
        if (listener != null)
            listener.onStatusChanged(key, state);
        evict();
    }

    /**
     * Drops the least recently used entries beyond capacity, deletes their files and reports each
     * file deleted or not.
     */
    private void evict() {
        while (true) {
            String key;
            String path;
            synchronized (this) {
                if (items.size() <= capacity)
                    return;
                Iterator<Map.Entry<String,CacheItem>> eldest = items.entrySet().iterator();
                Map.Entry<String,CacheItem> entry = eldest.next();
                key = entry.getKey();
                path = new File(getDirectory(), entry.getValue().fileName).getPath();
                eldest.remove();
            }
            File file = new File(path);
            EntryDeleteListener listener = deleteListener;
            if (file.exists()) {
                boolean success = file.delete();
                if (listener != null)
                    listener.onEntryDeleted(key, path, success);
            }
        }
    }
}
