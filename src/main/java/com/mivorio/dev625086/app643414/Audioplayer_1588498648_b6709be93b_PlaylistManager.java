/*
 * Runs playlist loading, expanding and saving one request at a time on the service's worker
 * thread, driven by LOAD, EXPAND, SAVE and CANCEL intents. A load reads a file through a
 * PlaylistLoader and keeps the result in the static currentPlaylist. An expand builds a new
 * playlist from currentPlaylist plus four string-array resources, and may then save it. A save
 * writes currentPlaylist to a file. Each step records a PlaylistStatus in both the status field
 * and shared preferences, so other components can poll it through readStatus, and each outcome is
 * sent as a local broadcast. CANCEL is intercepted in onStartCommand on the main thread, which
 * marks the running loader or expander and sets cancelled.
 */
package com.mivorio.dev625086.app643414;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that loads, expands and saves the current {@link Playlist}
 * in a background thread.
 * <p>
 * Uses the {@link Playlist.PlaylistLoader} and {@link Playlist.PlaylistExpander}
 * classes for the work. The status of the last operation is kept in the shared
 * preferences, and the results are reported as local broadcasts
 * (PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED, PLAYLIST_SAVED and ERROR).
 * </p>
 */
public class Audioplayer_1588498648_b6709be93b_PlaylistManager extends IntentService {
    /**
     * Static, so it is shared by every instance of this service and by callers of
     * getCurrentPlaylist and setCurrentPlaylist; LOAD and EXPAND replace it only on success.
     */
    private static Playlist currentPlaylist = null;
    private LocalBroadcastManager broadcastManager;

