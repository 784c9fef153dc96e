/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread: loading a playlist
 * from a file, expanding the current playlist from string-array resources, and saving it to a
 * file. Each step writes a PlaylistStatus both to the volatile field and to private
 * SharedPreferences, so other components can query progress through the static readStatus helpers
 * without binding to the service. The loaded or expanded playlist is kept in the static
 * currentPlaylist, which EXPAND and SAVE read later. Results go out as local broadcasts. CANCEL is
 * handled in onStartCommand, which runs on the main thread while a job may still be running, so
 * the loader, expander and cancel flag are volatile.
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

public class Audioplayer_1588498648_88dcfaa1e1_PlaylistManager extends IntentService {

    private static final String PATCHED_PACKAGE_NAME = "com.mivorio.dev625086.app643414";
    
    /**
     * Set in onCreate; every broadcast helper depends on it, so they work only after the service
     * has been created.
     */
    private LocalBroadcastManager broadcaster;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the most recent loader or saver so that onStartCommand and onDestroy can mark it
     * CANCELLED from another thread.
     */
    private volatile Playlist.PlaylistLoader fileHandler;
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Once set by a CANCEL intent, it stays true for this service instance and makes later LOAD
     * and EXPAND jobs report cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives the service instance and is shared with the static accessors below;
     * LOAD and EXPAND replace it, and SAVE and EXPAND read it.
     */
    private static Playlist currentPlaylist;

    private static final String ACTION_LOAD = PATCHED_PACKAGE_NAME + ".Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.action.LOAD";
    private static final String ACTION_PLAYLIST_EXPANDED = PATCHED_PACKAGE_NAME + ".Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = PATCHED_PACKAGE_NAME + ".Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_EXPAND = PATCHED_PACKAGE_NAME + ".Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = PATCHED_PACKAGE_NAME + ".Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = PATCHED_PACKAGE_NAME + ".Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.action.CANCEL";
    private static final String ACTION_PLAYLIST_LOADED = PATCHED_PACKAGE_NAME + ".Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = PATCHED_PACKAGE_NAME + ".Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_ERROR = PATCHED_PACKAGE_NAME + ".Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.broadcast.ERROR";
    
    private static final String EXTRA_FILENAME = PATCHED_PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = PATCHED_PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = PATCHED_PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = PATCHED_PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = PATCHED_PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = PATCHED_PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = PATCHED_PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = PATCHED_PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = PATCHED_PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // one day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
    
    private static final String PREFERENCES_NAME = PATCHED_PACKAGE_NAME + ".Audioplayer_1588498648_88dcfaa1e1.PlaylistManager";

    private static final String STATUS_KEY = "STATUS";
    
