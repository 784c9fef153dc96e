/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. onHandleIntent dispatches on the intent action:
 * load and save go through a Playlist.PlaylistLoader, and expand goes through a
 * Playlist.PlaylistExpander. A loaded or expanded playlist is kept in the static lastPlaylist, so
 * a later expand or save intent works on it. Every status change goes through setStatus. A cancel
 * intent is handled in onStartCommand on the main thread, so it can flag the loader and expander
 * while the worker thread is still busy with an earlier intent.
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
 * Background worker that loads, expands and saves the shared playlist. The status lives both in a
 * field and in private SharedPreferences, so the static isExpanding(), isLoadingOrExpanding() and
 * isSavingOrExpanding() checks can read it without a service instance.
 */
public class Audioplayer_1588498648_0df71e472b_PlaylistManager extends IntentService {

    /**
     * Every action string starts with this prefix, which getActionPrefix exposes. The broadcast
     * actions append "broadcast." to it.
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_0df71e472b.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String EXTRA_FILENAME = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE = "com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_ACTION_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS";

    private static final String PREFIX = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_0df71e472b.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    /**
     * 1000*60*60*24 = 86,400,000 ms, one day. It is used only when a load intent has no max-age
     * extra; createLoadIntent always sets 0, which turns the age check off.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECONDS = 1000*60*60*24; // Milliseconds X Seconds X Minutes X Hours

    /**
     * Static, so it outlives each service instance. It is written by a successful load or
     * expansion and by setLastPlaylist, and it is read by expand and save intents.
     */
    private static Playlist lastPlaylist;

