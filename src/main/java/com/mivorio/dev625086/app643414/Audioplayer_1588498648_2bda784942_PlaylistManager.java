/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work in onHandleIntent by intent action. Every step records a PlaylistStatus both
 * in the volatile status field and in a private SharedPreferences file, so the static readStatus
 * helpers can query progress without a service instance, and each outcome is announced as a local
 * broadcast. The loaded or expanded playlist is held in the static currentPlaylist, which EXPAND
 * and SAVE read, so those actions need a prior successful load or setCurrentPlaylist call. A
 * CANCEL intent is caught in onStartCommand on the main thread, which sets stopRequested, cancels
 * the active loader and expander, and stops the service.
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
 * An {@link IntentService} subclass for handling asynchronous task requests that manage playlists
 * in a service on a separate handler thread.
 */
public class Audioplayer_1588498648_2bda784942_PlaylistManager extends IntentService {
	/**
	 * Prefix of every request and broadcast action; getActionPrefix hands it out so receivers can
	 * match these actions.
	 */
	private static final String ACTION_BASE = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_2bda784942.PlaylistManager.";
	private static final String ACTION_BROADCAST_BASE = ACTION_BASE + "broadcast.";
	private static final String EXTRA_BASE = "com.mivorio.dev625086.app643414.PlaylistManager.";

    private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";

    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_BASE + "PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_BASE + "PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_BASE + "PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_ERROR = ACTION_BROADCAST_BASE + "ERROR";

	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "extra.MAX_AGE_MILLISECS";
    /**
     * 86,400,000 ms is 24 hours. It applies only when a LOAD intent has no max-age extra, because
     * createLoadIntent always puts 0.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000;

    private static final String EXTRA_FILENAME = EXTRA_BASE + "extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_BASE + "extra.STATUS";

    /**
     * Status is persisted under the STATUS key in this private preferences file, which readStatus
     * reads back.
     */
    private static final String PREFS_NAME = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_2bda784942.PlaylistManager";

    private static final String PREFS_STATUS = "STATUS";
    private LocalBroadcastManager broadcaster;

    public Audioplayer_1588498648_2bda784942_PlaylistManager() {
        super("Audioplayer_1588498648_2bda784942_PlaylistManager");
    }

	static Intent createLoadIntent(Context context, String playlistFilename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588498648_2bda784942_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        // A max age of 0 or less skips the age test in loadPlaylist.
        long maxAge = 0l; // No maximum age: the stored playlist is always used
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAge);

