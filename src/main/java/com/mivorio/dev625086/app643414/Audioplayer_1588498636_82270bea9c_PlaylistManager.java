/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * keeping the active playlist in a static field that other code reads and writes through
 * getCurrentPlaylist and setCurrentPlaylist. Every status change goes through setStatus, which
 * stores it in the field and commits it to SharedPreferences under "STATUS", so readStatus and the
 * is... helpers can query progress without a service reference. Outcomes are sent as local
 * broadcasts whose actions start with getActionPrefix, and failure broadcasts carry the status
 * name. CANCEL is handled in onStartCommand on the main thread, where it sets a flag and marks the
 * active loader or expander cancelled for the worker to notice. EXPAND and SAVE work on whatever
 * playlist the static field holds, so a load or setCurrentPlaylist must come first.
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

public class Audioplayer_1588498636_82270bea9c_PlaylistManager extends IntentService {
    /**
     * Shared by every instance and by callers of the static accessors; onHandleIntent replaces it
     * only after a successful load or expand, and does so before broadcasting.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the main thread in onStartCommand and read on the worker thread, hence volatile;
     * nothing here resets it, so once set it stays true for the rest of this instance.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * One field serves both loading and saving; savePlaylist replaces it with a loader wrapping
     * the playlist, which onDestroy relies on by checking for SAVING before cancelling.
     */
    private volatile Playlist.PlaylistLoader loader;
    private LocalBroadcastManager broadcastManager;
    /**
     * Mirrors the last value written by setStatus; broadcasts read its name, so setStatus must run
     * before any broadcast.
     */
    private volatile PlaylistStatus status;

