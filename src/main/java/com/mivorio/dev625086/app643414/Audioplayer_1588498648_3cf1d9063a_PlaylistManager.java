/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. One static playlist is shared across requests. A
 * successful load or expand stores it, and expand and save both read it, so a load (or
 * setLoadedPlaylist) must come before either. Every step goes through setStatus, which keeps the
 * status both in a field and in private preferences, so the static query methods can read it from
 * any context and error broadcasts can carry it. Cancel intents are acted on in onStartCommand,
 * which flags the loader and expander that the worker thread checks once loading or expanding
 * ends.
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

public class Audioplayer_1588498648_3cf1d9063a_PlaylistManager extends IntentService {
    // Load a playlist from a file
    private static final String ACTION_LOAD = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_3cf1d9063a.PlaylistManager.action.LOAD";
    
    // Expand a pre-loaded playlist and optionally save the expanded playlist to a file
    private static final String ACTION_EXPAND = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_3cf1d9063a.PlaylistManager.action.EXPAND";
    
    // Save a pre-loaded playlist to a file
    private static final String ACTION_SAVE = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_3cf1d9063a.PlaylistManager.action.SAVE";
    
    // Signal to cancel loading or expanding
    private static final String ACTION_CANCEL = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_3cf1d9063a.PlaylistManager.action.CANCEL";
    
    /**
     * These broadcast actions are sent through LocalBroadcastManager, so only receivers in this
     * app's process get them; each is sent with CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_3cf1d9063a.PlaylistManager.broadcast.PLAYLIST_LOADED";
    
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_3cf1d9063a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_3cf1d9063a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_3cf1d9063a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_3cf1d9063a.PlaylistManager.broadcast.ERROR";
    
    // Extra parameters
    /* package */ static final String EXTRA_FILENAME = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME";
    /**
     * Apart from EXTRA_FILENAME these keys are private, so only this class can build or read them;
     * EXTRA_STATUS carries a PlaylistStatus name as text.
     */
    private static final String EXTRA_STATUS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    // Most recently loaded or expanded playlist, shared between requests
    private static Playlist mLoadedPlaylist = null;
    
    // Local broadcast manager
    private LocalBroadcastManager mLocalBroadcastManager;
    
    // Loader
    private volatile Playlist.PlaylistLoader mLoader;
    
    // Expander
    private volatile Playlist.PlaylistExpander mExpander;
    
    // Loading or expanding has been cancelled
    private volatile boolean mCancelled;
    
    // Current status
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
    
    /**
     * Name of the preferences file that holds the status under the key "STATUS"; saveStatus writes
     * it and readStatus reads it.
     */
    private static final String PLAYLIST_MANAGER_PREFERENCES =
        "com.mivorio.dev625086.app643414.Audioplayer_1588498648_3cf1d9063a.PlaylistManager";
    
    /**
     * The name passed to super names the worker thread that runs onHandleIntent.
     */
    public Audioplayer_1588498648_3cf1d9063a_PlaylistManager() {
        super("Audioplayer_1588498648_3cf1d9063a_PlaylistManager");
    }
    
    // Create an intent to load a playlist
    /* package */ static Intent createLoadIntent(Context context, String filename) {
        // A max age of 0 makes loadPlaylist skip the staleness check, so this intent reads the
        // saved playlist however old it is; an intent without this extra gets a positive default
        // instead.
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588498648_3cf1d9063a_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }
    
    // Prefix shared by the actions and broadcasts of this service
    public static String getActionPrefix() {
        // This prefix begins every ACTION_ and BROADCAST_ constant, but not the EXTRA_ keys, which
        // use a shorter prefix.
        return "com.mivorio.dev625086.app643414.Audioplayer_1588498648_3cf1d9063a.PlaylistManager.";
    }
    
