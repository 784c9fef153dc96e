/*
 * Runs playlist work on the IntentService worker thread, one queued request at a time. A load
 * request reads a playlist file and can reject it by age, an expand request rebuilds the last
 * loaded playlist from four string-array resources, and a save request writes that playlist back
 * to a file. The current playlist sits in a static field, so it outlives each service instance and
 * is shared by load, expand and save. Every status change goes through setStatus, which also
 * persists it in SharedPreferences, so static readers such as isLoadingOrExpanding can query it
 * from any context. Results go out as local broadcasts carrying the status, filename and playlist
 * id, and a cancel request handled in onStartCommand flags the running loader or expander from the
 * main thread.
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
 * Loads playlists from file, expands them with the track data held in the
 * resources and saves them. The results are reported through local broadcasts.
 */
public class Audioplayer_1588498636_566a3f423f_PlaylistManager extends IntentService {
    /**
     * Playlist from the last successful load or expand, or from setLoadedPlaylist. Expand and save
     * read it, and it stays null until one of these sets it.
     */
    private static Playlist loadedPlaylist = null;

    /**
     * Actions
     */
    private static final String DOLOAD = "com.mivorio.dev625086.app643414.Audioplayer_1588498636_566a3f423f.PlaylistManager.action.LOAD";
    private static final String DOEXPAND = "com.mivorio.dev625086.app643414.Audioplayer_1588498636_566a3f423f.PlaylistManager.action.EXPAND";
    private static final String DOSAVE = "com.mivorio.dev625086.app643414.Audioplayer_1588498636_566a3f423f.PlaylistManager.action.SAVE";
    private static final String DOCANCEL = "com.mivorio.dev625086.app643414.Audioplayer_1588498636_566a3f423f.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions
     */
    private static final String NOTIFY_PLAYLIST_LOADED = "com.mivorio.dev625086.app643414.Audioplayer_1588498636_566a3f423f.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String NOTIFY_PLAYLIST_NOT_LOADED = "com.mivorio.dev625086.app643414.Audioplayer_1588498636_566a3f423f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String NOTIFY_PLAYLIST_EXPANDED = "com.mivorio.dev625086.app643414.Audioplayer_1588498636_566a3f423f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String NOTIFY_PLAYLIST_SAVED = "com.mivorio.dev625086.app643414.Audioplayer_1588498636_566a3f423f.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String NOTIFY_ERROR = "com.mivorio.dev625086.app643414.Audioplayer_1588498636_566a3f423f.PlaylistManager.broadcast.ERROR";

    /**
     * Common start of all DO* and NOTIFY_* action strings, returned by getPrefix. The extra keys
     * below use a different prefix.
     */
    private static final String PREFIX = "com.mivorio.dev625086.app643414.Audioplayer_1588498636_566a3f423f.PlaylistManager.";

    /**
     * Parameters
     */
    private static final String FILENAME = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME";

    private static final String PARAM_FILES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID";
    private static final String PARAM_TITLES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID";
    private static final String PARAM_DESCRIPTIONS_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String PARAM_TRACK_TYPES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Age limit for a load in milliseconds. The check only runs when the value is greater than 0,
     * so 0 or a negative value accepts a file of any age.
     */
    private static final String PARAM_MAX_AGE_MILLISECS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String PARAM_SAVE_AFTER_EXPANDING = "com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Notifications
     */
    private static final String NOTIFY_PARAM_PLAYLIST_STATUS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS";
    /**
     * Same string as FILENAME, so the filename uses one key in both requests and broadcasts.
     */
    private static final String NOTIFY_PARAM_PLAYLIST_FILENAME = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME";
    private static final String NOTIFY_PARAM_PLAYLIST_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, hence volatile. Nothing resets it, so later load and expand requests of this
     * instance also see it.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Last status passed to setStatus. sendError copies its name into the broadcast, and onDestroy
     * checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set in onCreate, which runs before any intent is delivered, so every send in the handlers
     * finds it non-null.
     */
    private LocalBroadcastManager broadcaster;

    public Audioplayer_1588498636_566a3f423f_PlaylistManager() {
        super(Audioplayer_1588498636_566a3f423f_PlaylistManager.class.getSimpleName());
    }