    private LocalBroadcastManager broadcastManager;
    /**
     * volatile because onStartCommand and onDestroy read these on the main thread while the worker
     * thread replaces them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set to true by a cancel intent and never reset, so it stays true for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;

    public Audioplayer_1588498648_0df71e472b_PlaylistManager() {
        super("Audioplayer_1588498648_0df71e472b_PlaylistManager");
    }

    /**
     * Builds an intent that starts this service to load the given playlist file
     * without an age limit.
     *
     * @see android.app.IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588498648_0df71e472b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale or throws. A failure sets
     * ERROR_LOADING; a cancel returns before any setStatus, so the caller's LOADING stays.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // The assignment publishes the new loader in the field, where onStartCommand and onDestroy
        // can cancel it while open runs.
        if ((this.loader = new Playlist.PlaylistLoader()) != null) {
            try {
                // The start time is taken before open, so age is measured from when this load
                // began.
                long sTime = System.currentTimeMillis();
                loader.open(this, filename);
                if (loader.hasFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
                if (loader.isCancelled() || loader.hasFailed())
                    return null;
                long age = sTime - loader.timestamp;
                // Example: maxAge 86,400,000 and a file timestamp two hours old give age
                // 7,200,000, which is within the limit, so the playlist is read. A negative age,
                // where the timestamp is ahead of the clock, counts as stale unless maxAge <= 0
                // skips the check.
                if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                    Playlist result = loader.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told about the playlist before the caller sends
                    // PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(result);
                    return result;
                } else {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
            } catch (FileNotFoundException e) {
                // A missing file gets NOT_FOUND rather than ERROR_LOADING. The caller then sends
                // this status in its PLAYLIST_NOT_LOADED broadcast.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Reads the same preference file and key that saveStatusPref writes, and returns UNKNOWN when
     * nothing is stored. valueOf throws IllegalArgumentException for a stored name that is not a
     * PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFIX, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS))
            result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setLastPlaylist(Playlist value) {
        lastPlaylist = value;
    }

    /**
     * A null playlist or a null or empty filename goes straight to ERROR_SAVING and an error
     * broadcast. After a successful save the method returns once it has sent the SAVED broadcast.
     * An IOException falls through to the same error path.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is set before the write, and onDestroy leaves the loader uncancelled while
            // this status holds.
            setStatus(PlaylistStatus.SAVING);
            // This replaces the loader field with one that wraps the playlist to be written.
            if ((this.loader = new Playlist.PlaylistLoader(playlist)) != null)
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the stored preference in step. The field feeds broadcastError and the
     * not-loaded broadcast; the preference feeds the static status checks.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusPref(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatusPref(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFIX, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putString(key, value.name());
                // commit writes synchronously, so the new status is stored before setStatus
                // returns.
                prefsEdit.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra comes from the current field, so each caller sets the failure status
        // before calling this.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistID != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * These checks read the stored preference rather than a service field, so they work without an
     * instance. The stored value stays until the next setStatus, even after the service has
     * stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, so it must be created here, before any intent
        // is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is left alone while saving so the file write can finish. Otherwise a pending or
        // running loader is marked CANCELLED through its state field. The expander is cancelled
        // whatever the status is.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning())
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the extras are read. A missing filename then moves the
                // status from LOADING to ERROR_LOADING below.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the one-day default applies; intents from createLoadIntent
                // carry 0, which means no age limit.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE_MILLISECONDS);
                if (filename != null && !"".equals(filename)) {
                    Playlist result = loadPlaylist(filename, maxAge);
                    // This is checked before the result because loadPlaylist returns null on a
                    // cancel without changing the status; here the cancel becomes
                    // CANCELLED_LOADING. The cancelled flag or a cancelled expander left from an
                    // earlier expand in this instance also counts.
                    if (cancelled || (loader != null && loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (result != null) {
                        if (result != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored so that a following expand or save intent works on this
                            // playlist.
                            lastPlaylist = result;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                        return;
                    } else {
                        // A null result covers a stale file, a missing file or a failed load. The
                        // status extra tells the receiver which one.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                        return;
                    }
                }
                // Reached only when the filename extra is null or empty.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static field is read once, so the rest of the expansion uses one source even
                // if lastPlaylist is replaced meanwhile.
                final Playlist source = lastPlaylist;
                if (source != null) {
                    final String sourcePlaylistID = source.id;
                    // Each ID defaults to 0 when its extra is missing, and getStringArray then
                    // throws Resources.NotFoundException, which is not caught here.
                    int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A save needs the boolean extra and a filename that is not empty. A null
                    // filename still passes this test, and savePlaylist then rejects it with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist result = null;
                    // A cancel that arrived before the expansion started ends the request here.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    } else {
                        if (source != null) {
                            Resources res = getResources();
                            if (res != null) {
                                this.expander = new Playlist.PlaylistExpander(source.id, source.title);
                                if (expander != null) {
                                    String[] files = res.getStringArray(filesResID);
                                    String[] titles = res.getStringArray(titlesResID);
                                    String[] descriptions = res.getStringArray(descriptionsResID);
                                    String[] trackTypes = res.getStringArray(trackTypesResID);
                                    // The expander takes the source's root path, base name, parent
                                    // and depth, so the built playlist keeps them.
                                    expander.rootPath = source.rootPath;
                                    expander.baseName = source.baseName;
                                    expander.parentId = source.parentId;
                                    expander.depth = source.depth;
                                    result = expander.expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // A cancel during the expansion is checked before the result, so a cancelled
                    // run reports CANCELLED_EXPANDING even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistID);
                        return;
                    }
                    if (result != null) {
                        // EXPANDED is set and AudioService is notified before the broadcast, and
                        // lastPlaylist is then replaced by the expanded playlist.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(result);
                        if (result != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            lastPlaylist = result;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        if (saveAfterExpanding) {
                            // The expanded playlist is saved directly. The status moves from
                            // EXPANDED to SAVING and then to SAVED or ERROR_SAVING, each outcome
                            // with its own broadcast.
                            savePlaylist(result, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourcePlaylistID);
                    }
                } else {
                    // No playlist has been loaded, expanded or set in this process, so there is
                    // nothing to expand.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // lastPlaylist may be null here; savePlaylist then reports ERROR_SAVING.
                final Playlist source = lastPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(source, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread while onHandleIntent may still be busy on the
            // worker thread, so the flags are set at once instead of waiting in the queue.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // Cancel any running load or expansion
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // stopSelf leads to onDestroy, which cancels the loader and expander again; the
                // worker only stops when its own code checks these flags.
                stopSelf();
            }
        }
        // super still queues the cancel intent like any other, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