    /**
     * Called on the worker thread once per queued intent, in arrival order, so a load and a
     * following expand never overlap; a null intent is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Load the requested playlist
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // An empty or missing filename fails at once with ERROR_LOADING, and the error
                // broadcast then has no filename extra if it was null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    
                    // Checked after loading finishes, so a cancel that arrived during the load
                    // turns even a loaded playlist into a CANCELLED_LOADING error; mExpander still
                    // holds the expander from the last expand, so its cancelled state counts here
                    // too.
                    if (mCancelled || (mLoader != null && mLoader.isCancelled()) || (mExpander != null && mExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist == null) {
                            // A null result without cancellation sends PLAYLIST_NOT_LOADED
                            // carrying the status that loadPlaylist left, such as STALE, NOT_FOUND
                            // or ERROR_LOADING.
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra(EXTRA_STATUS, mStatus.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            mLocalBroadcastManager.sendBroadcast(notLoadedIntent);
                        } else {
                            // broadcastLoaded also stores the playlist in mLoadedPlaylist, where
                            // later expand and save requests find it.
                            broadcastLoaded(filename, playlist);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expand the pre-loaded playlist
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local, so a replacement of the static field during expansion
                // cannot mix two playlists.
                final Playlist loadedPlaylist = mLoadedPlaylist;
                if (loadedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = loadedPlaylist.id;
                // Missing resource-ID extras become 0, which getStringArray cannot resolve and
                // rejects with Resources.NotFoundException, so callers must supply all four
                // arrays.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                Playlist playlist = null;
                final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs the boolean extra set and a filename that is not empty. For
                // example, "" with the flag true skips the save. A null filename passes this test,
                // but savePlaylist then rejects it with ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                
                // Expand the loaded playlist
                if (mCancelled) {
                    // A cancel flagged before expansion starts ends the request here, naming the
                    // playlist in the error and skipping the resource reads.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loadedPlaylist.id);
                    return;
                } else {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // A new expander is created for each request and kept in the volatile
                        // field, so onStartCommand and onDestroy can cancel it while expand runs.
                        // The loaded playlist's metadata is copied onto it before expanding.
                        mExpander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);
                        if (mExpander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            mExpander.description = loadedPlaylist.description;
                            mExpander.artist = loadedPlaylist.artist;
                            mExpander.imageUrl = loadedPlaylist.imageUrl;
                            mExpander.link = loadedPlaylist.link;
                            playlist = mExpander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                
                // Cancellation is checked before the result, so a cancelled expander reports
                // CANCELLED_EXPANDING even if build returned a playlist; playlistId was captured
                // earlier so that the error can still name it.
                if (mExpander != null && mExpander.isCancelled()) {
                    // Expansion was cancelled
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // The save runs only after EXPANDED has been broadcast, so a save failure is
                    // reported on its own and leaves the final status as SAVED or ERROR_SAVING
                    // instead of EXPANDED.
                    AudioService.onPlaylistExpanded(playlist);
                    broadcastExpanded(playlist);
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, saveFilename);
                    }
                } else {
                    // No playlist was expanded
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Save the supplied playlist to a file
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever the last load or expand stored; if nothing is stored,
                // savePlaylist gets null and reports ERROR_SAVING.
                savePlaylist(mLoadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }
    
    // This service accepts intents to cancel loading or expanding a playlist
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs before the intent is queued, so a cancel reaches the busy worker at
        // once instead of waiting behind the request it should stop; the volatile fields make
        // these writes visible to the worker thread.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Cancel any pending load or expand operation
                mCancelled = true;
                if (mLoader != null) {
                    mLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (mExpander != null) {
                    mExpander.cancel();
                }
                // stopSelf ends the service, and onDestroy then cancels any loader or expander
                // that is still pending or running.
                stopSelf();
            }
        }
        // Passing the cancel to super still queues it, which is why onHandleIntent has an empty
        // ACTION_CANCEL branch.
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Returns null for stale, missing, failed or cancelled loads and leaves the reason in mStatus;
     * only a fresh load reaches readPlaylist and AudioService. The loader is kept in mLoader so
     * that a cancel can flag it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        mLoader = new Playlist.PlaylistLoader();
        if (mLoader != null) {
            // Load the playlist
            try {
                // now is taken before open, so the time spent opening does not count toward the
                // file's age.
                final long now = System.currentTimeMillis();
                mLoader.open(this, filename);
                if (!mLoader.isCancelled() && !mLoader.hasFailed()) {
                    final long ageOfSavedPlaylist = now - mLoader.timestamp;
                    // A max age of 0 or less disables the check. Otherwise a future timestamp
                    // (negative age) or an age above the limit is stale. For example, now 10000,
                    // timestamp 4000 and limit 5000 give age 6000 > 5000, so the result is STALE
                    // and null without reading.
                    if (maxAgeMillisecs > 0L && (ageOfSavedPlaylist < 0L || ageOfSavedPlaylist > maxAgeMillisecs)) {
                        // The saved playlist is older than the allowed maximum age
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    } else {
                        playlist = mLoader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (mLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is an IOException, so it must be caught first to give
                // NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }
    
    /* package */ static PlaylistStatus readStatus(ContextWrapper context) {
        // Defaults to UNKNOWN when the key was never written. saveStatus stores enum names, and
        // valueOf throws IllegalArgumentException on text that is not one. Being static, this
        // reflects the last setStatus call even after the service instance is gone.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    /* package */ static void setLoadedPlaylist(Playlist loadedPlaylist) {
        // Sets the playlist that the next expand or save request works on, without loading it from
        // a file.
        mLoadedPlaylist = loadedPlaylist;
    }
    
