/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread. A
 * cancel request is handled at once in onStartCommand, which sets flags and cancels the live
 * loader or expander that the worker checks afterwards. Each status change is kept in a field and
 * written to shared preferences, so the static getStatus helpers can read it from any context.
 * Results go out as local broadcasts carrying the filename, the playlist id or the status name.
 * The static currentPlaylist, set by a successful load or expand, is what expand and save work on,
 * so one of those or setCurrentPlaylist must come first.
 */
package com.mivorio.dev625086.app643414;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading and saving playlists.
 */
public class Audioplayer_1588498648_d6db423b68_PlaylistManager extends IntentService {
    /**
     * Keys for intent extras are built from this prefix; the same keys are used on request intents
     * and on result broadcasts.
     */
    private static final String EXTRA_PREFIX = "com.mivorio.dev625086.app643414.PlaylistManager.extra.";

    private static final String ACTION_BROADCAST_PREFIX = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_d6db423b68";
    /**
     * Request actions and result broadcast actions share one base but take different suffixes, so
     * a receiver of results never matches a request action.
     */
    private static final String ACTION_PREFIX = ACTION_BROADCAST_PREFIX  + ".PlaylistManager.action.";
    private static final String ACTION_BROADCAST_RESULT_PREFIX = ACTION_BROADCAST_PREFIX  + ".PlaylistManager.broadcast.";

    private static final String PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String MAX_AGE_MILLISECS= EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String STATUS = EXTRA_PREFIX + "STATUS";

    private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";

    private static final String ACTION_ERROR = ACTION_BROADCAST_RESULT_PREFIX + "ERROR";
    private static final String ACTION_PLAYLIST_LOADED = ACTION_BROADCAST_RESULT_PREFIX + "PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = ACTION_BROADCAST_RESULT_PREFIX + "PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = ACTION_BROADCAST_RESULT_PREFIX + "PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_RESULT_PREFIX + "PLAYLIST_NOT_LOADED";
    /**
     * Name of the shared preferences file that holds the persisted status; getPrefix appends
     * SEPARATOR to it.
     */
    private static final String PREFS_NAME = ACTION_BROADCAST_PREFIX + ".PlaylistManager";


    private LocalBroadcastManager localBroadcastManager;
    /**
     * Volatile because onHandleIntent writes these on the worker thread while onStartCommand and
     * onDestroy read or change them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;

    private volatile com.mivorio.dev625086.app643414.Playlist.PlaylistLoader loader;
    /**
     * Static so the playlist outlives each service instance, which stops itself once its queue is
     * empty, and can be read through getCurrentPlaylist.
     */
    private static com.mivorio.dev625086.app643414.Playlist currentPlaylist;
    private volatile com.mivorio.dev625086.app643414.Playlist.PlaylistExpander expander;
    private static final String SEPARATOR = ".";

