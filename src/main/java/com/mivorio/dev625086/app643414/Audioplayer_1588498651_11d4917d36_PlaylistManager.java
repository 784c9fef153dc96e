/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * choosing the job by intent action, and reports each result to in-process receivers through
 * LocalBroadcastManager. Every step goes through setStatus, which keeps the status in a field and
 * also commits it to SharedPreferences, so the static is...() checks can read it from other
 * components without a service instance. A load fills the static currentPlaylist and hands the
 * playlist to AudioService. An expand builds a larger playlist from that one plus string-array
 * resources named in the intent, and may save it afterwards. A save writes currentPlaylist to a
 * file, and cancel requests are caught in onStartCommand on the main thread, which sets flags the
 * worker thread polls.
 */
package com.mivorio.dev625086.app643414;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588498651_11d4917d36_PlaylistManager extends IntentService {

    public static String getActionPrefix() {
        return "com.mivorio.dev625086.app643414.Audioplayer_1588498651_11d4917d36.PlaylistManager.";
    }

    /**
     * Names ending in action. are requests to this service; names ending in broadcast. are results
     * it sends, and receivers must match the full strings built from the prefix.
     */
    static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    static final String EXTRA_FILENAME = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME";
    static final String ACTION_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    static final String ACTION_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    static final String EXTRA_STATUS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID";
    static final String ACTION_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    static final String ACTION_ERROR = getActionPrefix() + "broadcast.ERROR";
    static final String EXTRA_MAX_AGE = "com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    static final String EXTRA_FILES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID";


    /**
     * Volatile because onStartCommand and onDestroy read or write these on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so the playlist outlives a service instance and is shared with getCurrentPlaylist
     * and setCurrentPlaylist; an expand or save works on whatever is stored here.
     */
    private static Playlist currentPlaylist;
    private volatile Playlist.PlaylistExpander expander;

    static final String SHARED_PREF_NAME = "com.mivorio.dev625086.app643414.Audioplayer_1588498651_11d4917d36.PlaylistManager";
    static final String STATUS_KEY = "STATUS";


    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a load from this intent
     * accepts a file of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588498651_11d4917d36_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    public Audioplayer_1588498651_11d4917d36_PlaylistManager() {
        super("Audioplayer_1588498651_11d4917d36_PlaylistManager");
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; a stored value must be the name of a
     * PlaylistStatus constant, since valueOf accepts nothing else.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY))
            result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        return result;
    }

    /**
     * These checks read the committed preference rather than the field, so they work from any
     * component even when no service instance exists.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader holds the playlist being written and is left alone; otherwise a
        // pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService hands over one intent at a time, so a load, an expand and a save never
        // overlap within this service.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without this extra, a stored file older than one day counts as stale.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, DateUtils.DAY_IN_MILLIS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation wins over any result: even a loaded playlist is dropped and
                    // only an error broadcast carrying CANCELLED_LOADING is sent.
                    if (cancelled || (loader != null && loader.isCancelled() || (expander != null && expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        // broadcastPlaylistLoaded also stores the playlist in currentPlaylist.
                        if (playlist != null) broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                    }
                } else {
                    // A null or empty filename skips loading entirely and is reported as
                    // ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The source is whatever an earlier load or expand left in currentPlaylist; with
                // none, ERROR_EXPANDING is broadcast with no id.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    Playlist expandedPlaylist = null;
                    String playlistId = playlist.id;
                    // Each extra names a string-array resource; the four arrays go to the expander
                    // in the order files, titles, descriptions, track types.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables saving; a missing one still sets the flag, and
                    // savePlaylist then rejects the null name and broadcasts ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Checked once before expanding; a cancel that arrives during expand is seen
                    // through expander.isCancelled below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // The expander starts from the source id and title and copies
                                // these four fields, so the expanded playlist keeps the source
                                // metadata.
                                expander.description = playlist.description;
                                expander.subtitle = playlist.subtitle;
                                expander.imageUrl = playlist.imageUrl;
                                expander.genre = playlist.genre;
                                expandedPlaylist = expander.expand(files,
                                        titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // playlistId was captured before expanding, so the error still names the
                    // source playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist. currentPlaylist is
                        // replaced by the expanded one only in the broadcast call below.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null)
                            broadcastPlaylistExpanded(expandedPlaylist);
                        // Saving starts only after receivers have been told of the expansion, and
                        // its outcome arrives as a separate SAVED or ERROR broadcast.
                        if (saveAfterExpanding) {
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
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // currentPlaylist may be null here; savePlaylist then broadcasts ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Runs on the main thread before the intent is queued, so a job already running on the
            // worker can be stopped; the intent still goes to super and later reaches
            // onHandleIntent, which ignores it.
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
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAge) {
        // Each load replaces the shared loader so that onStartCommand and onDestroy act on the
        // current one.
        loader = new Playlist.PlaylistLoader();
        Playlist result = null;
        PlaylistStatus newStatus;
        if (loader != null) {
            long startTime;

            try {
                // startTime is taken before open, so the file's age is measured from when the load
                // began.
                startTime = System.currentTimeMillis();
                loader.open(this, filename);
                // If the loader was cancelled without failing, no status is set here and null is
                // returned; the caller then reports CANCELLED_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = startTime - loader.timestamp;
                    // Example: maxAge is 86,400,000 (one day) and the timestamp is two hours
                    // before startTime, so age is 7,200,000 and the playlist is read as FRESH; a
                    // timestamp after startTime gives a negative age and STALE. A maxAge of 0 or
                    // less accepts any age.
                    if (maxAge <= 0L || (age >= 0 && age <= maxAge)) {
                        result = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before IOException because it is a subclass;
                // this order decides NOT_FOUND versus ERROR_LOADING.
                newStatus = PlaylistStatus.NOT_FOUND;
                setStatus(newStatus);
            } catch (IOException e) {
                e.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
                setStatus(newStatus);
            }
        }
        return result;
    }

    /**
     * Lets other components see or replace the playlist that the next expand or save will use.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null or empty filename, or an IOException all end at ERROR_SAVING
        // below; the return after a successful save is what keeps that path from running.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) return;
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

    private void setStatus(PlaylistStatus status) {
        // The field is updated first because broadcastError reads it, so callers must set the
        // status before broadcasting an error.
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a receiver of a broadcast that follows already
                // sees the new value through readStatus.
                editor.commit();
            }
        }
    }

    /**
     * currentPlaylist is set before sending, so a receiver that calls getCurrentPlaylist gets this
     * playlist; the intent carries only the filename and id.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        Intent playlistLoadedIntent = new Intent();
        playlistLoadedIntent.setAction(ACTION_PLAYLIST_LOADED);

        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

        currentPlaylist = playlist;

        playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
        playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        broadcastManager.sendBroadcast(playlistLoadedIntent);
    }

    /**
     * Like broadcastPlaylistLoaded, this stores the playlist before sending; the intent carries
     * only the id.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent playlistExpandedIntent = new Intent();
        playlistExpandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);

        playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

        currentPlaylist = playlist;

        playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        broadcastManager.sendBroadcast(playlistExpandedIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent playlistSavedIntent = new Intent();
        playlistSavedIntent.setAction(ACTION_PLAYLIST_SAVED);

        playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);

        playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(playlistSavedIntent);
    }

    /**
     * The status extra lets one ERROR action cover the loading, expanding, saving and cancelled
     * cases; filename and id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_ERROR);

        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

        errorIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) errorIntent.putExtra(EXTRA_FILENAME, filename);

        if (playlistId != null) errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(errorIntent);
    }

}