    /**
     * Stores the playlist as the shared one before broadcasting, so a receiver that replies with
     * an expand or save finds it set; a null playlist sends nothing.
     */
    private void broadcastLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            mLoadedPlaylist = playlist;
            loadedIntent.putExtra(EXTRA_FILENAME, filename);
            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            mLocalBroadcastManager.sendBroadcast(loadedIntent);
        }
    }
    
    /**
     * Replaces the shared playlist with the expanded one, so a later save writes the expanded
     * form; the broadcast carries only the ID.
     */
    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent expandedIntent = new Intent();
            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            mLoadedPlaylist = playlist;
            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            mLocalBroadcastManager.sendBroadcast(expandedIntent);
        }
    }
    
    /**
     * Every failure path (a null playlist, a null or empty filename, or an IOException) ends in
     * ERROR_SAVING and an error broadcast. mLoader is reused for saving, which is why onDestroy
     * leaves it running while the status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Save the playlist to a file
        boolean savedOkay = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            mLoader = new Playlist.PlaylistLoader(playlist);
            if (mLoader == null) {
                return;
            }
            try {
                mLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                savedOkay = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        if (!savedOkay) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    
    /**
     * The field is set first and then persisted with a synchronous commit, so static readers see
     * the new status once this returns; broadcastError reads the field, so the status must be set
     * before any error broadcast.
     */
    private void setStatus(PlaylistStatus status) {
        mStatus = status;
        saveStatus("STATUS", status);
    }
    
    private void broadcastPlaylistSaved(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        mLocalBroadcastManager.sendBroadcast(savedIntent);
    }
    
    /* package */ static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }
    
    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }
    
    /**
     * Filename and playlist ID are added only when non-null, so receivers must allow for either
     * being absent; load and save errors pass the filename, expand errors the ID.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, mStatus.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        
        mLocalBroadcastManager.sendBroadcast(errorIntent);
    }
    
    /* package */ static Playlist getLoadedPlaylist() {
        return mLoadedPlaylist;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Initialize the local broadcast manager
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // Loading and expanding are flagged as cancelled when the service stops mid-operation,
        // while a save is left to run.
        if (mStatus != PlaylistStatus.SAVING && mLoader != null && (mLoader.isPending() || mLoader.isRunning())) {
            // Loading in progress so cancel it.
            // If saving, allow it to continue.
            mLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        
        if (mExpander != null && (mExpander.isPending() || mExpander.isRunning())) {
            // Expanding playlist in progress so cancel it
            mExpander.cancel();
        }
        
        super.onDestroy();
    }
    
    /* package */ static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    /* package */ static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // These helpers read the persisted status, which keeps its last value after the service
        // stops, not whether the service is running.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
