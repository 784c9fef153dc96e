/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent action, and reports each outcome through local broadcasts. Each step
 * records a PlaylistStatus both in a field and in private SharedPreferences, so other components
 * can poll it through the static readStatus helpers. A loaded or expanded playlist is kept in a
 * static field that receivers fetch with getLoadedPlaylist, because the broadcasts carry only the
 * filename and playlist id. EXPAND and SAVE work on that stored playlist, so one must have been
 * loaded or set with setLoadedPlaylist first. Cancel requests act at once in onStartCommand by
 * flagging the running loader or expander.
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

public class Audioplayer_1588498648_6b78cb65b5_PlaylistManager extends IntentService {
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE = "com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILENAME = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    protected static final String ACTION_PREFIX = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_6b78cb65b5.PlaylistManager.";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    public static final String PREFS_NAME = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_6b78cb65b5.PlaylistManager";
    protected static final String PREFS_KEY_STATUS = "STATUS";

    /**
     * Shared by every instance and caller; replaced by each successful load or expansion broadcast
     * and read by EXPAND and SAVE.
     */
    private static Playlist loadedPlaylist;

    /**
     * Volatile because cancel and destroy run on the main thread while onHandleIntent updates
     * these fields on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    /**
     * Also replaced by savePlaylist, so at times it holds a saver rather than a loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so the file is read however
     * old it is.
     */
    static Intent createLoadIntent(Context callingContext, String filename) {
        Intent mgrIntent = new Intent(ACTION_LOAD, null, callingContext, Audioplayer_1588498648_6b78cb65b5_PlaylistManager.class);
        mgrIntent.putExtra(EXTRA_FILENAME, filename);
        mgrIntent.putExtra(EXTRA_MAX_AGE, 0L);
        return mgrIntent;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Returns UNKNOWN when nothing was stored yet; a stored string must be a PlaylistStatus name,
     * since valueOf rejects any other.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
            playlistStatus = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    static boolean isExpanding(ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus  playlistStatus = readStatus(cw);

        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus  playlistStatus = readStatus(cw);

        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static void setLoadedPlaylist(Playlist loadedPlaylist) {
        Audioplayer_1588498648_6b78cb65b5_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    public Audioplayer_1588498648_6b78cb65b5_PlaylistManager() {
        super("Audioplayer_1588498648_6b78cb65b5_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only a pending or running load is marked
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }

        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel takes
        // effect while an earlier request is still inside onHandleIntent.
        if (intent != null) {
            final String action = intent.getAction();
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

        // The cancel intent is still queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day in milliseconds
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);

                Playlist loadedPlaylist = null;
                // An empty or missing filename fails before any file access, with the filename
                // (possibly null) in the error broadcast.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                    return;
                } else {
                    loadedPlaylist = loadPlaylist(filename, maxAge);
                }

                // Checked after the load returns, since cancelling only flags the loader; a
                // cancelled load reports CANCELLED_LOADING even if a playlist was read.
                if (cancelled || (loader != null && loader.isCancelled())|| (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendError(filename, null);
                    return;
                }

                if (loadedPlaylist != null) {
                    sendPlaylistLoaded(filename, loadedPlaylist);
                } else {
                    // Covers every null result, such as STALE or NOT_FOUND; the broadcast carries
                    // whatever status loadPlaylist left.
                    sendPlaylistNotLoaded(filename);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the stored playlist, so a load or setLoadedPlaylist must
                // have happened first.
                Playlist playlist = getLoadedPlaylist();
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, null);
                    return;
                }

                final Playlist sourcePlaylist = playlist;
                // Kept apart because playlist is set to null on failure and the error broadcasts
                // still need the id.
                final String playlistID = playlist.id;

                // Missing extras default to 0, which is not a valid resource id for
                // getStringArray.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes the empty-string test, leaving the flag in charge;
                // savePlaylist then rejects it and broadcasts ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendError(null, playlist.id);
                    playlist = null;
                    return;
                } else {
                    if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            playlist = expandPlaylist(playlist, res, filesResId, titlesResId, descriptionsResId, trackTypesResId);
                        } else {
                            playlist = null;
                        }
                    }
                }

                // The expander may have been cancelled from onStartCommand or onDestroy while
                // expand was running.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendError(null, playlistID);
                    return;
                }

                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // The service is given the expanded playlist, which also goes out in the
                    // broadcast.
                    AudioService.onPlaylistExpanded(playlist);
                    sendPlaylistExpanded(playlist);
                    // Saving runs after the expanded broadcast, so receivers hear of the expansion
                    // before the saved or error broadcast.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, saveFilename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, playlistID);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves the static playlist, that is the most recently loaded or expanded one.
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist loadedPlaylist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return loadedPlaylist;
        }

        try {
            // Taken before open, so the age is measured from the start of the request.
            long now = System.currentTimeMillis();
            loader.open(this, fileName);
            if (!loader.isCancelled() && !loader.hasFailed()) {
                long age = now - loader.timestamp;
                // With the default one day (86400000) and a timestamp two days old, age is
                // 172800000 > maxAge, giving STALE and a null result; a timestamp in the future
                // (age < 0) is also stale, and maxAge 0 skips the test.
                if (maxAge > 0L && (age < 0 || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                    return loadedPlaylist;
                } else {
                    loadedPlaylist = loader.readPlaylist(this);
                }

                // FRESH is set and AudioService is notified here, before onHandleIntent checks for
                // cancellation.
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(loadedPlaylist);
            } else if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return loadedPlaylist;
    }

    private Playlist expandPlaylist(Playlist playlist, Resources res, int filesResId, int titlesResId,
                                    int descriptionsResId, int trackTypesResId) {
        Playlist expandedPlaylist = null;
        // Stored in the field so cancel and onDestroy can reach this expander while it runs.
        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
        if (expander == null) {
            return expandedPlaylist;
        }

        String[] filenamesArr = res.getStringArray(filesResId);
        String[] itemTitlesArr = res.getStringArray(titlesResId);
        String[] itemDescriptionsArr = res.getStringArray(descriptionsResId);
        String[] itemTrackTypesArr = res.getStringArray(trackTypesResId);

        // Playlist-level metadata is copied onto the expander before expand so the built playlist
        // keeps it; only the items come from the four resource arrays.
        expander.description = playlist.description;
        expander.album = playlist.album;
        expander.artist = playlist.artist;
        expander.imageUrl = playlist.imageUrl;
        expandedPlaylist = expander.expand(filenamesArr, itemTitlesArr, itemDescriptionsArr, itemTrackTypesArr).build();
        return expandedPlaylist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Any failure, whether a null playlist, a null or empty filename or an IOException, falls
        // through to ERROR_SAVING below; only success returns early.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The saver takes the loader field; onDestroy leaves it running because status is
            // SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        sendError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // The status goes to preferences on every change so the static readers, which have no
        // service instance, can see it.
        writeStatus(PREFS_KEY_STATUS, status);
    }

    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the matching
                // broadcast goes out.
                editor.commit();
            }
        }
    }

    private void sendPlaylistLoaded(String filename, Playlist loadedPlaylist) {
        if (loadedPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The static playlist is set before sending so a receiver calling getLoadedPlaylist
            // gets this one.
            setLoadedPlaylist(loadedPlaylist);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void sendPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why nothing was loaded.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    private void sendPlaylistExpanded(Playlist expandedPlaylist) {
        if (expandedPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaces the stored playlist, so later SAVE and EXPAND requests use the expanded
            // version.
            setLoadedPlaylist(expandedPlaylist);
            intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void sendPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Every error broadcast carries the current status name; filename and playlist id are
        // added only when non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

}
