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
 * This service performs long-running actions on {@link Playlist}s in a background thread: loading a playlist from
 * a file, expanding the current playlist from string-array resources, and saving the current playlist to a file.
 * These actions start when the service receives an Intent. The current status is kept in the shared preferences so
 * that any activity can check it, and local broadcasts notify activities when an action completes or fails.
 */
public class Audioplayer_1588498648_3b3026ea62_PlaylistManager extends IntentService {
    /**
     * Name of the private preferences file that holds the status; readStatus and saveStatus both
     * use it, so other components can read what this service writes.
     */
    private static final String preferencesName =
            "com.mivorio.dev625086.app643414.Audioplayer_1588498648_3b3026ea62.PlaylistManager";

    /**
     * Prefix of the actions broadcast by the service.
     */
    public static final String PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX =
        "com.mivorio.dev625086.app643414.Audioplayer_1588498648_3b3026ea62.PlaylistManager.broadcast.";

    /**
     * Prefix of the actions handled by the service.
     */
    public static final String PLAYLIST_MANAGER_ACTION_PREFIX =
        "com.mivorio.dev625086.app643414.Audioplayer_1588498648_3b3026ea62.PlaylistManager.action.";

    /**
     * Action to broadcast when the playlist is loaded.
     */
    public static final String PLAYLIST_MANAGER_BROADCAST_ACTION_PLAYLIST_LOADED =
        PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";

    /**
     * Action to broadcast when loading the playlist fails.
     */
    public static final String PLAYLIST_MANAGER_BROADCAST_ACTION_PLAYLIST_NOT_LOADED =
        PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";

    /**
     * Action to broadcast when loading, expanding or saving a playlist fails or is cancelled.
     */
    public static final String PLAYLIST_MANAGER_BROADCAST_ACTION_ERROR =
        PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "ERROR";

    /**
     * Action to broadcast when the playlist has been expanded.
     */
    public static final String PLAYLIST_MANAGER_BROADCAST_ACTION_PLAYLIST_EXPANDED =
        PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";

    /**
     * Action to broadcast when the playlist has been saved.
     */
    public static final String PLAYLIST_MANAGER_BROADCAST_ACTION_PLAYLIST_SAVED =
        PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";

    /**
     * Action to request that the PlaylistManager load a playlist from a local file. Extras for the intent must
     * include FILENAME; MAX_AGE_MILLISECS is optional.
     */
    public static final String PLAYLIST_MANAGER_ACTION_LOAD =
        PLAYLIST_MANAGER_ACTION_PREFIX + "LOAD";

    /**
     * Action to request that the PlaylistManager expand the current playlist. Extras for the intent are
     * FILES_RES_ID, TITLES_RES_ID, DESCRIPTIONS_RES_ID, TRACK_TYPES_RES_ID, and optionally FILENAME with
     * SAVE_AFTER_EXPANDING.
     */
    public static final String PLAYLIST_MANAGER_ACTION_EXPAND = PLAYLIST_MANAGER_ACTION_PREFIX + "EXPAND";
    /**
     * Action to request that the PlaylistManager save the current playlist. Extras for the intent must include FILENAME.
     */
    public static final String PLAYLIST_MANAGER_ACTION_SAVE = PLAYLIST_MANAGER_ACTION_PREFIX + "SAVE";

    /**
     * Action to request that the current loading or expanding of a playlist be cancelled; the service then stops.
     */
    public static final String PLAYLIST_MANAGER_ACTION_CANCEL = PLAYLIST_MANAGER_ACTION_PREFIX + "CANCEL";

    /**
     * Extra keys use a shorter prefix than the actions, so senders and receivers must use these
     * constants rather than build keys themselves.
     */
    private static final String PLAYLIST_MANAGER_EXTRA_PREFIX =
        "com.mivorio.dev625086.app643414.PlaylistManager.extra.";

    /**
     * Extra identifying the playlist file by filename.
     */
    public static final String PLAYLIST_MANAGER_EXTRA_FILENAME = PLAYLIST_MANAGER_EXTRA_PREFIX + "FILENAME";

