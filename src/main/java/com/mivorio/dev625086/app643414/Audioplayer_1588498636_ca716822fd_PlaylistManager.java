/*
 * Handles playlist load, expand and save requests one at a time on a background worker thread, and
 * reports each outcome as a local broadcast whose action begins with the shared prefix. Progress
 * is kept both in the volatile status field and in a private SharedPreferences entry under the key
 * STATUS, so static helpers such as getStatus can read it from any context without a service
 * instance. LOAD opens a file through a PlaylistLoader and publishes the result as the static
 * currentPlaylist. EXPAND builds a fuller playlist from four string-array resources on top of
 * currentPlaylist and can then save it, and SAVE writes currentPlaylist to a file. A CANCEL intent
 * is acted on in onStartCommand, on the main thread, by flagging the running loader or expander
 * and stopping the service.
 */
package com.mivorio.dev625086.app643414;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588498636_ca716822fd_PlaylistManager extends IntentService {
    /**
     * Prefix for the action names of incoming intents and outgoing broadcasts; getPrefsPrefix
     * exposes it so receivers can build the same names.
     */
    private static String PrefsPrefix = "com.mivorio.dev625086.app643414.Audioplayer_1588498636_ca716822fd.PlaylistManager.";
    /**
     * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
     * the main thread.
     */
    private volatile PlaylistStatus status;
    /**
     * Holds the loader of the current load or save, so that onStartCommand and onDestroy can
     * cancel it by writing its state field.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and checked after loading and before expanding; it is only ever set
     * to true, so once set it stays set for this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it is shared by every instance and by the static accessors; LOAD and EXPAND
     * replace it, while SAVE and EXPAND read it.
     */
    private static Playlist currentPlaylist;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Sent only after save returns without an IOException.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(PrefsPrefix + "broadcast.PLAYLIST_SAVED");
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(savedIntent);
    }

    /**
     * The current status name is the reason for the failure; the filename and playlist id extras
     * are added only when they are non-null, so receivers must allow either to be missing.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(PrefsPrefix + "broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            errorIntent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * The name passed to super names the worker thread; UNKNOWN is set in memory only, and the
     * stored status is left alone until setStatus runs.
     */
    public Audioplayer_1588498636_ca716822fd_PlaylistManager() {
        super("Audioplayer_1588498636_ca716822fd_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    public static String getPrefsPrefix() {
        return PrefsPrefix;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1588498636_ca716822fd_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Reads the stored status rather than an instance field, so a caller can ask without a service
     * instance, and a value stored by an earlier run also counts.
     */
    static boolean isLoadingOrExpanding(android.content.ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(android.content.ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(android.content.ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * commit writes synchronously, so the new status is stored before the handler takes its next
     * step; a null preferences or editor object skips the write without any error.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev625086.app643414.Audioplayer_1588498636_ca716822fd.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Every status change goes through here so the field and the stored copy stay in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; valueOf throws IllegalArgumentException
     * if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(android.content.ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences("com.mivorio.dev625086.app643414.Audioplayer_1588498636_ca716822fd.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            String theStatus = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(theStatus);
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every outcome is reported through this manager, and onCreate runs before the first
        // onHandleIntent.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During SAVING the loader is not marked cancelled, so a save in progress is not flagged
        // by teardown.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isRunning() || loader.isPending()) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Returns null unless the file opens, passes the age check and is read. Status ends as FRESH,
     * STALE, NOT_FOUND or ERROR_LOADING; if the loader reports cancelled without failing, the
     * status stays at the caller's LOADING and the caller detects the cancel.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before open, so the time spent opening does not count toward the
                // playlist's age.
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long ageMillis = now - loader.timestamp;
                    // A maxAgeMillis of 0 or less turns the check off. Otherwise a future
                    // timestamp or one older than the limit is STALE: with the default limit of
                    // 86400000, a timestamp 90000000 ms before now is stale and not read, while
                    // one 1000 ms before now is read.
                    if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the playlist here, before the LOAD handler checks
                        // whether the run was cancelled.
                        AudioService.onPlaylistLoaded(result);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException each end as ERROR_SAVING with
     * an error broadcast that carries the filename. Success ends as SAVED with a saved broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean ok = false;
        if (playlist != null) {
            if (filename != null) {
                if (!"".equals(filename)) {
                    setStatus(PlaylistStatus.SAVING);
                    // The field now holds a saving loader; because status is already SAVING,
                    // onDestroy will not mark it cancelled.
                    loader = new Playlist.PlaylistLoader(playlist);
                    if (loader == null) { return; }
                    try {
                        loader.save(this, filename);
                        ok = true;
                        setStatus(PlaylistStatus.SAVED);
                        broadcastPlaylistSaved(filename);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (!ok) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Builds an explicit LOAD intent for this service. A maximum age of 0 turns off the staleness
     * check, whereas a LOAD intent without that extra gets the one-day default in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(PrefsPrefix + "action.LOAD", null, context, Audioplayer_1588498636_ca716822fd_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", (long)0);
        return intent;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((PrefsPrefix + "action.LOAD").equals(action)) {
                // Set before any check, so isLoadingOrExpanding reports true while the request is
                // handled.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME");
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                                                                 86400000); //milliseconds in a day

                // A missing or empty filename fails at once, without creating a loader.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Any cancel signal wins over the load result, even if a playlist was read, and
                // currentPlaylist is then left unchanged.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(PrefsPrefix + "broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast is sent, so receivers that call
                            // getCurrentPlaylist see the new playlist.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
                            loadedIntent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                    } else {
                        // The STATUS extra carries the status that loadPlaylist set, such as STALE
                        // or NOT_FOUND, so receivers can tell the causes apart.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(PrefsPrefix + "broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                }
            } else if ((PrefsPrefix + "action.EXPAND").equals(action)) {
                // EXPAND works on the static currentPlaylist, so that playlist must already have
                // been set by a LOAD or by setCurrentPlaylist.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                Playlist unExpanded = currentPlaylist;
                String currentPlaylistId = null;
                if (unExpanded == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    currentPlaylistId = unExpanded.id;
                    // Each of these four extras must name a string-array resource; an absent extra
                    // reads as 0, and getStringArray rejects 0 with Resources.NotFoundException.
                    int filesResId = intent.getIntExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String saveFilename = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME");
                    // Saving needs both the flag and a filename that is not empty; a null filename
                    // passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A cancel that arrived before this point stops the work before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unExpanded.id);
                        return;
                    } else {
                        if (unExpanded != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The expander is seeded with the current playlist's id and title,
                                // and the next lines copy four more of its fields before the track
                                // arrays are applied.
                                expander = new Playlist.PlaylistExpander(unExpanded.id, unExpanded.title);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    expander.description = unExpanded.description;
                                    expander.imageUrl = unExpanded.imageUrl;
                                    expander.artist = unExpanded.artist;
                                    expander.link = unExpanded.link;
                                    playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // A cancel during expand is detected through the expander itself; any result
                    // is dropped and currentPlaylist keeps the unexpanded playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else {
                        if (playlist != null) {
                            PlaylistStatus newStatus = PlaylistStatus.EXPANDED;
                            setStatus(newStatus);
                            // AudioService receives the expanded playlist, before
                            // currentPlaylist is replaced by it.
                            AudioService.onPlaylistExpanded(playlist);
                            if (playlist != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction(PrefsPrefix + "broadcast.PLAYLIST_EXPANDED");
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                expandedIntent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                broadcastManager.sendBroadcast(expandedIntent);
                            }
                            // Runs only after the expanded broadcast; it replaces the EXPANDED
                            // status with SAVING and then SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, saveFilename);
                            }
                        } else {
                            // Reached when resources was null or build returned null.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, currentPlaylistId);
                        }
                    }
                }
            } else if ((PrefsPrefix + "action.SAVE").equals(action)) {
                // Saves whatever currentPlaylist holds at this moment; if it is null, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME");

                savePlaylist(currentPlaylist, filename);
            } else if ((PrefsPrefix + "action.CANCEL").equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action;
        if (intent != null) {
            action = intent.getAction();
            if ((PrefsPrefix + "action.CANCEL").equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf without a start id stops the service even with intents still queued, so
                // requests waiting behind the current one are not handled.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
