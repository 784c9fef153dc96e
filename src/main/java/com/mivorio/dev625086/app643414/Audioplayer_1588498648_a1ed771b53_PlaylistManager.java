/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * picked by the intent action, and reports each outcome to listeners in the app through local
 * broadcasts. Each step records a PlaylistStatus in a volatile field and in private shared
 * preferences, so the static readStatus helpers can check progress from outside the service. A
 * CANCEL request is acted on as soon as it arrives in onStartCommand, which flags the service and
 * its current loader or expander; the queued handler checks those flags after its blocking work
 * returns. A playlist that is loaded or expanded is kept in a static field, and later EXPAND and
 * SAVE requests start from it.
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

public class Audioplayer_1588498648_a1ed771b53_PlaylistManager extends IntentService {
    /**
     * Set in onCreate; every broadcast from this service goes through it, so only receivers
     * registered in the same app process get them.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the loader of the latest load or save. onDestroy and onStartCommand read it on the
     * main thread while the worker thread uses it, so a running load can be marked cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Broadcast extras read this field, so each path calls setStatus before it sends its
     * broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Once a CANCEL sets this, it stays true for the life of this service instance, and the LOAD
     * and EXPAND paths check it.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives a single service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1588498648_a1ed771b53_PlaylistManager() {
        super("Audioplayer_1588498648_a1ed771b53_PlaylistManager");
    }

    /**
     * Reads the preferences file that storeStatus writes and returns UNKNOWN when no STATUS key
     * exists. A stored string that is not a constant name makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.mivorio.dev625086.app643414.Audioplayer_1588498648_a1ed771b53.PlaylistManager",
                Context.MODE_PRIVATE);

        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * These checks read the stored status, so they report the last status written even after the
     * service has stopped. For example, a run that ended in SAVED makes all three return false.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Prefix shared by the action and broadcast strings used here; appending "action.LOAD" gives
     * the LOAD action.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev625086.app643414.Audioplayer_1588498648_a1ed771b53.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While SAVING, the loader is the one writing the file, so it is not marked cancelled. The
        // expander is cancelled whatever the status.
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

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_a1ed771b53.PlaylistManager.action.LOAD".equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME");
            // The default of 86400000 ms is 24 hours. createLoadIntent passes 0, which turns off
            // the age check in loadPlaylist.
            final long maxAge = intent.getLongExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    86400000L);
            // A missing or empty filename ends with ERROR_LOADING, and broadcastError gets that
            // null or "" filename.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAge);
            // This is checked after loadPlaylist returns because onStartCommand can set the flags
            // while it runs. A cancelled load sends ERROR with CANCELLED_LOADING even if a
            // playlist was read.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            // A null result without a cancel sends PLAYLIST_NOT_LOADED with the status that
            // loadPlaylist set, such as STALE or NOT_FOUND.
            if (playlist != null) {
                broadcastLoaded(filename, playlist);
            } else {
                broadcastNotLoaded(filename);
            }
            return;
        }

        if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_a1ed771b53.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion starts from the static current playlist. Without one, it ends with
            // ERROR_EXPANDING and a broadcast that has no filename or id.
            Playlist playlist = getCurrentPlaylist();
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // Kept so the error broadcasts below can still name the playlist being expanded.
            String currentPlaylistId = playlist.id;
            // Each of these ids must name a string-array resource. getStringArray throws
            // Resources.NotFoundException for an id that does not, including the default 0.
            final int filesResId = intent.getIntExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID", 0);
            final int titlesResId = intent.getIntExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptionsResId = intent.getIntExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int trackTypesResId = intent.getIntExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            final String filename = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME");
            // An empty filename turns saving off. A null filename still reads the extra, and
            // savePlaylist then rejects it with ERROR_SAVING.
            final boolean save = "".equals(filename) ? false : intent.getBooleanExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            Playlist newPlaylist = null;

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if (playlist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // The new expander takes id, title, artist, image, description and link from
                    // the current playlist. expand adds the four resource arrays, and build
                    // returns the new playlist.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (expander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        expander.artist = playlist.artist;
                        expander.imageUrl = playlist.imageUrl;
                        expander.description = playlist.description;
                        expander.link = playlist.link;
                        newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // onStartCommand or onDestroy may have cancelled the expander while expand ran. That
            // outcome is reported as CANCELLED_EXPANDING with the original id.
            if ((expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylistId);
                return;
            }
            // The order is: EXPANDED is stored, AudioService is told, and the broadcast makes
            // newPlaylist current. Only then is the optional save run, which moves the status on
            // to SAVING and then SAVED or ERROR_SAVING.
            if (newPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(newPlaylist);
                broadcastExpanded(newPlaylist);
                if (save) {
                    savePlaylist(newPlaylist, filename);
                    return;
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, currentPlaylistId);
            }
            return;
        }

        // Saves the static current playlist. A null playlist or filename ends in ERROR_SAVING
        // inside savePlaylist.
        if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_a1ed771b53.PlaylistManager.action.SAVE".equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = getCurrentPlaylist();
            final String filename = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME");
            savePlaylist(playlist, filename);
            return;
        }

        // The super call in onStartCommand also queues CANCEL, so it reaches this point and is
        // ignored.
        if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_a1ed771b53.PlaylistManager.action.CANCEL".equals(action)) {
            // handled in onStartCommand
            return;
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while the
     * worker thread is still blocked in a LOAD or EXPAND. stopSelf then asks the system to stop
     * the service, which leads to onDestroy.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // cancel requests are acted on here instead of being queued for onHandleIntent
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_a1ed771b53.PlaylistManager.action.CANCEL".equals(action)) {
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
        // Queues every intent, cancels included, for onHandleIntent and returns the IntentService
        // restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null on cancel, error, stale, missing file or I/O failure. Status is set for the
     * error, stale, missing-file and I/O cases.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        // Stored in the field rather than a local so that a cancel arriving on the main thread can
        // mark this loader.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Taken before open, so the age is measured from when the request started.
                final long startTime = System.currentTimeMillis();
                loader.open(this, filename);
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                final long lastModified = loader.timestamp;
                // Example: with maxAge 86400000 and a file stamped 90000000 ms before startTime,
                // the age exceeds the limit, so the result is STALE. A negative age, meaning a
                // timestamp after startTime, is also STALE. A maxAge of 0 or less skips the check.
                final long plistAge = startTime - lastModified;
                if (maxAge > 0 && (plistAge < 0 || plistAge > maxAge)) {
                    //saved playlist is too old
                    setStatus(PlaylistStatus.STALE);
                    return null;
                } else {
                    // The file is read only after it passes the age check. FRESH is stored and
                    // AudioService is notified before the playlist is returned.
                    Playlist playlist = loader.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                    return playlist;
                }
            } catch (FileNotFoundException fnfx) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException iox) {
                iox.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Invalid input is reported with the filename as given, which may be null or "".
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces the loader field with one that wraps the playlist. Because the status is
        // SAVING, onDestroy leaves this loader alone.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return ;
        }
        try {
            // On success the status becomes SAVED and PLAYLIST_SAVED carries the filename. An
            // IOException gives ERROR_SAVING and an ERROR broadcast instead.
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException iox) {
            iox.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the field and the stored copy in step. commit writes synchronously on the worker
     * thread, so readStatus sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        storeStatus("STATUS", newStatus);
    }

    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev625086.app643414.Audioplayer_1588498648_a1ed771b53.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * createIntent also makes this playlist the current one before the broadcast is sent.
     */
    private void broadcastLoaded(final String filename, final Playlist playlist) {
        if (playlist != null) {
            Intent intent = createIntent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_a1ed771b53.PlaylistManager.broadcast.PLAYLIST_LOADED",
                    filename, playlist);
            intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Carries the status name so receivers can tell STALE, NOT_FOUND and ERROR_LOADING apart.
     */
    private void broadcastNotLoaded(final String filename) {
        Intent intent = createIntent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_a1ed771b53.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
                filename, null);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS", status.name());
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastExpanded(final Playlist playlist) {
        if (playlist != null) {
            Intent intent = createIntent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_a1ed771b53.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
                    null, playlist);
            intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_a1ed771b53.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Always carries the current status. The filename and playlist id are added only when they are
     * non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_a1ed771b53.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    // also makes the given playlist the current one
    private Intent createIntent(final String action, final String filename, final Playlist playlist) {
        Intent intent = new Intent();
        // The playlist becomes current only when there is an action. The filename extra is added
        // in either case.
        if (action != null) {
            intent.setAction(action);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (playlist != null) {
                currentPlaylist = playlist;
            }
        }
        if (filename != null) {
            intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
        }
        return intent;
    }

    /**
     * Targets this service by class, with a max age of 0 so the saved file is accepted however old
     * it is.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_a1ed771b53.PlaylistManager.action.LOAD",
                null,
                context,
                Audioplayer_1588498648_a1ed771b53_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return intent;
    }
}