    /**
     * Passes a maximum age of 0, which makes loadPlaylist skip the age check; an intent without
     * this extra gets one day instead.
     */
    static Intent buildLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.action.LOAD", null, context, Audioplayer_1588498636_82270bea9c_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1588498636_82270bea9c_PlaylistManager.currentPlaylist;
    }

    /**
     * Returns UNKNOWN when the preferences or the key are missing; mode 0 is MODE_PRIVATE and the
     * file name matches saveStatusPreference, so this reads what setStatus wrote; valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager", 0);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    public static String getActionPrefix() {
        return "com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.";
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1588498636_82270bea9c_PlaylistManager.currentPlaylist = playlist;
    }

    public Audioplayer_1588498636_82270bea9c_PlaylistManager() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("Audioplayer_1588498636_82270bea9c_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Returns null on every failure. Status becomes NOT_FOUND, STALE or ERROR_LOADING. It stays
     * LOADING when the loader reports cancelled after open.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // Time is taken before open so the age check compares against when loading began,
                // not when the file finished opening.
                final long currentTimeMillis = System.currentTimeMillis();
                this.loader.open(this, filename);
                if (this.loader.isCancelled() || this.loader.hasFailed()) {
                    if (this.loader.hasFailed()) {
                        this.setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // A positive maximum age rejects playlists saved too long ago or in the future
                final long playlistAge = currentTimeMillis - this.loader.timestamp;
                // Example: with the one-day default of 86400000 and a timestamp 90000000 ms old,
                // playlistAge exceeds the limit and the result is STALE; with maxAgeMillis 0 the
                // whole check is skipped.
                if (maxAgeMillis > 0L && (playlistAge < 0L || playlistAge > maxAgeMillis)) {
                    this.setStatus(PlaylistStatus.STALE);
                    return null;
                }
                final Playlist playlist = this.loader.readPlaylist(this);
                // FRESH is set before AudioService is told, so a status read from that callback
                // already shows success.
                this.setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
                return playlist;
            }
            catch (FileNotFoundException ex) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
                return null;
            }
            catch (IOException ex) {
                ex.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
        }
        return null;
    }

    private void savePlaylist(final Playlist currentPlaylist, final String filename) {
        // A missing playlist or a null or empty name fails without touching the loader;
        // broadcastError then leaves out the FILENAME extra when it is null.
        if (currentPlaylist == null || filename == null || "".equals(filename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
            return;
        }
        this.setStatus(PlaylistStatus.SAVING);
        // Replaces any earlier loader; since status is SAVING here, onDestroy will not cancel this
        // one.
        this.loader = new Playlist.PlaylistLoader(currentPlaylist);
        if (this.loader == null) {
            return;
        }
        try {
            // Only a save that returns without IOException reaches SAVED and the PLAYLIST_SAVED
            // broadcast.
            this.loader.save(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(filename);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }

    private void setStatus(final PlaylistStatus playlistStatus) {
        // commit writes synchronously, so once this returns a readStatus from another component
        // sees the new value.
        this.status = playlistStatus;
        this.saveStatusPreference("STATUS", playlistStatus);
    }

    /**
     * Carries the current status name so receivers can tell which failure happened; callers set
     * the status first, and null arguments are simply left out of the intent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        // broadcastManager is assigned in onCreate, which runs before any intent reaches the
        // worker thread.
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * These helpers read the committed preference rather than the field, so they work from any
     * component and reflect the last status any instance wrote.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader in the middle of saving is left alone so the write is not marked cancelled;
        // otherwise its state is set to CANCELLED directly.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is committed before the filename is checked, so each later branch
                // overwrites it with the outcome.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME");
                // Without the extra the default is 86400000 ms, one day; buildLoadIntent sends 0,
                // which turns the age check off.
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }
                final Playlist loadedPlaylist = this.loadPlaylist(filename, maxAgeMillis);
                // Any cancellation, including the flag, the loader or an expander left from an
                // earlier EXPAND, discards the result and reports CANCELLED_LOADING instead.
                if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                    if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            final Intent loadedBroadcast = new Intent();
                            loadedBroadcast.setAction("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedBroadcast.addCategory("android.intent.category.DEFAULT");
                            // The static field is replaced before sending so a receiver calling
                            // getCurrentPlaylist already sees the new playlist.
                            Audioplayer_1588498636_82270bea9c_PlaylistManager.currentPlaylist = loadedPlaylist;
                            loadedBroadcast.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
                            loadedBroadcast.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
                            this.broadcastManager.sendBroadcast(loadedBroadcast);
                        }
                    }
                    else {
                        final Intent notLoadedBroadcast = new Intent();
                        notLoadedBroadcast.setAction("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedBroadcast.addCategory("android.intent.category.DEFAULT");
                        // The status here is normally NOT_FOUND, STALE or ERROR_LOADING as set by
                        // loadPlaylist, letting receivers tell why nothing loaded.
                        notLoadedBroadcast.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS", this.status.name());
                        notLoadedBroadcast.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
                        this.broadcastManager.sendBroadcast(notLoadedBroadcast);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(filename, null);
                }
            }
            else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.action.EXPAND".equals(action)) {
                // Needs a playlist already in the static field; without one the code falls through
                // to ERROR_EXPANDING with a null playlist id.
                this.setStatus(PlaylistStatus.EXPANDING);
                final Playlist currentPlaylist = Audioplayer_1588498636_82270bea9c_PlaylistManager.currentPlaylist;
                String playlistId = null;
                Playlist playlist;
                if (currentPlaylist != null) {
                    playlistId = currentPlaylist.id;
                    // All four resource ids must be supplied: the default 0 is not a valid
                    // resource id and getStringArray throws Resources.NotFoundException for it,
                    // which nothing here catches.
                    final int filesResId = intent.getIntExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String saveFilename = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME");
                    // An empty name disables saving, but a missing name does not: "".equals(null)
                    // is false, so with the flag set savePlaylist runs and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Checked before any resource work so a CANCEL that arrived while an earlier
                    // intent ran stops this one at once.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        playlist = null;
                        return;
                    }
                    else if (currentPlaylist != null) {
                        final Resources resources = this.getResources();
                        if (resources == null) {
                            playlist = null;
                        }
                        else {
                            // The expander starts from the current playlist's id and title, and
                            // the copied metadata carries over unchanged to the built playlist.
                            this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (this.expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                this.expander.description = currentPlaylist.description;
                                this.expander.artist = currentPlaylist.artist;
                                this.expander.imageUrl = currentPlaylist.imageUrl;
                                this.expander.album = currentPlaylist.album;
                                playlist = this.expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                            else {
                                playlist = null;
                            }
                        }
                    }
                    else {
                        playlist = null;
                    }
                    // A cancel that arrives during expand wins over any result, which is dropped
                    // without touching the static field.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }
                    if (playlist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // This receives the expanded playlist. The static field
                        // is replaced just below.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            final Intent expandedBroadcast = new Intent();
                            expandedBroadcast.setAction("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedBroadcast.addCategory("android.intent.category.DEFAULT");
                            // The static field is replaced before sending, as in the load branch.
                            Audioplayer_1588498636_82270bea9c_PlaylistManager.currentPlaylist = playlist;
                            expandedBroadcast.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcastManager.sendBroadcast(expandedBroadcast);
                        }
                        // The save runs on the same worker thread after the broadcast, and its own
                        // status replaces EXPANDED.
                        if (saveAfterExpanding) {
                            this.savePlaylist(playlist, saveFilename);
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                    return;
                }
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, playlistId);
            }
            else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again or moves straight to ERROR_SAVING when the
                // playlist or name is missing.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Audioplayer_1588498636_82270bea9c_PlaylistManager.currentPlaylist, intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME"));
            }
            else {
                "com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.action.CANCEL".equals(action);
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches a load or
        // expand the worker is already running.
        if (intent != null && "com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // Stopping the service triggers onDestroy, which repeats the cancellation for a loader
            // or expander that is still pending or running.
            this.stopSelf();
        }
        // The CANCEL intent is still queued by the superclass; onHandleIntent matches none of its
        // branches for it and does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    private void saveStatusPreference(final String key, final PlaylistStatus playlistStatus) {
        // Same file name and mode 0 as readStatus; each status is stored as its enum name.
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager", 0);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                edit.commit();
            }
        }
    }
}