    /**
     * Last status set by setStatus; the NOT_LOADED and ERROR broadcasts report its name as
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /*
     * Set cancelled to true to halt all operations in this playlist manager.
     */
    private volatile boolean cancelled;
    /**
     * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
     * onHandleIntent assigns and uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1588498648_b6709be93b_PlaylistManager() {
        super("Audioplayer_1588498648_b6709be93b_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service load the playlist from the given
     * file without checking its age.
     */
    static Intent createLoadIntent(Context context,
                                          String filename) {
        // A max age of 0 turns off the staleness check in loadPlaylist, so any readable file is
        // accepted however old it is.
        final Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1588498648_b6709be93b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // cancels a load or expand operation running in this PlaylistManager
        if (status != PlaylistStatus.SAVING && loader != null &&
                (loader.isPending() || loader
                        .isRunning())) {
            loader.state = Playlist
                    .PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander
                .isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on one worker thread, one intent after another, so only one of
        // load, expand or save runs at a time within an instance.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default applies only when the extra is missing; createLoadIntent always puts
                // 0.
                long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename skips loading and reports ERROR_LOADING with an ERROR
                // broadcast.
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

                    // Once cancelled has been set, every later LOAD handled by this instance is
                    // reported as CANCELLED_LOADING, and any playlist that was read is dropped
                    // without updating currentPlaylist.
                    if (cancelled || (loader != null && loader
                            .isCancelled()) ||
                            (expander !=
                                    null && expander.isCancelled())) {
                        // the load was cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        /*
                         * Broadcast whether or not the playlist was found.
                         */
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent taskEndIntent = new Intent();
                                taskEndIntent.setAction(ACTION_PLAYLIST_LOADED);
                                taskEndIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist changes only here, when a load succeeds and was
                                // not cancelled.
                                currentPlaylist = playlist;
                                taskEndIntent.putExtra(EXTRA_FILENAME, filename);
                                taskEndIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(taskEndIntent);
                            }
                        } else {
                            // Receivers tell stale, missing and unreadable files apart by
                            // EXTRA_STATUS.
                            Intent taskEndIntent = new Intent();
                            taskEndIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            taskEndIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status comes from loadPlaylist, for example STALE for a file
                            // that is too old, NOT_FOUND for a missing file, or ERROR_LOADING when
                            // open failed or an IOException was thrown.
                            taskEndIntent.putExtra(EXTRA_STATUS, this.status.name());
                            taskEndIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(taskEndIntent);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Works on a snapshot of the static field, so a LOAD or setCurrentPlaylist that
                // replaces it later does not affect this expansion.
                Playlist savedPlaylist = currentPlaylist;
                if (savedPlaylist != null) {
                    String savedPlaylistId = savedPlaylist.id;
                    // Each id defaults to 0 when missing. Resources.getStringArray throws
                    // Resources.NotFoundException for an id it cannot find, so callers must supply
                    // all four ids.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename forces no save. A null filename keeps the extra's value,
                    // and in that case savePlaylist rejects the null name with ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(filename) ? false :
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;

                    // Exits before any resource is read if CANCEL was already seen by this
                    // instance.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, savedPlaylist.id);
                        return;
                    } else {

                    /*
                     * Expand the current playlist using the string arrays
                     * from the resources.
                     */
                        if (savedPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Stored in the field before expanding so that onStartCommand or
                                // onDestroy on the main thread can cancel it while expand runs.
                                expander = new Playlist.PlaylistExpander(savedPlaylist.id, savedPlaylist.title);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] types = resources.getStringArray(trackTypesResId);
                                    // The expanded playlist takes its metadata from the current
                                    // one; only the track lists come from resources.
                                    expander.description = savedPlaylist.description;
                                    expander.album = savedPlaylist.album;
                                    expander.artist = savedPlaylist.artist;
                                    expander.imageUrl = savedPlaylist.imageUrl;
                                    expandedPlaylist = expander
                                            .expand(files, titles, descriptions, types)
                                            .build();
                                }
                            }
                        }
                    }

                    // A cancel that arrives during expand discards the built playlist, and
                    // currentPlaylist is left as it was.
                    if (expander != null && expander.isCancelled()) {
                        // Cancellation was signalled before or while running onHandleIntent.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, savedPlaylistId);
                        return;
                    }

                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told about the new playlist before currentPlaylist is
                        // replaced and the EXPANDED broadcast is sent.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent taskEndIntent = new Intent();
                            taskEndIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            taskEndIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            taskEndIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(taskEndIntent);
                        }
                        // Saving runs synchronously on this thread after the broadcast, so
                        // EXPANDED is followed by either SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, savedPlaylistId);
                    }
                } else {
                    // There is no current playlist to expand, so the error broadcast carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current when this intent is handled. A null playlist
                // or a missing filename results in ERROR_SAVING.
                Playlist savedPlaylist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(savedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /*
     * Retrieves the playlist for the given playlist file. A positive maximum age
     * makes a playlist older than that count as stale, in which case null is returned.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        // Returns a playlist only when the file opened, was not cancelled and was fresh enough; in
        // every other case it returns null, and the reason is left in status.
        Playlist playlist = null;
        PlaylistStatus loadStatus = this.status;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Time is taken before open, so the time spent opening does not count toward the
                // playlist's age.
                long now = System.currentTimeMillis();

                loader.open(this, filename);

                // A failure sets ERROR_LOADING, a cancel leaves LOADING; null is returned.
                if (loader.isCancelled() || loader.hasFailed()) {
                    // nothing to read
                    if (loader.hasFailed()) {
                        loadStatus = PlaylistStatus.ERROR_LOADING;
                        setStatus(loadStatus);
                    }
                } else {
                    // Example: with a max age of 60000 and a timestamp 90000 ms ago, the age is
                    // 90000, which exceeds 60000, so the result is STALE and null. A timestamp in
                    // the future gives a negative age and is also STALE.
                    long playlistAge = now - loader.timestamp;
                    if (maxAgeMilliseconds > 0L && (
                            playlistAge < 0L ||
                                    playlistAge > maxAgeMilliseconds)) {
                        loadStatus = PlaylistStatus.STALE;
                        setStatus(loadStatus);
                    } else {
                        // FRESH is set only after readPlaylist returns. An IOException thrown by
                        // it lands in the catch below as ERROR_LOADING.
                        playlist = loader.readPlaylist(this);
                        loadStatus = PlaylistStatus.FRESH;
                        setStatus(loadStatus);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                loadStatus = PlaylistStatus.NOT_FOUND;
                setStatus(loadStatus);
            } catch (IOException e) {
                e.printStackTrace();
                loadStatus = PlaylistStatus.ERROR_LOADING;
                setStatus(loadStatus);
            }
        }
        return playlist;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel reaches a load or
        // expand that is already running on the worker thread. The cancelled flag stays set for
        // the rest of this instance's life.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The cancel intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /*
     * Private helper methods.
     */

    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Reuses the loader field, so after a save, onStartCommand or onDestroy act on this save
        // loader.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);

    }

    /**
     * Writes both the in-memory status and the preference, so readStatus in other components sees
     * each change.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(PREFS_KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent taskEndIntent = new Intent();
        taskEndIntent.setAction(ACTION_PLAYLIST_SAVED);
        taskEndIntent.addCategory(Intent.CATEGORY_DEFAULT);
        taskEndIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(taskEndIntent);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, so the status is stored before
     * the broadcast that follows it.
     */
    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(PREFS_PLAYLIST_MGR, 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Receivers learn which step failed from EXTRA_STATUS. The filename and id extras are present
     * only when they are known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent taskEndIntent = new Intent();
        taskEndIntent.setAction(ACTION_ERROR);
        taskEndIntent.addCategory(Intent.CATEGORY_DEFAULT);
        taskEndIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            taskEndIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            taskEndIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(taskEndIntent);
    }

    /*
     * Namespace helpers
     */

    public static String getPackagePrefix() {
        // Used as the prefix for the action and broadcast names; the extras use their own literal
        // prefix.
        return "com.mivorio.dev625086.app643414.Audioplayer_1588498648_b6709be93b.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist savedPlaylist) {
        currentPlaylist = savedPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns UNKNOWN when no status has been stored. PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored string does not match a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        PlaylistStatus returnStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_PLAYLIST_MGR, 0);
        if (settings != null && settings.contains(PREFS_KEY_STATUS)) {
            returnStatus = PlaylistStatus.valueOf(settings.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return returnStatus;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return PlaylistStatus.EXPANDING == readStatus(contextWrapper);
    }

    /**
     * Reads the persisted status, not the field, so it reflects the last step recorded by any
     * instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus mgrStatus = readStatus(contextWrapper);
        return mgrStatus == PlaylistStatus.LOADING || mgrStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus mgrStatus = readStatus(contextWrapper);
        return mgrStatus == PlaylistStatus.SAVING || mgrStatus == PlaylistStatus.EXPANDING;
    }

    /*
 * Namespace constants
 */
    private static final String PREFS_PLAYLIST_MGR = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_b6709be93b.PlaylistManager";
    /**
     * This single key is overwritten by each setStatus call, so only the latest status is kept.
     */
    private static final String PREFS_KEY_STATUS = "STATUS";

    /**
     * These call getPackagePrefix during static initialisation; each resolves to the prefix
     * followed by "action." and the name.
     */
    private static final String ACTION_LOAD = getPackagePrefix() + "action.LOAD";
    private static final String ACTION_SAVE = getPackagePrefix() + "action.SAVE";
    private static final String ACTION_EXPAND = getPackagePrefix() + "action.EXPAND";
    private static final String ACTION_CANCEL = getPackagePrefix() + "action.CANCEL";

    private static final String EXTRA_FILENAME = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev625086.app643414.PlaylistManager.extra" + "" +
            ".MAX_AGE_MILLISECS";



    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra" + "" +
            ".FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra" + "" +
            ".DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra" + "" +
            ".TRACK_TYPES_RES_ID";

    private static final String EXTRA_STATUS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev625086.app643414.PlaylistManager.extra" + "" +
            ".SAVE_AFTER_EXPANDING";

    private static final String ACTION_PLAYLIST_LOADED = getPackagePrefix() + "broadcast" +
            ".PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = getPackagePrefix() + "broadcast" +
            ".PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED = getPackagePrefix() + "broadcast" +
            ".PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED = getPackagePrefix() + "broadcast" +
            ".PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR = getPackagePrefix() + "broadcast.ERROR";
}
