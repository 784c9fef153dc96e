/*
 * Runs an Android service that keeps one active AudioCacheMap of downloaded audio entries and
 * drives the FileDownloader, AudioCacheSaver, AudioCacheLoader and AudioCacheUpdater services by
 * intent. Four inner receivers take their results back over LocalBroadcastManager. Each download
 * that starts is counted as a foreground task; when the count returns to zero, the cache is saved
 * if it changed and the foreground notification is removed. A status change stamps lastChangeTime,
 * and a completed save copies saveStartTime into lastSaveTime, so comparing the two tells whether
 * a save is needed. Maps are also kept in a static table by file name, and the active map is
 * registered there before a saver is started.
 */
package com.mivorio.dev625086.app643414;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("WeakerAccess")
public class AudioCacheService extends Service implements AudioCacheApi {

    /**
     * Capacity given to every AudioCacheMap this service creates, both in field initialisers and
     * when switching to a file that has no registered map.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    /**
     * Number of started downloads still holding the foreground notification.
     * startForegroundNotification raises it, and finishTask lowers it and clamps it at zero.
     */
    private int activeTasks;
    /**
     * Name of the file the active cache belongs to. Empty means no file has been selected yet, and
     * in that case selectFile merges the active map into the newly selected one.
     */
    private String currentFile = "";
    /**
     * File whose load waits for the running save to end. Each saver result starts loading it and
     * clears it, and startLoading also clears it when it starts that same file.
     */
    private String pendingFile = "";

    /**
     * URIs whose download is in flight. It is set back to null rather than left empty, so every
     * reader has to check for null first, as isPending does.
     */
    private Set<String> pendingUrls;

    /**
     * Static table shared by all instances and created lazily by registerCacheMap. A
     * ConcurrentHashMap is used, so other threads can look maps up by file name.
     */
    private static Map<String,AudioCacheMap> cacheMaps;

    LocalBroadcastManager broadcastManager;

    /**
     * Wall-clock time of the last status change or load. It is compared with lastSaveTime to
     * decide whether a save is needed.
     */
    private long lastChangeTime;
    /**
     * Start time of the last save that completed, not its finish time, so a change made while that
     * save ran still counts as unsaved.
     */
    private long lastSaveTime;
    /**
     * Time at which the save in progress was started.
     */
    private long saveStartTime;

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Name currently being saved. startSaver refuses to start a second save for the same name, and
     * the saver receiver empties this field on every outcome.
     */
    private String savingFile;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Name currently being loaded for selection. Prefetch loads do not set it, so a prefetch can
     * run alongside a selection load.
     */
    private String loadingFile;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Optional second listener that receives each status change after the local STATUS_CHANGE
     * broadcast has been sent.
     */
    private AudioCacheApi.StatusListener externalListener;


