/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time. Each step records a PlaylistStatus both in the status field and in private
 * SharedPreferences, so any component can query it through the static readStatus and
 * isLoading/isSaving/isExpanding helpers without a running service. Results go out as local
 * broadcasts. A successfully loaded or expanded playlist is stored in the static currentPlaylist,
 * which EXPAND and SAVE then work on, so a load or setCurrentPlaylist must come before them.
 * Cancel requests skip the queue through onStartCommand, which flags and cancels the active loader
 * or expander; onHandleIntent checks those flags once the work returns.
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

public class Audioplayer_1588498648_814f08c632_PlaylistManager extends IntentService {

    /**
     * SharedPreferences file holding the persisted status under the key STATUS; because readStatus
     * reads it through any ContextWrapper, the last status outlives this service instance.
     */
    private static final String PREFS_NAME_PLAYLIST_MANAGER = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_814f08c632.PlaylistManager";

    /**
     * Actions handled by onHandleIntent; ACTION_CANCEL is acted on in onStartCommand and is a
     * no-op once it reaches the queue.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_814f08c632.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_814f08c632.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_814f08c632.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_814f08c632.PlaylistManager.action.CANCEL";

    /**
     * Every broadcast below carries CATEGORY_DEFAULT; NOT_LOADED and ERROR also carry EXTRA_STATUS
     * with the status name, so receivers can tell which failure occurred.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_814f08c632.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_814f08c632.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_814f08c632.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_814f08c632.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_814f08c632.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys use a shorter prefix than the actions and broadcasts, so getActionPrefix() does
     * not match them.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * When this extra is absent, onHandleIntent falls back to 24*60*60000 = 86,400,000 ms (one
     * day); createLoadIntent always sends 0.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String STATUS = "STATUS";

    /**
     * Shared by all service instances and by callers of getCurrentPlaylist/setCurrentPlaylist;
     * replaced only after a successful load or expansion, and not volatile, unlike the instance
     * fields below.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and cancel these
     * objects while onHandleIntent uses them on the worker thread; loader is reused for both
     * reading and saving.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the last setStatus value, read by the broadcast helpers for EXTRA_STATUS
     * and by onDestroy to spare a running save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel request and never reset here, so it stays true for every later intent
     * this instance handles.
     */
    private volatile boolean cancelled;
    /**
     * Assigned in onCreate; every broadcast helper depends on onCreate having run first.
     */
    private LocalBroadcastManager broadcastManager;

    //
    // Factory methods for creating intents for this service.
    //

    static Intent createLoadIntent(final Context context, final String filename) {

        // A max. age of 0 disables the age check when loading.
        final long maxLoadAgeMillis = 0L;

        // Explicit intent aimed at this service; the 0 sent here overrides the one-day default
        // that onHandleIntent would otherwise apply.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1588498648_814f08c632_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxLoadAgeMillis);

        return intent;
    }

    //
    // Playlist management methods.
    //

