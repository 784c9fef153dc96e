/*
 * Loads, expands and saves a Playlist on the IntentService worker thread, and reports each outcome
 * by local broadcast. Each step stores a PlaylistStatus both in a field and in shared preferences,
 * so readStatus and the is… helpers can query it from any context. A load reads a saved file
 * through PlaylistLoader, can reject it by age, and on success makes it the static current
 * playlist. An expand builds a fuller playlist from that current playlist and four string-array
 * resources through PlaylistExpander, then may save it; a save writes the current playlist. Cancel
 * is caught in onStartCommand and flags the running loader or expander.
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

public class Audioplayer_1588498629_6bc2723607_PlaylistManager extends IntentService {
    /**
     * Shared prefix for the action and broadcast names; getPrefix returns it.
     */
    public static final String PREFIX = "com.mivorio.dev625086.app643414.Audioplayer_1588498629_6bc2723607.PlaylistManager.";
    public static final String ACTION_LOAD = PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    // extras use a shorter prefix than actions and broadcasts
    private static final String ENKEY_PREFIX = "com.mivorio.dev625086.app643414.PlaylistManager.";
    public static final String ENKEY_FILENAME = ENKEY_PREFIX + "extra.FILENAME";
    public static final String ENKEY_MAX_AGE_MILLISECS = ENKEY_PREFIX + "extra.MAX_AGE_MILLISECS";
    public static final String ENKEY_PLAYLIST_ID = ENKEY_PREFIX + "extra.PLAYLIST_ID";
    public static final String ENKEY_SAVE_AFTER_EXPANDING = ENKEY_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    public static final String ENKEY_FILES_RES_ID = ENKEY_PREFIX + "extra.FILES_RES_ID";
    public static final String ENKEY_TITLES_RES_ID = ENKEY_PREFIX + "extra.TITLES_RES_ID";
    public static final String ENKEY_DESCRIPTIONS_RES_ID = ENKEY_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String ENKEY_TRACK_TYPES_RES_ID = ENKEY_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String ENKEY_STATUS = ENKEY_PREFIX + "extra.STATUS";
    /**
     * These fields are volatile because onHandleIntent writes them on the worker thread while
     * onStartCommand and onDestroy read them on the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager localBroadcast;
    /**
     * Set only by a cancel intent and never cleared here, so later intents handled by the same
     * instance also see it.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives service instances: a successful load or expand sets it, as does
     * setCurrentPlaylist, and expand and save read it.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the status; setStatus keeps it in step with the stored preference, and
     * broadcasts read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    private static final String PREFS_NAME = "com.mivorio.dev625086.app643414.Audioplayer_1588498629_6bc2723607.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";
    
    /**
     * Without the max-age extra, onHandleIntent falls back to one day, so this builder passes 0 on
     * purpose.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(
                ACTION_LOAD, null, context, Audioplayer_1588498629_6bc2723607_PlaylistManager.class);
        intent.putExtra(ENKEY_FILENAME, filename);
        intent.putExtra(ENKEY_MAX_AGE_MILLISECS, (long) 0);  // 0 = accept a saved file of any age
        return intent;
    }
    
    /**
     * Returns null when the file is missing, stale, unreadable, or the open was cancelled or
     * failed. Only a FRESH read notifies AudioService. If open fails without throwing, the status
     * is ERROR_LOADING; if it is cancelled, the status stays at what the caller last set.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // check age of local file against maxAgeMillis
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // A negative age means the file's timestamp is later than now. For example,
                    // with maxAgeMillis 86400000 and a file saved 90000000 ms ago, the age exceeds
                    // the limit and the result is STALE with a null playlist.
                    long ageMillis = now - loader.timestamp;
                    if (maxAgeMillis > 0
                            && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The file is read only once open has neither failed nor been cancelled
                        // and the age check has passed.
                        playlist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * Reads the last stored status from shared prefs.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        SharedPreferences syncPrefs = cw.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        if (syncPrefs != null
                && syncPrefs.contains(PREFS_STATUS)) {
            // valueOf throws for a name that is not a PlaylistStatus constant; putStatusPref
            // always stores status.name().
            status = PlaylistStatus.valueOf(syncPrefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    public static String getPrefix() {
        return PREFIX;
    }
    
    /**
     * Lets other code seed the playlist that a later expand or save will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /**
     * A null playlist, or a null or empty filename, becomes ERROR_SAVING plus an error broadcast.
     * Otherwise the status goes SAVING, then SAVED with a saved broadcast, or ERROR_SAVING if the
     * write throws. While SAVING, onDestroy leaves the loader running.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null
                || filename == null
                || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    
    /**
     * commit writes synchronously, so once this returns, other components calling readStatus see
     * the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPref(PREFS_STATUS, status);
    }
    
    private void broadcastSaved(String filename) {
        Intent in = new Intent();
        in.setAction(BROADCAST_PLAYLIST_SAVED);
        in.addCategory(Intent.CATEGORY_DEFAULT);
        in.putExtra(ENKEY_FILENAME, filename);
        localBroadcast.sendBroadcast(in);
    }

    /**
     * Stores a status under the given key in shared prefs.
     */
    private void putStatusPref(String key, PlaylistStatus status) {
        SharedPreferences syncPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (syncPrefs != null) {
            SharedPreferences.Editor editor = syncPrefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }
    
    /**
     * The broadcast carries the current status, so callers set the status first; filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent in = new Intent();
        in.setAction(BROADCAST_ERROR);
        in.addCategory(Intent.CATEGORY_DEFAULT);
        in.putExtra(ENKEY_STATUS, status.name());
        if (filename != null) {
            in.putExtra(ENKEY_FILENAME, filename);
        }
        if (playlistId != null) {
            in.putExtra(ENKEY_PLAYLIST_ID, playlistId);
        }
        localBroadcast.sendBroadcast(in);
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * These helpers read the stored preference, not the live field, so they report the last status
     * that was written even when no service instance is running.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.LOADING
            || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1588498629_6bc2723607_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1588498629_6bc2723607_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this manager, and onCreate runs before any intent is
        // handled.
        localBroadcast = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A save in progress is not interrupted, but a pending or running load is marked cancelled
        // by setting its state directly, and a running expansion is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null
                    && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents arrive here one at a time on the worker thread, in the order they were queued.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(ENKEY_FILENAME);
                // When the extra is absent, a file older than one day counts as stale.
                long maxAgeMillis = intent.getLongExtra(ENKEY_MAX_AGE_MILLISECS, 86400000L); // one day
                if (filename == null
                        || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // A cancellation on any of three paths leads to CANCELLED_LOADING: the service
                // flag, the loader, or an expander left over from an earlier expand in this
                // instance.
                if (!cancelled && (loader == null || !loader.isCancelled()) &&
                        (expander == null || !expander.isCancelled())) {
                    // The not-loaded broadcast carries whatever status loadPlaylist set, such as
                    // STALE, NOT_FOUND or ERROR_LOADING, so receivers can tell the cases apart.
                    if (playlist == null) {
                        Intent in = new Intent();
                        in.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        in.addCategory(Intent.CATEGORY_DEFAULT);
                        in.putExtra(ENKEY_STATUS, status.name());
                        in.putExtra(ENKEY_FILENAME, filename);
                        localBroadcast.sendBroadcast(in);
                        return;
                    }
                    if (playlist != null) {
                        Intent in = new Intent();
                        in.setAction(BROADCAST_PLAYLIST_LOADED);
                        in.addCategory(Intent.CATEGORY_DEFAULT);
                        // On success the status stays FRESH, and this playlist becomes the input
                        // for later expand and save intents.
                        currentPlaylist = playlist;
                        in.putExtra(ENKEY_FILENAME, filename);
                        in.putExtra(ENKEY_PLAYLIST_ID, playlist.id);
                        localBroadcast.sendBroadcast(in);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works only from a playlist already loaded or set; with none, it ends
                // at once with ERROR_EXPANDING.
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = playlist.id;
                int filesResId = intent.getIntExtra(ENKEY_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(ENKEY_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(ENKEY_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(ENKEY_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(ENKEY_FILENAME);
                // An empty filename turns saving off. A null filename still passes this test, and
                // savePlaylist then rejects it with ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename)
                        && intent.getBooleanExtra(ENKEY_SAVE_AFTER_EXPANDING, false);
                Playlist expandedPlaylist = null;
                // A cancel that arrived before this point stops the work before any resources are
                // read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The expander copies the playlist's metadata, then builds the tracks from
                        // four parallel string arrays looked up by the resource ids in the intent.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            expander.description = playlist.description;
                            expander.imageUrl = playlist.imageUrl;
                            expander.artist = playlist.artist;
                            expander.link = playlist.link;
                            expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel that arrives during expand is reported as CANCELLED_EXPANDING rather
                // than as an error, even if a playlist was built.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (expandedPlaylist != null) {
                    // AudioService is told before the broadcast goes out, and the expanded
                    // playlist replaces the current one.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    // broadcast
                    if (expandedPlaylist != null) {
                        Intent in = new Intent();
                        in.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        in.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        in.putExtra(ENKEY_PLAYLIST_ID, expandedPlaylist.id);
                        localBroadcast.sendBroadcast(in);
                    }
                    // When saving follows, the status moves on from EXPANDED to SAVING and then to
                    // SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // If no current playlist exists, savePlaylist replaces this status with
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(ENKEY_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // call stopSelf in onStartCommand instead
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a cancel
            // reaches the work already running instead of waiting behind it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The super call queues every intent, so a cancel intent also reaches onHandleIntent
        // later, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