    /**
     * Every call must later be matched by a finishTask. The notification id stays the same, so
     * repeated calls update a single notification instead of adding new ones.
     */
    private void startForegroundNotification(@NonNull Notification notification) {
        ++activeTasks;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Turns each deletion reported by a map into a DELETED broadcast on success, or an ERROR
     * broadcast with a readable message on failure.
     */
    private AudioCacheMap.EntryDeleteListener mapListener = new AudioCacheMap.EntryDeleteListener() {
        @Override
        public final void onEntryDeleted(String key, String path, boolean success) {
            if (success)
                broadcastDeleted(key, path);
            else
                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
        }
    };

    /**
     * The map all API calls read and write. It is replaced on every file switch and set to null in
     * onDestroy, which is why each accessor checks it for null. The initialiser runs before
     * onCreate, and onCreate attaches statusListener.
     */
    private AudioCacheMap cache = new AudioCacheMap(getDefaultCacheSize(), mapListener);


    /**
     * Stamps lastChangeTime first, so the next time activeTasks reaches zero the change is saved.
     * It then broadcasts the key and the state's enum name.
     */
    private AudioCacheApi.StatusListener statusListener = new AudioCacheApi.StatusListener() {
        @Override public final void onStatusChanged(String key, CacheItem.CacheState state) {
            lastChangeTime = System.currentTimeMillis();
            Intent broadcast = new Intent();
            broadcast.setAction("com.mivorio.dev625086.app643414.AudioCache.broadcast.STATUS_CHANGE");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra("com.mivorio.dev625086.app643414.extra.STATUS", state.name());
            broadcast.putExtra("com.mivorio.dev625086.app643414.extra.FILE", key);
            broadcastManager.sendBroadcast(broadcast);
            if (externalListener != null)
                externalListener.onStatusChanged(key, state);
        }
    };

    /**
     * Ignores a null or empty name. A non-null map is stored under the name, and a null map
     * removes any entry held for that name.
     */
    public static void registerCacheMap(String filename, AudioCacheMap map) {
        if (filename != null && filename.length() > 0) {
            if (cacheMaps == null)
                cacheMaps = new ConcurrentHashMap<>();
            if (cacheMaps != null) {
                if (map != null) {
                    cacheMaps.put(filename, map);
                    return;
                }
                cacheMaps.remove(filename);
            }
        }
    }

    /**
     * Returns null for a null or empty name and before anything has been registered, so callers
     * treat null as "load from disk".
     */
    public static AudioCacheMap getCacheMap(String filename) {
        return filename != null && filename.length() > 0 && cacheMaps != null ? cacheMaps.get(filename) : null;
    }

    /**
     * Stores a "notfound_" flag in preferences named after this class, and prefetch reads that
     * flag to skip the file later. apply() writes in the background.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences preferences = context.getSharedPreferences(AudioCacheService.class.getSimpleName(), 0);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_"+filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Does nothing if the name is empty, the map is null, or a save of the same name is still
     * running. Otherwise it registers the map so the save can find it by name, then starts the
     * saver as a foreground service.
     */
    private void startSaver(String filename, AudioCacheMap map) {
        if (filename != null && filename.length() > 0 && map != null && !filename.equals(savingFile)) {
            Intent save = new Intent(this, AudioCacheSaver.class);
            registerCacheMap(filename, map);
            save.putExtra("com.mivorio.dev625086.app643414.extra.FILENAME", filename);
            savingFile = filename;
            // The save start is recorded here, and a SAVED result copies it into lastSaveTime. For
            // example, a change at t=105 during a save begun at t=100 leaves 105 > 100, so that
            // change is still unsaved.
            saveStartTime = System.currentTimeMillis();
            ContextCompat.startForegroundService(this, save);
        }
    }

    // Makes the registered map for filename the active cache, or starts loading it if none is registered.
    private void switchCache(String filename, boolean merge) {
        AudioCacheMap map = getCacheMap(filename);
        // With no registered map, a new empty map becomes active and registered at once, so calls
        // made before the load finishes land in it. When LOADED arrives, switchCache runs again
        // with merge on, and the map registered by then absorbs this interim one.
        if (map == null) {
            cache = new AudioCacheMap(getDefaultCacheSize(), mapListener);
            cache.statusListener = statusListener;
            registerCacheMap(filename, cache);
            startLoading(filename);
        } else {
            map.deleteListener = mapListener;
            map.statusListener = statusListener;
            // The merge happens only when asked and only between two different maps; otherwise the
            // old active map is simply dropped.
            if (merge && cache != null && map != cache)
                map.mergeFrom(cache);
            cache = map;
        }
        // Set on both branches, so any later loader result for this name is recognised as current.
        currentFile = filename;
    }

    /**
     * Handles a prefetched file loaded with MERGE_AND_DELETE. The active map is merged into the
     * loaded one, which then becomes active and is re-registered under currentFile. After that,
     * the prefetched file is deleted, flagged as not found and unregistered. It returns true only
     * when a map was registered for a name other than currentFile. Example: current "a" and
     * prefetch "b" leave b's map active under "a", with "notfound_b" set.
     */
    private boolean mergeCache(final @NonNull String filename) {
        boolean merged = false;
        if (filename != null && filename.length() > 0 && !filename.equals(currentFile)) {
            AudioCacheMap cache = getCacheMap(filename);
            if (cache != null) {
                if (cache != null) {
                    cache.deleteListener = mapListener;
                    cache.statusListener = statusListener;
                    if (cache != this.cache && this.cache != null) {
                        cache.mergeFrom(this.cache);
                    }
                    this.cache = cache;
                    registerCacheMap(currentFile, this.cache);
                }
                // getFileStreamPath resolves the name inside the app's private files directory,
                // which is where the cache files are looked for.
                File file = getFileStreamPath(filename);
                String path = file.getAbsolutePath();
                //noinspection ConstantConditions
                if (file.exists()) {
                    FileDeleteTask task = new FileDeleteTask(new ServiceDeleteCallback(this, path));
                    task.execute(path);
                }
                // The flag is set even when no file existed on disk, so prefetch will not ask for
                // this name again.
                markNotFound(this, filename);
                if (filename != null && filename.length() > 0)
                    if (cacheMaps != null)
                        cacheMaps.remove(filename);
                merged = true;
            }
        }
        return merged;
    }

    /**
     * Called when the last task finishes and on destroy. It saves the active map under currentFile
     * only if a status changed after the last completed save began.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            final long now = System.currentTimeMillis();
            startSaver(currentFile, cache);
        }
    }

    private void broadcastAlreadyInCache(String uri, String filePath) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev625086.app643414.AudioCache.broadcast.ALREADY_IN_CACHE");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", uri);
        broadcast.putExtra("com.mivorio.dev625086.app643414.extra.TO_PATH", filePath);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Cuts at the last '/' if there is one, and otherwise at the last '\'. For example,
     * "dir\sub/a.mp3" gives "a.mp3", "x/y\z" gives "y\z", "a.mp3" is returned unchanged, and null
     * gives "".
     */
    private static String baseName(String pathName) {
        if (pathName == null)
            return "";
        int lastSlash = pathName.lastIndexOf('/');
        int lastBackslash = pathName.lastIndexOf('\\');
        int lastSeparator = lastSlash >= 0 ? lastSlash : lastBackslash;
        if (lastSeparator >= 0)
            return pathName.substring(lastSeparator + 1);
        else
            return pathName;
    }

    /**
     * Both times start at zero, so a fresh service reports no unsaved changes until a status
     * change or a load stamps lastChangeTime.
     */
    private boolean hasUnsavedChanges() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Built once and then reused, so progress updates change the same builder and the same
     * notification. Its "audio_cache" channel is created in onCreate on API 26 and above.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null)
            notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false)
                    ;
        return notificationBuilder;
    }

    /**
     * Drops the whole set once it is empty, so later null checks mean "nothing pending".
     */
    private void removePendingUrl(String url) {
        if (pendingUrls != null) {
            pendingUrls.remove(url);
            if (pendingUrls.isEmpty())
                pendingUrls = null;
        }
    }

    /**
     * Clamping at zero keeps extra finish calls from pushing the count below zero. At zero, the
     * save is started before stopForeground(true) removes the notification.
     */
    private void finishTask() {
        --activeTasks;
        if (activeTasks <= 0) {
            activeTasks = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    private void saveCache(String filename) {
        startSaver(filename, cache);
    }

    /**
     * The set is created on first use because removePendingUrl sets it back to null when it
     * empties.
     */
    private void addPending(String url) {
        if (pendingUrls == null)
            pendingUrls = new ArraySet<>();
        pendingUrls.add(url);
    }

    /**
     * Skips a null or empty name and a name that is already loading. Starting the load of
     * pendingFile also clears it, so the saver receiver will not start it a second time.
     */
    final void startLoading(@NonNull String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFile)) {
            Intent load = new Intent(this, AudioCacheLoader.class);
            load.putExtra("com.mivorio.dev625086.app643414.extra.FILENAME", filename);
            loadingFile = filename;
            startService(load);
            if (filename.equals(pendingFile))
                pendingFile = "";
        }
    }

    final void broadcastDownloaded(String fromUri, String toPath) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev625086.app643414.AudioCache.broadcast.DOWNLOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", fromUri);
        broadcast.putExtra("com.mivorio.dev625086.app643414.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(broadcast);
    }

    /*package*/ final boolean isPending(String url) {
        return pendingUrls != null && url != null && pendingUrls.contains(url);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev625086.app643414.AudioCache.broadcast.DELETED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", fromUri);
        broadcast.putExtra("com.mivorio.dev625086.app643414.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(broadcast);
    }

    /*package*/ final void broadcastError() {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev625086.app643414.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev625086.app643414.extra.FILE", "");
        broadcastManager.sendBroadcast(broadcast);
    }

    final void broadcastErrorMessage(String from, String message) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev625086.app643414.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev625086.app643414.extra.ERROR_MESSAGE", message);
        broadcast.putExtra("com.mivorio.dev625086.app643414.extra.FILE", from);
        broadcastManager.sendBroadcast(broadcast);
    }

    final void broadcastCancelled(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev625086.app643414.AudioCache.broadcast.CANCELLED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev625086.app643414.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    final void broadcastLoaded(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev625086.app643414.AudioCache.broadcast.LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev625086.app643414.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * An empty key or the current key changes nothing. When no file is current yet, the active
     * map, which may already hold downloads, is merged into the new file's map. Otherwise the
     * current map is registered and saved under its own name, and the switch is made without
     * merging, so entries from one file do not leak into another.
     */
    @Override public void selectFile(final @NonNull String key) {
        if (key.length() > 0) {
            if (cache != null) {
                if (key.equals(currentFile))
                    return;
                if (currentFile == null || currentFile.length() <= 0) {
                    switchCache(key, true);
                } else {
                    registerCacheMap(currentFile, cache);
                    saveCache(currentFile);
                    switchCache(key, false);
                }
            } else {
                switchCache(key, false);
            }
        }
    }

    /**
     * Skipped for a file already flagged as not found, and for the current file. The loader is
     * sent MERGE_AND_DELETE, so its LOADED result goes through mergeCache rather than switchCache,
     * and loadingFile is left untouched.
     */
    @Override public void prefetch(final @NonNull String key) {
        if (key.length() > 0) {
            boolean notFound = false;
            if (key != null && key.length() > 0) {
                SharedPreferences preferences = getSharedPreferences(AudioCacheService.class.getSimpleName(), 0);
                if (preferences != null)
                    notFound = preferences.getBoolean("notfound_"+key, false);
            }
            if (!notFound && !key.equals(currentFile)) {
                Intent prefetch = new Intent(this, AudioCacheLoader.class);
                prefetch.putExtra("com.mivorio.dev625086.app643414.extra.FILENAME", key);
                prefetch.putExtra("com.mivorio.dev625086.app643414.extra.MERGE_AND_DELETE", true);
                startService(prefetch);
            }
        }
    }

    /**
     * This accessor and the ones below fall back to "", false, an empty item or no action while
     * cache is null, which is the case after onDestroy.
     */
    @Override public String getCacheDirectory() {
        return cache != null ? cache.getDirectory() : "";
    }

    @Override public @NonNull String getFilePath(final @NonNull String key) {
        return cache != null ? cache.getFilePath(key) : "";
    }

    @Override public String getTempPath(final @NonNull String key) {
        return cache != null ? cache.getTempPath(key) : "";
    }

    @Override public void setStatus(final @NonNull String key, final @NonNull CacheItem.CacheState state) {
        if (cache != null)
            cache.setState(key, state);
    }

    @Override public void setProgress(final @NonNull String key, final int progress) {
        if (cache != null)
            cache.setProgress(key, progress);
    }

    @Override public void setProgressStatus(final @NonNull String key, final int progress, final @NonNull CacheItem.CacheState state) {
        if (cache != null)
            cache.setProgress(key, progress, state);
    }

    @Override public void setMerged(final @NonNull String key, final boolean isMerged) {
        if (cache != null)
            cache.setMerged(key, isMerged);
    }

    @Override public boolean isCached(final @NonNull String key) {
        return cache != null && cache.isCached(key);
    }

    @Override public boolean isDownloaded(final @NonNull String key) {
        return cache != null && cache.hasEntry(key);
    }

    /**
     * Gets the cached status of an item.
     * @param key Item key.
     * @return CacheItem or EMPTY.
     */
    @Override public @NonNull CacheItem getItem(final @NonNull String key) {
        return cache != null ? cache.getItem(key) : CacheItem.empty();
    }

    /**
     * Same as startDownload with no overwrite, no autoplay and no play intent.
     */
    @Override public boolean queueDownload(final @NonNull String uri) {
        return startDownload(uri, false, false, null);
    }

    /**
     * Returns true if the URI is already pending, a download was started, or the file is already
     * on disk. Returns false if downloading is not allowed, the URI is null or empty, or there is
     * no cache. A download starts when overwrite is set, the URI is not cached, or its cached file
     * no longer exists; for example, an entry whose file was removed from disk is downloaded
     * again.
     */
    @Override public boolean startDownload(
            final @NonNull String uri,
            boolean overwrite,
            boolean autoplay,
            PendingIntent playIntent) {
        if (isPending(uri))
            return true;
        if (cache != null && uri != null && uri.length() > 0) {
            if (overwrite || !cache.isCached(uri) || !(new File(cache.getFilePath(uri))).exists()) {
                if (CacheSettings.canDownload()) {
                    // A task is counted and the notification posted only for a download that starts.
                    startForegroundNotification(getNotificationBuilder().setContentText("").build());
                    cache.setState(uri, CacheItem.CacheState.QUEUED);
                    (new File(cache.getDirectory())).mkdirs();
                    // A fresh temp path is recorded on the entry, while the downloader is given
                    // the entry's final file path as TO_PATH.
                    String filePath = cache.newTempPath(uri);
                    cache.setTempPath(uri, filePath);
                    Intent download = new Intent(this, FileDownloader.class);
                    download.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", uri);
                    download.putExtra("com.mivorio.dev625086.app643414.extra.TO_PATH", cache.getFilePath(uri));
                    download.putExtra("com.mivorio.dev625086.app643414.extra.ACCEPT_HEADER", "audio/*");
                    download.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", autoplay);
                    // The download is tagged with the file that is active now, so after a later
                    // switch the receiver can tell that the result belongs to another cache file.
                    download.putExtra("com.mivorio.dev625086.app643414.extra.AUDIO_CACHE_FILENAME", currentFile);
                    download.putExtra("com.mivorio.dev625086.app643414.extra.TIMESTAMP", System.currentTimeMillis());
                    if (playIntent != null)
                        download.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY_INTENT", playIntent);
                    download.putExtra("com.mivorio.dev625086.app643414.extra.OVERWRITE", false);
                    ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                    unacceptableMimeTypes.add("text/html");
                    download.putStringArrayListExtra("com.mivorio.dev625086.app643414.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                    startService(download);
                    // Marked pending only after the service has been started. The DOWNLOADING
                    // broadcast adds the URI again, which the set ignores.
                    addPending(uri);
                    return true;
                } else {
                    // Not allowed
                    return false;
                }
            } else {
                // already downloaded
                cache.setState(uri, CacheItem.CacheState.READY);
                // No task was counted on this path, so no finishTask call has to follow.
                broadcastAlreadyInCache(uri, cache.getFilePath(uri));
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only on QUEUED or DOWNLOADING entries. State and task cleanup happen later, when the
     * downloader's CANCELLED broadcast reaches FileDownloaderReceiver.
     */
    public void cancelDownload(final @NonNull String uri) {
        if (cache != null) {
            if (uri != null && uri.length() > 0) {
                CacheItem.CacheState state = cache.getState(uri);
                if (state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING) {
                    Intent cancel = new Intent(FileDownloaderReceiver.ACTION_CANCEL, null, getApplicationContext(), FileDownloader.class);
                    cancel.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", uri);
                    cancel.putExtra("com.mivorio.dev625086.app643414.extra.TIMESTAMP", System.currentTimeMillis());
                    cancel.putExtra("com.mivorio.dev625086.app643414.extra.AUDIO_CACHE_FILENAME", currentFile);
                    startService(cancel);
                }
            }
        }
    }

    /**
     * Returns true whenever downloading is allowed and the URI is cached, even if the path is
     * empty or the deletion later fails. An existing file is deleted in the background, and the
     * entry is reset to READY and unmerged only on success. A file already missing resets the
     * entry at once without a broadcast.
     */
    @Override public boolean deleteCachedFile(final @NonNull String uri) {
        if (cache != null && uri != null && uri.length() > 0) {
            //noinspection ConstantConditions
            if (CacheSettings.canDownload() && cache.isCached(uri)) {
                final String path = cache.getFilePath(uri);
                if (path != null && path.length() > 0) {
                    if ((new File(path)).exists()) {
                        FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                            @Override public void onResult(boolean success) {
                                if (success) {
                                    cache.setMerged(uri, false);
                                    cache.setState(uri, CacheItem.CacheState.READY);
                                    broadcastDeleted(uri, path);
                                } else {
                                    broadcastErrorMessage(uri, AudioCacheService.this.getString(R.string.unable_to_delete_file, path));
                                }
                            }
                        });
                        task.execute(path);
                    } else {
                        cache.setMerged(uri, false);
                        cache.setState(uri, CacheItem.CacheState.READY);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override public IBinder onBind(Intent intent) {
        // A new binder is built for each bind. Returning true from onUnbind makes the platform
        // call onRebind for later binds instead of onBind.
        return new LocalBinder<>(this);
    }

    @Override public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Sets up the broadcast manager and notification channel before any receiver can fire, because
     * the receivers and startDownload use both. The field initialiser has already built a map, so
     * it is replaced only when it is null or the EMPTY sentinel. Each receiver is registered once,
     * and registering the saver and loader receivers resets savingFile and loadingFile.
     */
    @Override public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            String notificationChannelId = "audio_cache";
            String channelName = getString(R.string.audio_manager_notification_channel);
            // Low importance with no lights, vibration, badge or lock-screen display keeps the
            // progress notification quiet.
            NotificationChannel audioNotificationChannel = new NotificationChannel(notificationChannelId, channelName,
                    NotificationManager.IMPORTANCE_LOW);
            audioNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            audioNotificationChannel.setShowBadge(false);
            audioNotificationChannel.enableLights(false);
            audioNotificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(audioNotificationChannel);
        }
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(getDefaultCacheSize(), mapListener);
        }
        cache.statusListener = statusListener;
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter(FileDownloaderReceiver.ACTION_DOWNLOADED);
            filter.addAction(FileDownloaderReceiver.ACTION_DOWNLOADING);
            filter.addAction(FileDownloaderReceiver.ACTION_PROGRESS);
            filter.addAction(FileDownloaderReceiver.ACTION_CANCELLED);
            filter.addAction(FileDownloaderReceiver.ACTION_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
                broadcastManager.registerReceiver(downloaderReceiver, filter);
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter(AudioCacheSaverReceiver.ACTION_SAVED);
            filter.addAction(AudioCacheSaverReceiver.ACTION_CANCELLED);
            filter.addAction(AudioCacheSaverReceiver.ACTION_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                savingFile = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter(AudioCacheLoaderReceiver.ACTION_LOADED);
            filter.addAction(AudioCacheLoaderReceiver.ACTION_FILE_NOT_FOUND);
            filter.addAction(AudioCacheLoaderReceiver.ACTION_CANCELLED);
            filter.addAction(AudioCacheLoaderReceiver.ACTION_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFile = "";
            }
        }
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter(AudioCacheUpdaterReceiver.ACTION_SAVED);
            filter.addAction(AudioCacheUpdaterReceiver.ACTION_CANCELLED);
            filter.addAction(AudioCacheUpdaterReceiver.ACTION_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null)
                broadcastManager.registerReceiver(updaterReceiver, filter);
        }
    }

    @Override public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Receivers are unregistered first, so a saver result arriving after this point goes
     * unhandled. Then any unsaved change is saved. Detaching the listeners stops a map that is
     * still held in the static table from calling back into this destroyed service.
     */
    @Override public void onDestroy() {
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveIfChanged();
        if (cache != null) {
            cache.statusListener = null;
            cache.deleteListener = null;
        }
        cache = null;
        super.onDestroy();
    }

    /**
     * START and SET_ITEM fall through with no work. For SAVE_CACHE and LOAD_CACHE, a missing or
     * empty FILENAME falls back to currentFile; if that is empty too, startSaver and startLoading
     * ignore the request.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        if (action.equals("com.mivorio.dev625086.app643414.AudioCache.action.START")) {
        } else if (action.equals("com.mivorio.dev625086.app643414.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.FILENAME");
            if (filename == null || filename.length() == 0)
                if (currentFile != null && currentFile.length() > 0)
                    filename = currentFile;
            boolean onlyIfChanged = intent.getBooleanExtra("com.mivorio.dev625086.app643414.extra.ONLY_IF_CHANGED", false);
            // With ONLY_IF_CHANGED set, a save starts only when hasUnsavedChanges is true; without
            // it, the save always starts.
            if (!onlyIfChanged || hasUnsavedChanges())
                saveCache(filename);
        } else if (action.equals("com.mivorio.dev625086.app643414.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.FILENAME");
            if (filename == null || filename.length() == 0)
                if (currentFile != null && currentFile.length() > 0)
                    filename = currentFile;
            startLoading(filename);
        } else if (action.equals("com.mivorio.dev625086.app643414.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD")) {
            String uri = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev625086.app643414.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", false);
            PendingIntent playIntent = intent.getParcelableExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY_INTENT");
            startDownload(uri, overwrite, autoplay, playIntent);
        } else if (action.equals("com.mivorio.dev625086.app643414.AudioCache.action.DELETE")) {
            deleteCachedFile(intent.getStringExtra("com.mivorio.dev625086.app643414.extra.FROM_URI"));
        }
        // START_NOT_STICKY: the system does not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Ignores results for any name other than savingFile. All three outcomes clear savingFile and
     * start the pending load, but only SAVED moves lastSaveTime forward and so marks the changes
     * as saved.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        public static final String ACTION_SAVED = "com.mivorio.dev625086.app643414.AudioCacheSaver.broadcast.SAVED";
        public static final String ACTION_CANCELLED = "com.mivorio.dev625086.app643414.AudioCacheSaver.broadcast.CANCELLED";
        public static final String ACTION_ERROR = "com.mivorio.dev625086.app643414.AudioCacheSaver.broadcast.ERROR";
        public static final String EXTRA_FILENAME = "com.mivorio.dev625086.app643414.extra.FILENAME";

        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SAVED.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFile)) {
                    lastSaveTime = saveStartTime;
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.mivorio.dev625086.app643414.AudioCache.broadcast.SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.mivorio.dev625086.app643414.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(broadcast);
                    savingFile = "";
                    // If switch to new cache was pending, do it now
                    if (pendingFile != null && pendingFile.length() > 0) {
                        startLoading(pendingFile);
                        pendingFile = "";
                    }
                }
            } else if (ACTION_CANCELLED.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFile)) {
                    broadcastCancelled(filename);
                    savingFile = "";
                    // If switch to new cache was pending, do it now
                    if (pendingFile != null && pendingFile.length() > 0) {
                        startLoading(pendingFile);
                        pendingFile = "";
                    }
                }
            } else if (ACTION_ERROR.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFile)) {
                    broadcastError();
                    savingFile = "";
                    // If switch to new cache was pending, do it now
                    if (pendingFile != null && pendingFile.length() > 0) {
                        startLoading(pendingFile);
                        pendingFile = "";
                    }
                }
            }

        }
    }

    /**
     * Accepts a download event when it was tagged with the current file or when the active map
     * already has an entry for the URI. Events for other files pass the first test only through
     * hasEntry.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        public static final String ACTION_DOWNLOADING = "com.mivorio.dev625086.app643414.FileDownloader.broadcast.DOWNLOADING";
        public static final String ACTION_DOWNLOADED = "com.mivorio.dev625086.app643414.FileDownloader.broadcast.DOWNLOADED";
        public static final String ACTION_PROGRESS = "com.mivorio.dev625086.app643414.FileDownloader.broadcast.PROGRESS";
        public static final String ACTION_CANCELLED = "com.mivorio.dev625086.app643414.FileDownloader.broadcast.CANCELLED";
        public static final String ACTION_ERROR = "com.mivorio.dev625086.app643414.FileDownloader.broadcast.ERROR";
        public static final String ACTION_CANCEL = "com.mivorio.dev625086.app643414.FileDownloader.action.CANCEL";

        @Override public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String cacheFilename = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.AUDIO_CACHE_FILENAME");
            boolean isCurrent = cacheFilename != null && cacheFilename.equals(currentFile);

            if (ACTION_DOWNLOADING.equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        (isCurrent || cache.hasEntry(fromUri))) {
                    String toPath = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.TO_PATH");
                    cache.setState(fromUri, CacheItem.CacheState.DOWNLOADING);
                    addPending(fromUri);
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.mivorio.dev625086.app643414.AudioCache.broadcast.DOWNLOADING");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", fromUri);
                    broadcast.putExtra("com.mivorio.dev625086.app643414.extra.TO_PATH", toPath);
                    broadcastManager.sendBroadcast(broadcast);
                }
                return;
            }
            // Marks the entry merged and DOWNLOADED and fires autoplay, then finishes the task if
            // the download was current or pending. When the download was tagged with another file,
            // it is also handed to AudioCacheUpdater with the original extras plus KEY and PATH.
            // Because the URI was removed from pendingUrls above, AudioCacheUpdaterReceiver then
            // sees it as not pending and does not finish the task a second time.
            if (ACTION_DOWNLOADED.equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.FROM_URI");
                boolean current = false;
                if (fromUri != null && fromUri.length() > 0) {
                    if (isCurrent || cache.hasEntry(fromUri)) {
                        String toPath = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.TO_PATH");
                        cache.setMerged(fromUri, true);
                        cache.setState(fromUri, CacheItem.CacheState.DOWNLOADED);
                        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", false);
                        if (autoplay) {
                            PendingIntent playIntent = intent.getParcelableExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY_INTENT");
                            if (playIntent != null) {
                                try {
                                    playIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // not much we can do; apparently it's been canceled
                                }
                            }
                        }
                        // Worked out before removePendingUrl, since isPending would return false
                        // afterwards.
                        current = isCurrent || isPending(fromUri);
                        removePendingUrl(fromUri);
                        broadcastDownloaded(fromUri, toPath);
                        if (current)
                            finishTask();
                    }
                    if (!isCurrent) {
                        String toPath = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.TO_PATH");
                        if (cacheFilename != null && cacheFilename.length() > 0)
                            if (fromUri.length() > 0 && toPath != null && toPath.length() > 0) {
                                Intent update = new Intent(
                                        "com.mivorio.dev625086.app643414.AudioCacheUpdater.action.SET_DOWNLOADED",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheUpdater.class);
                                if (intent != null)
                                    update.putExtras(intent.getExtras());
                                update.putExtra("com.mivorio.dev625086.app643414.extra.AUDIO_CACHE_FILENAME", cacheFilename);
                                update.putExtra("com.mivorio.dev625086.app643414.extra.KEY", fromUri);
                                update.putExtra("com.mivorio.dev625086.app643414.extra.PATH", toPath);
                                ContextCompat.startForegroundService(AudioCacheService.this, update);
                            }
                    }
                }
                return;
            }
            // Reposts the foreground notification's id with the file's base name and a byte-based
            // progress bar, so progress replaces the blank text set when the download started.
            if (ACTION_PROGRESS.equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        (isCurrent || cache.hasEntry(fromUri))) {
                    long progressBytes = intent.getLongExtra("com.mivorio.dev625086.app643414.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.mivorio.dev625086.app643414.extra.TOTAL_BYTES", 0);
                    String filePath = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.TO_PATH");
                    String displayName = filePath != null ? baseName(filePath) : "";
                    Notification notification =
                        getNotificationBuilder()
                            .setContentText(displayName)
                            .setProgress((int)totalBytes, (int)progressBytes, false)
                            .build();
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
                return;
            }
            // The entry is always marked CANCELLED, but a task is finished only if the event is
            // current or the URI is pending. This keeps activeTasks from dropping for downloads
            // that were never counted.
            if (ACTION_CANCELLED.equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        (isCurrent || cache.hasEntry(fromUri))) {
                    cache.setState(fromUri, CacheItem.CacheState.CANCELLED);
                    if (isCurrent || isPending(fromUri)) {
                        removePendingUrl(fromUri);
                        finishTask();
                    }
                }
                return;
            }
            // A non-empty ERROR_MESSAGE is passed on together with the URI; otherwise only the
            // plain ERROR broadcast is sent. The task bookkeeping follows the same rule as
            // cancellation.
            if (ACTION_ERROR.equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 &&
                        (isCurrent || cache.hasEntry(fromUri))) {
                    cache.setState(fromUri, CacheItem.CacheState.ERROR);
                    String message = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.ERROR_MESSAGE");
                    if (message == null || message.length() <= 0) {
                        broadcastError();
                    } else {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev625086.app643414.AudioCache.broadcast.ERROR");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("com.mivorio.dev625086.app643414.extra.ERROR_MESSAGE", message);
                        broadcast.putExtra("com.mivorio.dev625086.app643414.extra.FILE", fromUri);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    if (isCurrent || isPending(fromUri)) {
                        removePendingUrl(fromUri);
                        finishTask();
                    }
                }
            }
        }
    }

    /**
     * A LOADED result carrying MERGE_AND_DELETE comes from prefetch and goes to mergeCache. A
     * plain load is applied only if its file is still current, because selectFile may have moved
     * on while it loaded.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        public static final String ACTION_LOADED = "com.mivorio.dev625086.app643414.AudioCacheLoader.broadcast.LOADED";
        public static final String ACTION_FILE_NOT_FOUND = "com.mivorio.dev625086.app643414.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
        public static final String ACTION_CANCELLED = "com.mivorio.dev625086.app643414.AudioCacheLoader.broadcast.CANCELLED";
        public static final String ACTION_ERROR = "com.mivorio.dev625086.app643414.AudioCacheLoader.broadcast.ERROR";

        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_LOADED.equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.mivorio.dev625086.app643414.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        if (mergeCache(filename)) {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    } else if (filename.equals(currentFile)) {
                        switchCache(filename, true);
                        if (filename.equals(pendingFile))
                            pendingFile = "";
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                        loadingFile = "";
                    }
                }
            } else if (ACTION_CANCELLED.equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.FILENAME");
                if (filename != null && filename.equals(loadingFile)) {
                    broadcastCancelled(filename);
                    loadingFile = "";
                }
            } else if (ACTION_FILE_NOT_FOUND.equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.FILENAME");
                if (intent.getBooleanExtra("com.mivorio.dev625086.app643414.extra.MERGE_AND_DELETE", false)) {
                    AudioCacheService.markNotFound(AudioCacheService.this, filename);
                } else if (filename != null && filename.equals(loadingFile)) {
                    broadcastError();
                    loadingFile = "";
                }

            } else if (ACTION_ERROR.equals(action) &&
                    !intent.getBooleanExtra("com.mivorio.dev625086.app643414.extra.MERGE_AND_DELETE", false)) {
                String filename = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.FILENAME");
                if (filename != null && filename.equals(loadingFile)) {
                    broadcastError();
                    loadingFile = "";
                }
            }
        }
    }

    /**
     * Handles the results of updates that record a download in a cache file other than the active
     * one. A pending key finishes its task on any outcome, and SAVED also fires autoplay and
     * broadcasts DOWNLOADED.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        public static final String ACTION_SAVED = "com.mivorio.dev625086.app643414.AudioCacheUpdater.broadcast.SAVED";
        public static final String ACTION_CANCELLED = "com.mivorio.dev625086.app643414.AudioCacheUpdater.broadcast.CANCELLED";
        public static final String ACTION_ERROR = "com.mivorio.dev625086.app643414.AudioCacheUpdater.broadcast.ERROR";

        @Override public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ACTION_SAVED.equals(action)) {
                String key = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.KEY");
                if (key != null && key.length() > 0) {
                    String filePath = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", false);
                    if (autoplay) {
                        PendingIntent playIntent = intent.getParcelableExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY_INTENT");
                        if (playIntent != null) {
                            try {
                                playIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // not much we can do; apparently it's been canceled
                            }
                        }
                    }
                    // A key that is no longer pending had its task finished already when the
                    // download event came in, so only the broadcast is sent.
                    boolean current = isPending(key);
                    if (current) {
                        removePendingUrl(key);
                        broadcastDownloaded(key, filePath);
                        finishTask();
                    } else {
                        broadcastDownloaded(key, filePath);
                    }
                }
            } else if (ACTION_CANCELLED.equals(action)) {
                String key = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.KEY");
                if (key != null && key.length() > 0 && isPending(key)) {
                    removePendingUrl(key);
                    finishTask();
                }
            } else if (ACTION_ERROR.equals(action)) {
                String key = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.KEY");
                if (key != null && key.length() > 0 && isPending(key)) {
                    removePendingUrl(key);
                    finishTask();
                }
            }
        }
    }

}