    /**
     * Creates an intent that makes this service load the given playlist file,
     * whatever its age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intento = new Intent(DOLOAD, null, context, Audioplayer_1588498636_566a3f423f_PlaylistManager.class);
        intento.putExtra(FILENAME, filename);
        // A value of 0 makes loadPlaylist skip the staleness test, because that test needs
        // maxAgeMillis > 0.
        intento.putExtra(PARAM_MAX_AGE_MILLISECS, 0L);
        return intento;
    }

    /**
     * Opens the file with a new loader kept in the field, so onStartCommand or onDestroy can
     * cancel it, and returns the read playlist or null. A null result comes with status STALE,
     * NOT_FOUND or ERROR_LOADING. If the loader was cancelled without failing, the status is left
     * as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        long age;
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // now is read before open, so time spent opening does not count toward the file's
                // age.
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    age = now - loader.timestamp;
                    // Example: with the default limit of 86,400,000 ms and a timestamp 30 hours
                    // old, age is 108,000,000 ms, so the file is STALE and nothing is read. A
                    // timestamp in the future gives a negative age and is also stale.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        // Load successful
                        playlist = loader.readPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told here, before onHandleIntent publishes the playlist
                        // in the static field and broadcasts.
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
     * Reads the status that saveStatus stored under the STATUS key, or returns UNKNOWN if none was
     * stored yet. valueOf turns the text back into a constant, so it must be a name written by
     * saveStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        SharedPreferences prefs;
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        prefs = context.getSharedPreferences("com.mivorio.dev625086.app643414.Audioplayer_1588498636_566a3f423f.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return result;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * Replaces the playlist that later expand and save requests work on.
     */
    static void setLoadedPlaylist(Playlist value) {
        Audioplayer_1588498636_566a3f423f_PlaylistManager.loadedPlaylist = value;
    }