    /**
     * Max age in milliseconds for a playlist file to be loaded as "fresh"; an older file is reported as "stale" and
     * not loaded. A value of 0 or less accepts a file of any age. Defaults to one day.
     */
    public static final String PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS = PLAYLIST_MANAGER_EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * Extra holding the status of the PlaylistManager, as a String, when an action was not completed.
     */
    public static final String PLAYLIST_MANAGER_EXTRA_STATUS = PLAYLIST_MANAGER_EXTRA_PREFIX + "STATUS";

    /**
     * Extra identifying the playlist by id in the broadcast message.
     */
    public static final String PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * Extra holding the resource id of the string-array with the track files.
     */
    public static final String PLAYLIST_MANAGER_EXTRA_FILES_RES_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + "FILES_RES_ID";

    /**
     * Extra holding the resource id of the string-array with the track titles.
     */
    public static final String PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + "TITLES_RES_ID";

    /**
     * Extra holding the resource id of the string-array with the track descriptions.
     */
    public static final String PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    /**
     * Extra holding the resource id of the string-array with the track types.
     */
    public static final String PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID = PLAYLIST_MANAGER_EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * Extra indicating if the playlist should be saved after it is expanded.
     */
    public static final String PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING =
        PLAYLIST_MANAGER_EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Key of the status entry in the preferences file; its value is a PlaylistStatus constant
     * name.
     */
    private static final String PLAYLIST_MANAGER_KEY_STATUS = "STATUS";

