/*
 * Loads, expands and saves playlists one request at a time on an IntentService worker thread, and
 * reports each outcome as a local broadcast whose action starts with ACTION_PREFIX. Each step
 * records a PlaylistStatus in a volatile field and also commits it to private SharedPreferences,
 * so other components can poll it through readStatus and the is... helpers. The static
 * currentPlaylist carries a loaded or expanded playlist from one request to the next, so
 * ACTION_EXPAND and ACTION_SAVE only work after a successful load or a setCurrentPlaylist call.
 * ACTION_CANCEL is caught on the main thread in onStartCommand, which marks the running loader or
 * expander, and onHandleIntent checks those marks after the work returns.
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

public class Audioplayer_1588498651_44b7712c51_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.mivorio.dev625086.app643414.Audioplayer_1588498651_44b7712c51.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.mivorio.dev625086.app643414.PlaylistManager.";

    private static final String SHARED_PREFS_NAME = "com.mivorio.dev625086.app643414.Audioplayer_1588498651_44b7712c51.PlaylistManager";
    private static final String SHARED_PREFS_STATUS = "STATUS";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    /**
     * Static, so it outlives each service instance and is read and written by callers through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * These fields are volatile because onStartCommand and onDestroy write them on the main thread
     * while onHandleIntent reads them on the worker thread. cancelled is set only by ACTION_CANCEL
     * and never cleared here, so it stays set for the rest of this instance's queue.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1588498651_44b7712c51_PlaylistManager() {
        super("Audioplayer_1588498651_44b7712c51_PlaylistManager");
    }

    /**
     * Builds an explicit ACTION_LOAD intent with a max age of 0, and loadPlaylist accepts any age
     * when the max age is 0. An intent without the extra gets the 24 hour default in
     * onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(Audioplayer_1588498651_44b7712c51_PlaylistManager.ACTION_LOAD, null,
                context, Audioplayer_1588498651_44b7712c51_PlaylistManager.class);
        intent.putExtra(Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    /**
     * Sends the current status name with the broadcast, so receivers can tell NOT_FOUND,
     * CANCELLED_LOADING, ERROR_SAVING and so on apart. A null filename or playlist id is left out
     * of the extras.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(Audioplayer_1588498651_44b7712c51_PlaylistManager.ACTION_PREFIX + "broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }
    
    /**
     * Returns a playlist only when the file opens, is not cancelled and is young enough. Otherwise
     * it returns null with the reason in status. The new loader is stored in the field so
     * onStartCommand and onDestroy can cancel it mid-read.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before open, so the age is measured from the start of the
                // request.
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                // On cancel no status is set here and onHandleIntent decides what to report; a
                // failed open sets ERROR_LOADING. Either way null is returned.
                if ((!loader.isCancelled()) && (!loader.hasFailed())) {
                    long age = now - loader.timestamp;
                    // With maxAge 86400000, a file stamped 2 hours ago gives age 7200000, which is
                    // accepted as FRESH. One stamped 25 hours ago gives 90000000 and becomes STALE
                    // with null. A timestamp in the future gives a negative age, which is rejected
                    // unless maxAge is 0 or less.
                    if ((maxAgeMilliSecs <= 0L) || ((age >= 0L) && (age <= maxAgeMilliSecs))) {
                        result = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified here, before onHandleIntent checks for
                        // cancellation or sends PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }
    
    private void broadcastPlaylistSaved(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(Audioplayer_1588498651_44b7712c51_PlaylistManager.ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(savedIntent);
    }
    
    /**
     * A null or empty filename, or a null playlist, reports ERROR_SAVING with no write. The
     * playlist is wrapped in a new PlaylistLoader that replaces the loader field. Status SAVING
     * keeps onDestroy from marking that loader cancelled.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Returns UNKNOWN when no status was ever written. PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                Audioplayer_1588498651_44b7712c51_PlaylistManager.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(Audioplayer_1588498651_44b7712c51_PlaylistManager.SHARED_PREFS_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(Audioplayer_1588498651_44b7712c51_PlaylistManager.SHARED_PREFS_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * commit writes synchronously, so the new status is visible to readStatus callers before the
     * next step of the request runs.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(Audioplayer_1588498651_44b7712c51_PlaylistManager.SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, value.name());
                edit.commit();
            }
        }
    }

    /**
     * Every status change goes through here so the in-memory field and the persisted value stay
     * equal.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(Audioplayer_1588498651_44b7712c51_PlaylistManager.SHARED_PREFS_STATUS, newStatus);
    }

    /**
     * Receivers build their filter actions from this prefix plus suffixes such as
     * "broadcast.PLAYLIST_LOADED" or "broadcast.ERROR".
     */
    public static String getActionPrefix() {
        return Audioplayer_1588498651_44b7712c51_PlaylistManager.ACTION_PREFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is running or pending is marked cancelled, except during a save, so a
        // write in progress is not interrupted by this mark.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread when the intent arrives, even while onHandleIntent is still
        // busy with an earlier one, so a cancel takes effect at once. super is still called, so
        // the cancel intent is also queued and later reaches onHandleIntent, where it does
        // nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (Audioplayer_1588498651_44b7712c51_PlaylistManager.ACTION_CANCEL.equals(action)) {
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
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (Audioplayer_1588498651_44b7712c51_PlaylistManager.ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_FILENAME);
                // 86400000 = 24 × 60 × 60 × 1000. It applies only when the extra is absent.
                long defaultMilliSecs = 86400000L; // 24 hours
                long maxAgeMillis = intent.getLongExtra(
                        Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, defaultMilliSecs);
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation wins over any result, even when loadPlaylist already read a
                    // playlist and notified AudioService. That playlist is then not stored in
                    // currentPlaylist. The expander check sees an expander left from an earlier
                    // expand in this instance.
                    if (cancelled || ((loader != null) && loader.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(Audioplayer_1588498651_44b7712c51_PlaylistManager.ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced only on a successful, uncancelled load.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_PLAYLIST_ID,
                                    playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                    } else {
                        // A null playlist here means STALE, NOT_FOUND or ERROR_LOADING, and that
                        // status goes out in the extras.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(Audioplayer_1588498651_44b7712c51_PlaylistManager.ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                }
            } else if (Audioplayer_1588498651_44b7712c51_PlaylistManager.ACTION_EXPAND.equals(action)) {
                // Expands currentPlaylist with four string arrays named by resource-id extras.
                // Missing extras default to 0, and getStringArray throws
                // Resources.NotFoundException for an id that names no array.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    
                    Playlist expandedPlaylist = null;
                    int filesResId = intent.getIntExtra(Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_FILENAME);
                    // A null filename still passes the empty-string check. If the save flag is
                    // true, savePlaylist then reports ERROR_SAVING instead of writing.
                    boolean saveAfter = (!"".equals(filename)) &&
                            intent.getBooleanExtra(Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander takes the current playlist's id, title and metadata
                            // fields, and build yields the new playlist.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.ac3MetaInfoUrl = playlist.ac3MetaInfoUrl;
                                expander.artist = playlist.artist;
                                expander.title = playlist.title;
                                expander.link = playlist.link;
                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel that arrives during expand wins over any expanded result.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded result before currentPlaylist is replaced.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(Audioplayer_1588498651_44b7712c51_PlaylistManager.ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so status moves EXPANDED,
                        // then SAVING, then SAVED or ERROR_SAVING, and the PLAYLIST_SAVED or error
                        // broadcast follows.
                        if (saveAfter) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist the error broadcast carries neither a filename nor
                    // an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (Audioplayer_1588498651_44b7712c51_PlaylistManager.ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(Audioplayer_1588498651_44b7712c51_PlaylistManager.EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds. With no prior load or setCurrentPlaylist
                // it is null and the result is ERROR_SAVING.
                Playlist playlist = Audioplayer_1588498651_44b7712c51_PlaylistManager.currentPlaylist;
                savePlaylist(playlist, filename);
            } else if (Audioplayer_1588498651_44b7712c51_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
        return;
    }
    
    /**
     * These helpers read only the persisted status, so they work from any component without a
     * running instance of this service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = Audioplayer_1588498651_44b7712c51_PlaylistManager.readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = Audioplayer_1588498651_44b7712c51_PlaylistManager.readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = Audioplayer_1588498651_44b7712c51_PlaylistManager.readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }
}