    /**
     * tipoError starts as the error name and is cleared only after save succeeds. A null playlist,
     * a null or empty fileName or an IOException therefore all end in ERROR_SAVING plus an error
     * broadcast, and success ends in SAVED plus a saved broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {

        String tipoError = PlaylistStatus.ERROR_SAVING.name();

        if (playlist != null && fileName != null && !"".equals(fileName)) {

            setStatus(PlaylistStatus.SAVING);
            // Stored in the field like a load's loader, but onDestroy does not cancel it while the
            // status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader == null) return;

            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                sendSaved(fileName);
                tipoError = null;
            } catch (IOException e) {
                e.printStackTrace();
                tipoError = PlaylistStatus.ERROR_SAVING.name();
            }
        }

        if (tipoError != null) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(fileName, null);
        }
    }

    /**
     * Updates the in-memory status and persists it, so readStatus in other components sees each
     * transition.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void sendSaved(String fileName) {
        Intent intento;

        intento = new Intent();
        intento.setAction(NOTIFY_PLAYLIST_SAVED);
        intento.addCategory(Intent.CATEGORY_DEFAULT);
        intento.putExtra(NOTIFY_PARAM_PLAYLIST_FILENAME, fileName);
        broadcaster.sendBroadcast(intento);
    }

    private void saveStatus(String tag, PlaylistStatus status) {

        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        prefs = getSharedPreferences("com.mivorio.dev625086.app643414.Audioplayer_1588498636_566a3f423f.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString(tag, status.name());
                // commit writes synchronously, so the new status is stored before the method
                // returns and before any broadcast that follows.
                editor.commit();
            }
        }

    }

    /**
     * The current status name in the broadcast tells receivers which failure or cancel happened.
     * The filename and playlist id are added only when non-null.
     */
    private void sendError(String fileName, String playlistId) {
        Intent intento;

        intento = new Intent();
        intento.setAction(NOTIFY_ERROR);
        intento.addCategory(Intent.CATEGORY_DEFAULT);
        intento.putExtra(NOTIFY_PARAM_PLAYLIST_STATUS, status.name());
        if (fileName != null)
            intento.putExtra(NOTIFY_PARAM_PLAYLIST_FILENAME, fileName);
        if (playlistId != null)
            intento.putExtra(NOTIFY_PARAM_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intento);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers read the persisted status rather than the field, so they work from any
     * ContextWrapper without a service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status;

        status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status;

        status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is left alone. A pending or running load is marked cancelled, and a
        // pending or running expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if(loader != null && (loader.isPending() || loader.isRunning()))
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        if(expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time in arrival order. Each action
     * first sets its in-progress status (LOADING, EXPANDING or SAVING), then sets an outcome
     * status and broadcasts the result.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        final String ACTION_LOAD = DOLOAD;
        final String ACTION_EXPAND = DOEXPAND;
        final String ACTION_SAVE = DOSAVE;
        long maxAgeMillis;
        String fileName;
        Playlist loadedPlaylist;
        Playlist sourcePlaylist;
        PlaylistStatus newStatus;
        String playlistId = null;
        Intent intento;
        int filesResId;
        int titlesResId;
        int descriptionsResId;
        int trackTypesResId;
        String[] files;
        String[] titles;
        String[] descriptions;
        String[] trackTypes;
        Resources res;
        boolean saveAfterExpanding;
        String sourcePlaylistId;

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                fileName = intent.getStringExtra(FILENAME);
                // If the extra is absent, the default is 24*60*60*1000 = 86,400,000 ms, one day.
                maxAgeMillis = intent.getLongExtra(PARAM_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                loadedPlaylist = null;
                if (fileName != null && !"".equals(fileName)) {
                    // Try to load the playlist
                    loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
                    // Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
                    // even if loadPlaylist returned a playlist. The expander check also catches a
                    // cancel left by an earlier expand.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        newStatus = PlaylistStatus.CANCELLED_LOADING;
                        setStatus(newStatus);
                        sendError(fileName, null);
                        return;
                    } else if (loadedPlaylist == null) {
                        // status carries the reason set by loadPlaylist, such as STALE or
                        // NOT_FOUND, so receivers can tell why nothing was loaded.
                        intento = new Intent();
                        intento.setAction(NOTIFY_PLAYLIST_NOT_LOADED);
                        intento.addCategory(Intent.CATEGORY_DEFAULT);
                        intento.putExtra(NOTIFY_PARAM_PLAYLIST_STATUS, status.name());
                        intento.putExtra(NOTIFY_PARAM_PLAYLIST_FILENAME, fileName);
                        broadcaster.sendBroadcast(intento);
                        return;
                    }
                } else {
                    // A null or empty filename ends in ERROR_LOADING. playlistId is still null
                    // here, so the id is left out of the broadcast.
                    newStatus = PlaylistStatus.ERROR_LOADING;
                    setStatus(newStatus);
                    sendError(fileName, playlistId);
                    return;
                }

                if (loadedPlaylist != null) {
                    // Send loaded notification
                    if (loadedPlaylist != null) {
                        intento = new Intent();
                        intento.setAction(NOTIFY_PLAYLIST_LOADED);
                        intento.addCategory(Intent.CATEGORY_DEFAULT);
                        // The local variable shadows the static field, so the playlist is
                        // published by its class-qualified name for later expand and save
                        // requests.
                        Audioplayer_1588498636_566a3f423f_PlaylistManager.loadedPlaylist = loadedPlaylist;
                        intento.putExtra(NOTIFY_PARAM_PLAYLIST_FILENAME, fileName);
                        playlistId = loadedPlaylist.id;
                        intento.putExtra(NOTIFY_PARAM_PLAYLIST_ID, playlistId);
                        broadcaster.sendBroadcast(intento);
                    }

                    return;
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the playlist left by an earlier load or expand. With none, it
                // ends in ERROR_EXPANDING with no filename or id.
                loadedPlaylist = Audioplayer_1588498636_566a3f423f_PlaylistManager.getLoadedPlaylist();
                sourcePlaylist = loadedPlaylist;
                playlistId = null;
                if (loadedPlaylist != null) {
                    sourcePlaylistId = loadedPlaylist.id;
                    // First of all, read the resource ids of the track data
                    filesResId = intent.getIntExtra(PARAM_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(PARAM_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(PARAM_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(PARAM_TRACK_TYPES_RES_ID, 0);
                    fileName = intent.getStringExtra(FILENAME);
                    // An empty fileName turns saving off. A null one passes this test, and
                    // savePlaylist then reports ERROR_SAVING.
                    saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(PARAM_SAVE_AFTER_EXPANDING, false);

                    // See if the expansion has been cancelled
                    if (cancelled) {
                        newStatus = PlaylistStatus.CANCELLED_EXPANDING;
                        setStatus(newStatus);
                        sendError(null, loadedPlaylist.id);
                        loadedPlaylist = null;
                        return;
                    } else if (loadedPlaylist != null) {
                        res = getResources();
                        // The expander created next is kept in the field, so a cancel from
                        // onStartCommand or onDestroy can reach it mid-expansion. It starts from
                        // the source playlist's id and title.
                        if (res != null) {
                            // Create the expander
                            expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);
                            if (expander != null) {
                                // Read the track data and expand the playlist with it
                                files = res.getStringArray(filesResId);
                                titles = res.getStringArray(titlesResId);
                                descriptions = res.getStringArray(descriptionsResId);
                                trackTypes = res.getStringArray(trackTypesResId);
                                // Make sure the new list will preserve the old settings
                                expander.currentIndex = loadedPlaylist.currentIndex;
                                expander.shuffleMode = loadedPlaylist.shuffleMode;
                                expander.repeatMode = loadedPlaylist.repeatMode;
                                expander.position = loadedPlaylist.position;
                                // Only the local reference changes here. The static field keeps
                                // the source playlist until the expand succeeds below.
                                loadedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            } else {
                                loadedPlaylist = null;
                            }
                        } else {
                            loadedPlaylist = null;
                        }
                    }
                } else {
                    newStatus = PlaylistStatus.ERROR_EXPANDING;
                    setStatus(newStatus);
                    sendError(null, null);
                    return;
                }

                // A cancel that arrived during expansion wins over any result. The error names the
                // source playlist's id, because the new playlist is never published.
                if (expander != null && expander.isCancelled()) {
                    newStatus = PlaylistStatus.CANCELLED_EXPANDING;
                    setStatus(newStatus);
                    sendError(null, sourcePlaylistId);
                    return;
                }

                if (loadedPlaylist != null) {
                    newStatus = PlaylistStatus.EXPANDED;
                    setStatus(newStatus);
                    // Send expanded notification
                    AudioService.onPlaylistExpanded(loadedPlaylist);
                    if (loadedPlaylist != null) {
                        intento = new Intent();
                        intento.setAction(NOTIFY_PLAYLIST_EXPANDED);
                        intento.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the loaded one only here, so a failed or
                        // cancelled expand leaves the old playlist in place.
                        Audioplayer_1588498636_566a3f423f_PlaylistManager.loadedPlaylist = loadedPlaylist;
                        playlistId = loadedPlaylist.id;
                        intento.putExtra(NOTIFY_PARAM_PLAYLIST_ID, playlistId);
                        broadcaster.sendBroadcast(intento);
                    }

                    // Check if we should save
                    if (saveAfterExpanding)
                        savePlaylist(loadedPlaylist, fileName);
                } else {
                    // Reached when loadedPlaylist ended up null, either because resources or the
                    // expander were missing or because the built result was null.
                    newStatus = PlaylistStatus.ERROR_EXPANDING;
                    setStatus(newStatus);
                    sendError(null, sourcePlaylistId);
                }

                return;
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the last load or expand published. If nothing was published,
                // savePlaylist reports ERROR_SAVING.
                loadedPlaylist = Audioplayer_1588498636_566a3f423f_PlaylistManager.getLoadedPlaylist();
                fileName = intent.getStringExtra(FILENAME);

                savePlaylist(loadedPlaylist, fileName);
                return;
            } else {
                final String ACTION_CANCEL = DOCANCEL;
                if (ACTION_CANCEL.equals(action)) {
                    // Cancelling is handled in onStartCommand
                }
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before super.onStartCommand queues it for
     * the worker. A cancel can therefore reach a load or expand already running in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String ACTION_CANCEL = DOCANCEL;
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Don't care if it is loading or expanding
                cancelled = true;
                if(loader != null)
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                if(expander != null)
                    expander.cancel();
                // The cancel intent itself is still handed to super.onStartCommand below, and
                // onHandleIntent does nothing with it.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