        return intent;
    }

    /**
     * Mirrors the last setStatus value; the broadcasts copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives each service instance in the process and is shared with the static
     * accessors.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread assigns loader and builder while onStartCommand and
     * onDestroy on the main thread read and cancel them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander builder;
	/**
	 * Set only in onStartCommand; it stays true for the rest of this instance, so any later LOAD
	 * or EXPAND it handles ends as cancelled.
	 */
	private volatile boolean stopRequested;

	/**
	 * Returns a playlist only when the load succeeded and passed the age check. Returns null on
	 * cancel, failure, staleness, a missing file or an I/O error. A failed load sets
	 * ERROR_LOADING; on cancel the status stays what the caller set (LOADING).
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            Playlist loadedPlaylist = null;

            try {
                // The clock is read before open, so time spent opening the file does not count
                // toward the playlist's age.
                long now = System.currentTimeMillis();

                loader.open(this, playlistFilename);

                // A loader that was cancelled without failing falls through with no status change
                // and a null result.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long loadedAt = loader.timestamp;
                    long ageMillis = now - loadedAt;

                    // Example: max age 86,400,000 and a timestamp one hour old gives age
                    // 3,600,000, which is in range, so it loads; a timestamp in the future gives a
                    // negative age and counts as STALE.
                    if ((maxAgeMillis <= 0) || ((ageMillis >= 0) && (ageMillis <= maxAgeMillis))) {
                        loadedPlaylist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told as soon as the playlist is read, before
                        // onHandleIntent does its cancellation check.
                        AudioService.onPlaylistLoaded(loadedPlaylist);
                    } else { // Too old
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException and is caught first, so a
                // missing file reports NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
                loadedPlaylist = null;
            } catch (IOException e) {
				e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
                loadedPlaylist = null;
            }

            return loadedPlaylist;
        }

        return null;
	}

    /**
     * Reads the persisted status, giving UNKNOWN when the preference has never been written.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            if (prefs.contains(PREFS_STATUS)) {
                String statusName = prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());

                // saveStatusPref stores status.name(), so valueOf maps the stored string back to
                // the same constant.
                status = PlaylistStatus.valueOf(statusName);
            }
        }

        return status;
    }

    public static String getActionPrefix() { return ACTION_BASE; }
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * These helpers read the preference rather than the instance field, so they work from any
     * Context without the service running.
     */
    static boolean isExpanding(ContextWrapper context) { return readStatus(context) == PlaylistStatus.EXPANDING; }
    static boolean isLoadingOrExpanding(ContextWrapper context) { PlaylistStatus status = readStatus(context); return  ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)); }
    static boolean isSavingOrExpanding(ContextWrapper context) { PlaylistStatus status = readStatus(context); return  ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)); }

    private void savePlaylist(Playlist playlist, String playlistFilename) {
        // A null playlist, or a null or empty filename, skips the save and goes straight to
        // ERROR_SAVING.
        if ((playlist != null) && (playlistFilename != null) && (!"".equals(playlistFilename))) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces loader with one that wraps the playlist; onDestroy leaves it alone while
            // the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null) {
                return;
            }

            try {
                loader.save(this, playlistFilename);
                // SAVED is persisted before the broadcast, so a receiver that calls readStatus
                // sees it.
                setStatus(PlaylistStatus.SAVED);

                sendSavedBroadcast(playlistFilename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached on invalid arguments or when saving the playlist failed
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(playlistFilename, null);
    }

    /**
     * Every status change goes through here, keeping the field and the preference in step.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;

        saveStatusPref(PREFS_STATUS, newStatus);
    }

    private void sendSavedBroadcast(String playlistFilename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        broadcaster.sendBroadcast(intent);

    }

    private void saveStatusPref(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the preference is stored
                // before the broadcasts that follow.
                editor.commit();
            }
        }
    }

    private void sendErrorBroadcast(String playlistFilename, String currentPlaylistID) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status name tells receivers which failure happened, for example NOT_FOUND,
        // CANCELLED_LOADING or ERROR_SAVING.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (playlistFilename != null) { intent.putExtra(EXTRA_FILENAME, playlistFilename); }
        if (currentPlaylistID != null) { intent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylistID); }
        broadcaster.sendBroadcast(intent);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast goes through this instance, and it is set before any intent is handled.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running load is marked cancelled when the service is destroyed, except
        // while the status is SAVING.
        if ((status != PlaylistStatus.SAVING) && (loader != null)
				&& (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        if ((builder != null) && (builder.isPending() || builder.isRunning())) { builder.cancel(); }

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding is true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                if ((playlistFilename == null) || ("".equals(playlistFilename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(playlistFilename, null);

                    return;
                }

                Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillis);

                // A cancel from onStartCommand shows up either as stopRequested or as a cancelled
                // loader or expander; any of these turns the result into CANCELLED_LOADING.
                if (!stopRequested && ((loader == null) || !loader.isCancelled())
						&& ((builder == null) || !builder.isCancelled())) {
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist changes only on success; a failed or stale load
                            // keeps the previous playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status explains why no playlist came back: NOT_FOUND, STALE or
                        // ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(playlistFilename, null);

                    return;
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

				Playlist expandedPlaylist = null;
                // The expansion works on whatever playlist the last load, expand or
                // setCurrentPlaylist left.
                Playlist playlist = currentPlaylist;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);

                    return;
                }

				final String currentPlaylistId = playlist.id;
                Resources resources = getResources();
                // A missing extra gives id 0. All four ids must name string-array resources,
                // because getStringArray throws Resources.NotFoundException for an unknown id.
                int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns off saving. A null filename with the flag set still
                // reaches savePlaylist, which reports ERROR_SAVING.
                boolean isSaveAfterExpanding = "".equals(playlistFileName) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (stopRequested) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlist.id);

                    expandedPlaylist = null;
                    return;
                } else if (playlist != null) {
					if ((resources != null)) {
						// The expander starts from the current playlist's id and title, and the
						// lines below copy artist, link, description and image URL onto it.
						builder = new Playlist.PlaylistExpander(playlist.id, playlist.title);

						if (builder != null) {
							String[] files = resources.getStringArray(filesResID);
							String[] titles = resources.getStringArray(titlesResID);
							String[] descriptions = resources.getStringArray(descriptionsResID);
							String[] trackTypes = resources.getStringArray(trackTypesResID);

							builder.artist = playlist.artist;
							builder.link = playlist.link;
							builder.description = playlist.description;
							builder.imageUrl = playlist.imageUrl;

							expandedPlaylist = builder.expand(files, titles, descriptions, trackTypes).build();
						}
                    }
                }

                // A cancel during expand() takes precedence over any result.
                if ((builder != null) && (builder.isCancelled())) { // Cancelled while expanding
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, currentPlaylistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    if (expandedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces currentPlaylist before the broadcast, so
                        // receivers that call getCurrentPlaylist get it.
                        currentPlaylist = expandedPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }

                    // Saving runs on the same worker thread after the EXPANDED broadcast, so
                    // receivers get a second broadcast, SAVED or ERROR, for that save.
                    if (isSaveAfterExpanding) {
                        savePlaylist(expandedPlaylist, playlistFileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, currentPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current; if there is none, savePlaylist reports
                // ERROR_SAVING.
                Playlist playlist = currentPlaylist;

                savePlaylist(playlist, playlistFilename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so the cancel
		// reaches work the worker thread is already doing.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            stopRequested = true;

            if (loader != null) { loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED; }
            if (builder != null) { builder.cancel(); }

            stopSelf();
        }

        // The CANCEL intent is still passed on to the IntentService queue, where onHandleIntent
        // does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