    public Audioplayer_1588498648_d6db423b68_PlaylistManager() {
        // The name given to the superclass becomes the name of the worker thread.
        super("Audioplayer_1588498648_d6db423b68_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Result broadcasts go through LocalBroadcastManager, so only receivers registered in this
        // app's process get them.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is running the loader is the one savePlaylist created, so it is not marked
        // cancelled on the way down.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588498648_d6db423b68_PlaylistManager.class);
        intent.putExtra(FILENAME, filename);
        // A zero max age turns off the staleness test in loadPlaylist, which only runs when maxAge
        // > 0; a load intent without this extra gets the one-day default instead.
        intent.putExtra(MAX_AGE_MILLISECS, 0l); // load whatever is on the file system.
        return intent;
    }

    /**
     * Every change is written with commit, so the preferences file matches the field before the
     * next step runs on the worker thread.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * A null playlist, or a null or empty filename, skips the save and falls through to
     * ERROR_SAVING and an error broadcast with no playlist id.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns null when the file is stale, missing, failed or cancelled, with the reason left in
     * status. Example: maxAge 86,400,000 and a timestamp 25 hours old give age 90,000,000, which
     * is greater than maxAge, so the status becomes STALE and null is returned. A timestamp in the
     * future gives a negative age and is also STALE. If the loader was cancelled, no status is set
     * here and onHandleIntent sets CANCELLED_LOADING.
     */
    private com.mivorio.dev625086.app643414.Playlist loadPlaylist(String filename, long maxAge) {
        loader = new Playlist.PlaylistLoader();
        Playlist pl = null;
        if (loader != null) {
            try {
                // The time is taken before open, so the age is measured from when the request
                // began.
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long lastModified = loader.timestamp;
                    long age = now - lastModified;
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        return pl;
                    }

                    pl = loader.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told about the new playlist here, before onHandleIntent
                    // sends the loaded broadcast.
                    AudioService.onPlaylistLoaded(pl);
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }
        return pl;
    }

    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // The extra carries the status as it is at send time, so callers set the status before
        // they broadcast.
        errorIntent.putExtra(STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(errorIntent);
    }

    private void broadcastSaved(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(ACTION_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);

        savedIntent.putExtra(FILENAME, filename);
        localBroadcastManager.sendBroadcast(savedIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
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
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(FILENAME);
                // If the extra is absent, the max age defaults to one day, 86,400,000 ms.
                long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS, 1000L * 60 * 60 * 24);

                if (filename != null && !"".equals(filename)) {
                    com.mivorio.dev625086.app643414.Playlist pl = loadPlaylist(filename, maxAge);
                    // Cancellation outranks the result: even a loaded playlist is then reported as
                    // a CANCELLED_LOADING error, and currentPlaylist is left unchanged.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (pl != null) {
                        broadcastLoaded(filename, pl);
                    } else {
                        broadcastNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from currentPlaylist. With none set, the request ends as
                // ERROR_EXPANDING with neither filename nor id in the broadcast.
                com.mivorio.dev625086.app643414.Playlist pl = currentPlaylist;
                com.mivorio.dev625086.app643414.Playlist playlist = null;

                if (pl != null) {
                    String playlistId = pl.id;
                    // Each of the four array resource ids defaults to 0 when its extra is absent.
                    int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                    int trackTypeResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(FILENAME);
                    // An empty filename disables the save after expanding. A null filename still
                    // passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl.id);
                        return;
                    } else if (pl != null) {
                        final android.content.res.Resources resources = getResources();
                        // The expander is stored in the field before expanding, so a cancel
                        // arriving on the main thread can reach it.
                        if (resources != null && (expander = new Playlist.PlaylistExpander(pl.id, pl.title)) != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypeResId);
                            // The expanded playlist keeps the source playlist's description,
                            // album, artist and image.
                            expander.description = pl.description;
                            expander.album = pl.album;
                            expander.artist = pl.artist;
                            expander.imageUrl = pl.imageUrl;
                            playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                    // A cancel made during expansion outranks the built playlist, which is then
                    // dropped.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        broadcastExpanded(playlist);
                        // broadcastExpanded has already made the expanded playlist current, so it
                        // is both the one saved and the one later requests see.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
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
                com.mivorio.dev625086.app643414.Playlist pl = currentPlaylist;
                final String filename = intent.getStringExtra(FILENAME);
                savePlaylist(pl, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    private void broadcastNotLoaded(String filename) {
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

        notLoadedIntent.putExtra(STATUS, status.name());
        notLoadedIntent.putExtra(FILENAME, filename);
        localBroadcastManager.sendBroadcast(notLoadedIntent);
    }

    private void broadcastLoaded(String filename, com.mivorio.dev625086.app643414.Playlist pl) {
        if (pl != null) {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist changes only when a load succeeds; stale, missing or cancelled loads
            // leave the previous playlist in place.
            currentPlaylist = pl;

            loadedIntent.putExtra(FILENAME, filename);
            loadedIntent.putExtra(PLAYLIST_ID, pl.id);
            localBroadcastManager.sendBroadcast(loadedIntent);
        }
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent expandedIntent = new Intent();
            expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;

            expandedIntent.putExtra(PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(expandedIntent);
        }
    }

    /**
     * commit writes synchronously; the caller runs on the worker thread, so the wait does not
     * block the main thread.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * A missing key gives UNKNOWN. A stored value is turned back with valueOf, so it must be the
     * name of a PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    public static String getPrefix() {
        return PREFS_NAME + SEPARATOR;
    }

    /**
     * These checks read the persisted status, not the field, so they work from any context without
     * a reference to a running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
}