    public Audioplayer_1588498648_88dcfaa1e1_PlaylistManager() {
        super("Audioplayer_1588498648_88dcfaa1e1_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static String getActionPrefix() {
        return PATCHED_PACKAGE_NAME + ".Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.";
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. valueOf needs the stored text to match a
     * constant name, which saveStatus ensures by writing name().
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // If the key does not exist - return UNKNOWN. 
        if (settings != null && settings.contains(STATUS_KEY)) {
            String status = settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(status);
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper context) {
        return PlaylistStatus.EXPANDING == readStatus(context);
    }

    /**
     * Counts EXPANDING as loading, and isSaving counts it as saving too, because an expand may end
     * with a save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
    }
    
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
    }
    
    /**
     * Creates an intent that makes this service load the playlist from the
     * given file, regardless of its age.
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        // A maximum age of 0 turns off the staleness check in loadPlaylist, so a file of any age
        // is read.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588498648_88dcfaa1e1_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    /**
     * Handles synchronous loading of playlist.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAge) {
        fileHandler = new Playlist.PlaylistLoader();
        if (fileHandler != null) {
        	try {
                // Taken before open so that the time spent opening the file does not add to the
                // measured age.
                long now = System.currentTimeMillis();
                fileHandler.open(this, playlistFilename);
        		if (!fileHandler.isCancelled() && !fileHandler.hasFailed()) {
        		    // The age is compared with the file's stored timestamp. For example, with the
        		    // one-day default of 86400000 and a timestamp 172800000 ms old, the age
        		    // exceeds the limit and the result is STALE.
        		    long actualAge = now - fileHandler.timestamp;
        		    // only load if it is younger than max age
        		    if (0 < maxAge && (0 > actualAge || actualAge > maxAge)) {
        		        setStatus(PlaylistStatus.STALE);
        		        return null;
        		    }
        	        Playlist p = fileHandler.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told before the result is returned and broadcast, so it sees
                    // the playlist before any receiver does.
                    AudioService.onPlaylistLoaded(p);
                    return p;
        		} else if (fileHandler.hasFailed()) {
        		    setStatus(PlaylistStatus.ERROR_LOADING);
        		}
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Reached on a missing file, an IO error, or a loader that was cancelled or failed. After
        // a failure that threw nothing, the status is ERROR_LOADING.
        return null;
    }    
    
    /**
     * Handles synchronous saving of playlist.
     *
     * @param playlistToSave the playlist to save
     * @param playlistFilename Filename under which the playlist is saved
     * so that it is preserved between sessions
     */
    private void savePlaylist(Playlist playlistToSave, String playlistFilename) {
        // A null playlist, or a null or empty filename, goes straight to the ERROR_SAVING branch
        // below without touching the file system.
        if (playlistToSave != null && playlistFilename != null && !"".equals(playlistFilename)) {
            setStatus(PlaylistStatus.SAVING);
            fileHandler = new Playlist.PlaylistLoader(playlistToSave);
            if (fileHandler == null) {
                return;
            }
            try {
                fileHandler.save(this, playlistFilename);
                // The SAVED status is written before the broadcast, so a receiver that calls
                // readStatus sees the final state.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(playlistFilename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached on bad arguments or an IOException; the error broadcast carries ERROR_SAVING
        // through the status field.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFilename, null);
    }
    
    private void setStatus(PlaylistStatus newStatus) {
        // The field is what broadcasts report; the preference is what other components read. Both
        // have to change together.
        status = newStatus;
        saveStatus(STATUS_KEY, newStatus);
    }
    
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on this worker thread, so the stored status is
                // current before the next broadcast goes out.
                editor.commit();
            }
        }
    }

    
    /**
     * Broadcasts an intent containing the playlist filename saved.
     *
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }    

    /**
     * Broadcasts intent indicating error status.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports whatever status was set last, so callers must call setStatus before calling
        // this.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (null != playlistFilename) {
            intent.putExtra(EXTRA_FILENAME, playlistFilename);
        }
        if (null != playlistId) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left alone, so a save still in progress is not marked
        // cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING 
            && fileHandler != null
            && (fileHandler.isPending() || fileHandler.isRunning())) {
            fileHandler.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (playlistExpander != null
            && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // Branches on the action. Every path out of LOAD, EXPAND and SAVE ends with a status
            // and a broadcast, except a save with a valid filename that throws no exception.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of one day applies only when the intent has no age extra;
                // createLoadIntent always sends 0.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Any of three signals counts as cancellation: the service flag, a cancelled
                    // loader, or a cancelled expander left over from an earlier job.
                    if (!cancelled
                        && (fileHandler == null || !fileHandler.isCancelled())
                        && (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a successful load replaces the shared playlist; a failed load
                            // leaves the previous one in place.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(loadedIntent);
                            return;
                        }
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(notLoadedIntent);
                        return;
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local so the whole expand works on one playlist, even if
                // another thread replaces the static field.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String currentPlaylistId = playlist.id;
                    Playlist expanded = null;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename extra is null, which passes the empty check, so save can
                    // be true; savePlaylist then reports ERROR_SAVING.
                    boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the current playlist's id and title, and
                            // the fields copied below carry the rest of its metadata into the
                            // expanded playlist.
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (playlistExpander != null) {
                                // Each resource id defaults to 0 when the extra is missing, so the
                                // caller has to send all four ids.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlistExpander.artist = playlist.artist;
                                playlistExpander.link = playlist.link;
                                playlistExpander.description = playlist.description;
                                playlistExpander.imageUrl = playlist.imageUrl;
                                expanded = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Checked before the result, so a cancel that arrives during expand wins even
                    // if a playlist was built.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                        return;
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist.
                        // currentPlaylist is replaced only afterwards.
                        AudioService.onPlaylistExpanded(expanded);
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expanded;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        broadcaster.sendBroadcast(expandedIntent);
                        // The save runs only after the expanded broadcast, and it sets SAVING and
                        // then SAVED or ERROR_SAVING, which overwrites EXPANDED.
                        if (save) {
                            savePlaylist(expanded, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }

                    return;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again when its arguments are valid. This earlier call
                // makes invalid arguments still pass through SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
                return;
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is done in onStartCommand
            }
        }
    }
    
 
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // handled here, before the intent is queued behind the running task
        if (intent != null) {
            // onStartCommand runs on the main thread, so it can cancel the job that the worker
            // thread is running at this moment.
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (fileHandler != null) {
                    fileHandler.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf leads to onDestroy, which cancels the loader and expander a second time
                // if they are still pending or running.
                stopSelf();
            }
        }
        // The super call still queues the intent, so CANCEL also reaches onHandleIntent later,
        // where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