    /**
     * Static so the playlist outlives this service instance and can be read through
     * getCurrentPlaylist; it is written on the worker thread.
     */
    private static Playlist currentPlaylist;
    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, hence volatile.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1588498648_3b3026ea62_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1588498648_3b3026ea62_PlaylistManager");
    }

    /**
     * Creates an intent for the <code>PlaylistManager</code> that will start the service to load a playlist file
     * regardless of its age.
     * @param context - context, often the starting activity
     * @param filename - file from which to load the playlist
     * @return intent with the action <code>PLAYLIST_MANAGER_ACTION_LOAD</code>.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent manageIntent = new Intent(PLAYLIST_MANAGER_ACTION_LOAD,
            null, context, Audioplayer_1588498648_3b3026ea62_PlaylistManager.class);
        manageIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
        // A max age of 0 makes loadFile accept the file whatever its timestamp.
        manageIntent.putExtra(PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return manageIntent;
    }

    private Playlist loadFile(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the header is read, so read time does not add to the file age.
                long now = System.currentTimeMillis();
                loader.open(Audioplayer_1588498648_3b3026ea62_PlaylistManager.this, filename);
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    // Example: with a max age of 86400000 (one day) and a header timestamp 3 hours
                    // old, fileAge is 10800000 and the file loads as FRESH.
                    long fileAge = now - loader.timestamp;
                    // A negative age (timestamp after now) counts as stale unless every age is
                    // accepted.
                    if (maxAgeMillisecs <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillisecs)) {
                        playlist = loader.readPlaylist(Audioplayer_1588498648_3b3026ea62_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified here, before onHandleIntent sets
                        // currentPlaylist and sends the LOADED broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fileNotFound) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences =
            context.getSharedPreferences(preferencesName, MODE_PRIVATE);
        if (preferences != null &&
            preferences.contains(PLAYLIST_MANAGER_KEY_STATUS)) {
            // The stored value must match a PlaylistStatus constant name; renaming a constant
            // makes valueOf throw for a value already stored under the old name.
            status = PlaylistStatus.valueOf(preferences.getString(
                PLAYLIST_MANAGER_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * @return the preferences name followed by a dot.
     */
    public static String getPreferencesName() {

        return preferencesName + ".";
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);

        } else {
            // Set here as well as in onHandleIntent because the expand path calls this method
            // directly.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(Audioplayer_1588498648_3b3026ea62_PlaylistManager.this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }

    }

    /**
     * Keeps both copies in step: the field feeds the STATUS extra of broadcasts from this
     * instance, the preferences serve readStatus elsewhere. Call it before any broadcast that
     * should carry the new status.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PLAYLIST_MANAGER_KEY_STATUS, newStatus);
    }

    private void broadcastSaved(String filename) {
        Intent playlistSavedIntent = new Intent();
        playlistSavedIntent.setAction(PLAYLIST_MANAGER_BROADCAST_ACTION_PLAYLIST_SAVED);
        playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistSavedIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(playlistSavedIntent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences playlistPreferences = getSharedPreferences(preferencesName, MODE_PRIVATE);
        if (playlistPreferences != null) {
            SharedPreferences.Editor editor = playlistPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a status read right after this returns sees the
                // new value.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(PLAYLIST_MANAGER_BROADCAST_ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn why the action stopped from this status, so setStatus must run before
        // this method.
        errorIntent.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }

    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    static Playlist getCurrentPlaylist() {

        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return  (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; pending or running loads and expansions are
        // cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (PLAYLIST_MANAGER_ACTION_LOAD.equals(action)) {
                // Set before the filename is checked so that readers see LOADING while this intent
                // runs.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
                // 86400000 ms is 24 * 60 * 60 * 1000, one day.
                long maxAgeMillisecs = intent.getLongExtra(PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadFile(filename, maxAgeMillisecs);
                    // Cancellation takes precedence: a playlist read before the cancel was seen
                    // does not replace currentPlaylist.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction(PLAYLIST_MANAGER_BROADCAST_ACTION_PLAYLIST_LOADED);
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending so receivers calling getCurrentPlaylist get the
                            // new playlist.
                            currentPlaylist = playlist;
                            playlistLoadedIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
                            playlistLoadedIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(playlistLoadedIntent);
                        }
                    } else {
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction(PLAYLIST_MANAGER_BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why nothing was loaded, such as STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        playlistNotLoadedIntent.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
                        playlistNotLoadedIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                    }
                }
            } else if (PLAYLIST_MANAGER_ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    // Kept for the error broadcasts sent after the expansion.
                    String playlistId = playlist.id;
                    Playlist expandedPlaylist = null;
                    // All four resource ids are required: a missing extra defaults to 0, and
                    // getStringArray(0) throws Resources.NotFoundException.
                    int filesId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_FILES_RES_ID, 0);
                    int titlesId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID, 0);
                    int descriptionsId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
                    boolean saveAfter = false;
                    // A null filename passes this check; savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfter = intent.getBooleanExtra(PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesId);
                                String[] titles = resources.getStringArray(titlesId);
                                String[] descriptions = resources.getStringArray(descriptionsId);
                                String[] trackTypes = resources.getStringArray(trackTypesId);
                                expander.description = playlist.description;
                                expander.artist = playlist.artist;
                                expander.album = playlist.album;
                                expander.imageUrl = playlist.imageUrl;
                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel seen by the expander takes precedence over any expanded result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction(PLAYLIST_MANAGER_BROADCAST_ACTION_PLAYLIST_EXPANDED);
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending so receivers calling getCurrentPlaylist get the
                            // expanded playlist.
                            currentPlaylist = expandedPlaylist;
                            playlistExpandedIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(playlistExpandedIntent);
                        }
                        // The EXPANDED broadcast goes out first; the status then moves on to
                        // SAVING and SAVED or ERROR_SAVING.
                        if (saveAfter) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (PLAYLIST_MANAGER_ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (PLAYLIST_MANAGER_ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each request arrives, before the intent is queued, so a
        // cancel reaches the loader or expander while onHandleIntent is still busy on the worker
        // thread.
        if (intent != null) {
            final String action = intent.getAction();
            if (PLAYLIST_MANAGER_ACTION_CANCEL.equals(action)) {

                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // After stopSelf, onDestroy runs and cancels whatever is still pending.
                stopSelf();
            }
        }
        // The super call queues the intent for onHandleIntent; CANCEL also gets there and is
        // ignored.
        return super.onStartCommand(intent, flags, startId);
    }
}