    /**
     * Attempts to load the specified playlist file.
     *
     * @param context      Reference to context creating this service.
     * @param filename     Name of playlist file to load.
     * @param maxAgeMillis max. age in milliseconds of the saved file; if it is
     *                     positive and exceeded, the status becomes STALE and
     *                     nothing is loaded.
     * @return reference to the Playlist instance loaded or null if the
     * file was not found, was too old, or could not be loaded.
     */
    private Playlist loadPlaylist(final Context context, final String filename, final long maxAgeMillis) {

        Playlist playlist = null;

        // Assigned to the field rather than a local so onStartCommand and onDestroy can mark this
        // read CANCELLED while open() is still running.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {

            try {
                // Taken before open(), so the age is measured from when the read started rather
                // than when it finished.
                long now = System.currentTimeMillis();
                loader.open(context, filename);

                // A cancelled read sets no status here; it keeps the caller's value (LOADING from
                // onHandleIntent). A failed read sets ERROR_LOADING. Both return null.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // Example: a timestamp 2,000 ms before now with maxAgeMillis 1,000 gives age
                    // 2,000 > 1,000, so STALE and null; a timestamp later than now gives a
                    // negative age, also STALE; maxAgeMillis of 0 or less skips the check.
                    if (maxAgeMillis > 0) {
                        if (age < 0 || age > maxAgeMillis) {
                            setStatus(PlaylistStatus.STALE);
                            return playlist;
                        }
                    }

                    // FRESH is set and AudioService notified only once readPlaylist returns; the
                    // static currentPlaylist is set afterwards by onHandleIntent, not here.
                    playlist = loader.readPlaylist(context);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // first to report NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Saves the given playlist to the given file.
     *
     * @param playlist Playlist to be saved.
     * @param filename Name of playlist file to save to.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // Validate filename given.
        if (playlist == null || filename == null || "".equals(filename)) {
            // A null playlist, or a null or empty name, gives ERROR_SAVING and an ERROR broadcast
            // that includes the filename only when it is non-null.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Saving also goes through a PlaylistLoader held in the field; with status SAVING,
        // onDestroy leaves this loader running instead of cancelling it.
        loader = new Playlist.PlaylistLoader(playlist);

        if (loader == null) return;

        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            // SAVED is broadcast only after save() returns without an IOException.
            broadcastPlaylistSaved(filename);

        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }

    }

    //
    // Status related methods
    //

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the persisted value, so it answers correctly even from a component that never bound to
     * or started this service.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading too, so anyone waiting on isLoading also waits out an
        // expansion.
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as saving as well, since an expansion may end in a save when
        // EXTRA_SAVE_AFTER_EXPANDING is set.
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    static PlaylistStatus readStatus(final ContextWrapper context) {
        // Stays UNKNOWN when no status has ever been written.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_PLAYLIST_MANAGER,
                MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            // valueOf throws IllegalArgumentException for a string that is not a PlaylistStatus
            // name; saveStatus is the writer here and it always stores name().
            status = PlaylistStatus.valueOf(prefs.getString(STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /* package */
    static void setCurrentPlaylist(Playlist playlist) {
        // Lets package code seed the playlist that a later EXPAND or SAVE intent will use.
        currentPlaylist = playlist;
    }

    //
    // Private helper methods for status updating and broadcasting.
    //

    private void setStatus(PlaylistStatus status) {
        // Updates the field first and then the persisted copy, so broadcasts sent right after see
        // the same value that readStatus returns.
        this.status = status;
        saveStatus(STATUS, status);
    }

    public static String getActionPrefix() {
        // Shared prefix of every action and broadcast constant, which receivers can use to match
        // them.
        return "com.mivorio.dev625086.app643414.Audioplayer_1588498648_814f08c632.PlaylistManager.";
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME_PLAYLIST_MANAGER, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, blocking the worker thread until stored, so a
                // readStatus made right after setStatus returns sees the new value.
                editor.commit();
            }
        }
    }

    //
    // Methods to broadcast status and error information.
    //

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status the caller just set, for example ERROR_SAVING or CANCELLED_LOADING.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        // Local broadcasts stay inside this app's process.
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    //
    // IntentService overrides.
    //

    public Audioplayer_1588498648_814f08c632_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1588498648_814f08c632_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        /*
         * Cancel the loader, if it's not saving.
         */
        if (status != PlaylistStatus.SAVING && loader != null) {
            // A pending or running read is cancelled by setting its state directly; a loader used
            // for a save while status is SAVING is left to finish.
            if (loader.isPending() || loader.isRunning()) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }

        if (expander != null) {
            // The expander is cancelled whatever the status.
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

                // LOADING is set before any check so isLoading is true for the whole read; a
                // cancelled read leaves this value in place.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default when the extra is missing: 86,400,000 ms, one day.
                final long   maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60000);
                
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist playlist = loadPlaylist(this, filename, maxAgeMillis);
                
                // Cancellation wins over the result: if any flag is set, CANCELLED_LOADING is
                // reported even when a playlist was read, and currentPlaylist is left unchanged.
                if (cancelled
                        || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled())) {

                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);

                } else if (playlist != null) {
                    
                	if (playlist != null) {
                		Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced only on a successful, uncancelled load.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                	}

                } else {
                	Intent notLoadedIntent = new Intent();
                	notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                	notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                	// Status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                	notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                	notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                	broadcastManager.sendBroadcast(notLoadedIntent);
                }

            } else if (ACTION_EXPAND.equals(action)) {

                // EXPANDING is set up front, so isLoading and isSaving both report true until this
                // branch ends.
                setStatus(PlaylistStatus.EXPANDING);
                boolean saveAfterExpanding = false;

                // Reads the static field once into a local, so a setCurrentPlaylist call during
                // expansion does not change the playlist being expanded.
                Playlist currentPlaylist = Audioplayer_1588498648_814f08c632_PlaylistManager.currentPlaylist;
                String playlistId = null;
                if (currentPlaylist != null) {

                    playlistId = currentPlaylist.id;

                    // Resource ids of the track arrays to expand from.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, so saveAfterExpanding can be true with no
                    // name; savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    Playlist expanded = null;
                    // A cancel that arrived before this point stops the expansion before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;

                    } else if (currentPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                        	// Kept in the field so a cancel request or onDestroy can reach it
                        	// while expand() runs.
                        	expander = new Playlist.PlaylistExpander(
                        			currentPlaylist.id, currentPlaylist.title
                        			);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypesStr = res.getStringArray(trackTypesResId);
                                // Copies the playback settings so the expanded playlist keeps the
                                // current playlist's modes.
                                expander.shuffleMode = currentPlaylist.shuffleMode;
                                expander.continuousPlay = currentPlaylist.continuousPlay;
                                expander.repeatMode = currentPlaylist.repeatMode;
                                expander.autoPlay = currentPlaylist.autoPlay;
                                // Files, titles, descriptions and track types come from four
                                // separate resource arrays.
                                expanded = expander.expand(files, titles, descriptions, trackTypesStr).build();
                            }
                        }
                    }

                    // Checked after expand() returns, so a cancel during expansion discards its
                    // result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Receives the expanded playlist; the static field is replaced just
                        // below.
                        AudioService.onPlaylistExpanded(expanded);

                        if (expanded != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1588498648_814f08c632_PlaylistManager.currentPlaylist = expanded;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }

                        // The save runs after the EXPANDED broadcast, so receivers get EXPANDED
                        // before SAVED or ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }

                    } else {
                        // Reached when expansion produced nothing, for example when getResources()
                        // returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {
                    // No playlist is loaded, so the error carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever the static playlist holds; when it is null, savePlaylist turns
                // this into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
                
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Handles cancel requests directly, before they reach the work queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on the main thread as the request arrives, so a cancel reaches a load or expansion
        // already in progress instead of waiting behind it in the queue.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Asks the service to stop, which ends in onDestroy and its own cancellation pass.
            stopSelf();
        }

        // The cancel intent is still passed to super and queued, which is why onHandleIntent has
        // an empty ACTION_CANCEL branch.
        return super.onStartCommand(intent, flags, startId);
    }
}
