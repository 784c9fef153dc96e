/*
 * An IntentService that loads, saves and expands playlists on its worker thread, one queued
 * request at a time, and reports each outcome as a local broadcast. Callers send load, save or
 * expand intents, and onHandleIntent sends each one to loadPlaylist, to savePlaylist, or to a
 * Playlist.PlaylistExpander fed from four string-array resources. The current playlist lives in a
 * static field. The loaded and expanded broadcasts replace it, and the save action writes it out.
 * Status changes go through setStatus, which also persists the status so the static helpers can
 * read it from any context. A cancel intent is handled in onStartCommand on the main thread: it
 * flags the running loader or expander and stops the service.
 */
package com.mivorio.dev625086.app643414;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588498648_66e1ff6b95_PlaylistManager extends IntentService {

	// used when sending statuses in broadcasts
	public static final String EXTRA_STATUS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS";
	// used when sending playlist files names in intents and broadcasts
	public static final String EXTRA_FILENAME = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME";
	// used when sending playlist ids in broadcasts
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID";
	// used when sending the maximum playlist age expected to be used in a request.
	public static final String EXTRA_MAX_AGE_MILLIS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS";
	// used when expanding a playlist. Sends the id R.array.<itemsArray>
	public static final String EXTRA_FILES_ARRAY_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID";
	// used when expanding a playlist. Sends the id R.array.<titlesArray>
	public static final String EXTRA_TITLES_ARRAY_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID";
	// used when expanding a playlist. Sends the id R.array.<descriptionsArray>
	public static final String EXTRA_DESCRIPTIONS_ARRAY_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	// used when expanding a playlist. Sends the id R.array.<trackTypesArray>
	public static final String EXTRA_TRACK_TYPES_ARRAY_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	// used when expanding a playlist. The expanded playlist will be saved to the given filename.
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Broadcast from the PlaylistManager when the playlist is loaded
	public static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_66e1ff6b95.PlaylistManager.broadcast.PLAYLIST_LOADED";
	// Broadcast from the PlaylistManager when the playlist is expanded
	public static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_66e1ff6b95.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	// Broadcast from the PlaylistManager when the playlist is saved
	public static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_66e1ff6b95.PlaylistManager.broadcast.PLAYLIST_SAVED";
	// Broadcast from the PlaylistManager when the playlist could not be loaded
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_66e1ff6b95.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	// Broadcast from the PlaylistManager when an error occurs
	public static final String ACTION_ERROR = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_66e1ff6b95.PlaylistManager.broadcast.ERROR";

	// Send to the PlaylistManager to load a playlist file
	private static final String ACTION_LOAD = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_66e1ff6b95.PlaylistManager.action.LOAD";
	// Send to the PlaylistManager to save the current playlist
	private static final String ACTION_SAVE = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_66e1ff6b95.PlaylistManager.action.SAVE";
	// Send to the PlaylistManager to expand the current playlist
	private static final String ACTION_EXPAND = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_66e1ff6b95.PlaylistManager.action.EXPAND";
	// Send to the PlaylistManager to cancel any current work
	private static final String ACTION_CANCEL = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_66e1ff6b95.PlaylistManager.action.CANCEL";

    /**
     * Shared by the instance and static callers; replaced by broadcastPlaylistLoaded,
     * broadcastPlaylistExpanded and setCurrentPlaylist, and read by the save action and
     * getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Set on the main thread by a cancel intent and read on the worker thread in onHandleIntent,
     * hence volatile; nothing in this class clears it again.
     */
    private volatile boolean cancelled;
    /**
     * Loader for the current load or save, replaced at the start of each, and volatile so
     * onStartCommand and onDestroy on the main thread can mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    /**
     * Expander for the current expand request; volatile for the same cross-thread cancel as
     * playlistStore.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Last status set by setStatus; error and not-loaded broadcasts copy its name into
	 * EXTRA_STATUS, so it must be set before they are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private android.support.v4.content.LocalBroadcastManager broadcaster;

	public Audioplayer_1588498648_66e1ff6b95_PlaylistManager() {
		super("Audioplayer_1588498648_66e1ff6b95_PlaylistManager");
	}

	/**
	 * Matches the start of every ACTION_ string above, so callers can recognise any of them by
	 * prefix.
	 */
	public static String getActionPrefix() {
	    return "com.mivorio.dev625086.app643414.Audioplayer_1588498648_66e1ff6b95.PlaylistManager.";
	}

	@Override
	public void onCreate() {
		super.onCreate();
        // Runs before any onHandleIntent, and every broadcast method depends on broadcaster being
        // set here.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

	@Override
	public void onDestroy() {
		// A store in use for saving is left alone so the write can finish; only a pending or
		// running load is marked cancelled.
		if (status != PlaylistStatus.SAVING && playlistStore != null  && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread ahead of the worker queue, so a cancel can reach work
		// already running in onHandleIntent.
		if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if(playlistStore != null) playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            if(playlistExpander != null) playlistExpander.cancel();

            stopSelf();
        }
        // The cancel intent is still passed on and queued, where onHandleIntent's empty cancel
        // branch ignores it.
        return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;

		Playlist playlist = null;
		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra, a playlist older than 24 h (86,400,000 ms) counts as stale;
			// createLoadIntent passes 0, which turns the age check off.
			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, 24 * 60 * 60 * 1000);

			// A missing or empty name fails with ERROR_LOADING before any file is touched.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			playlist = loadPlaylist(filename, maxAgeMillis);

			// A cancel can arrive while loadPlaylist runs, so the service flag and both workers'
			// own state are checked afterwards; any cancellation overrides the load result and
			// reports CANCELLED_LOADING.
			if (!cancelled && (playlistStore == null || !playlistStore.isCancelled())
					&& (playlistExpander == null || !playlistExpander.isCancelled())) {
				if (playlist != null) {
					broadcastPlaylistLoaded(playlist, filename);
				}
				else {
					// The broadcast carries whatever status loadPlaylist left, such as STALE or
					// NOT_FOUND.
					broadcastPlaylistNotLoaded(filename);
				}
			}
			else {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			}

		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Writes the shared static playlist; only the target filename comes from the intent.
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// This local copy shadows the static field, so the rest of this branch works on one
			// snapshot even if setCurrentPlaylist replaces the static one.
			Playlist currentPlaylist = getCurrentPlaylist();
			if(currentPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			String currentPlaylistId = currentPlaylist.id;
			// Each id defaults to 0 when the extra is absent, and all four are passed to
			// getStringArray below.
			int filesArrResId = intent.getIntExtra(EXTRA_FILES_ARRAY_RES_ID, 0);
			int titlesArrResId = intent.getIntExtra(EXTRA_TITLES_ARRAY_RES_ID, 0);
			int descriptionsArrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_ARRAY_RES_ID, 0);
			int trackTypesArrResId = intent.getIntExtra(EXTRA_TRACK_TYPES_ARRAY_RES_ID, 0);
			String savePlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
			// Saving after expansion needs the flag set and a filename other than the empty
			// string; savePlaylist then rejects a null name with ERROR_SAVING.
			boolean saveAfterExpanding = !"".equals(savePlaylistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			Playlist expandedPlaylist = null;

			// A cancel flagged before this point skips building the expanded playlist entirely.
			if(cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, currentPlaylist.id);
				return;
			}
			else if(currentPlaylist != null) {
				Resources res = getResources();
				if(res != null) {
					// A new expander is made for each request and stored in the field so a cancel
					// can reach it while expand runs.
					playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
					if(playlistExpander != null) {
						String[] files = res.getStringArray(filesArrResId);
						String[] titles = res.getStringArray(titlesArrResId);
						String[] descriptions = res.getStringArray(descriptionsArrResId);
						String[] trackTypes = res.getStringArray(trackTypesArrResId);
						Playlist.PlaylistExpander expander = playlistExpander;
						// carry the source playlist's settings over to the expanded one
						expander.currentIndex = currentPlaylist.currentIndex;
						expander.repeatMode = currentPlaylist.repeatMode;
						expander.shuffleMode = currentPlaylist.shuffleMode;
						expander.position = currentPlaylist.position;
						expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
					}
				}
			}

			// expand may return after a cancel, and the cancel check takes priority over any
			// playlist it built.
			if(playlistExpander != null && playlistExpander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, currentPlaylistId);
				return;
			}

			if(expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
                // AudioService gets the expanded playlist here. Then broadcastPlaylistExpanded
                // replaces the static currentPlaylist with the expanded one.
                AudioService.onPlaylistExpanded(expandedPlaylist);
				broadcastPlaylistExpanded(expandedPlaylist);

				// When a save follows, status moves from EXPANDED to SAVING and then to SAVED or
				// ERROR_SAVING.
				if(saveAfterExpanding) {
					savePlaylist(expandedPlaylist, savePlaylistFilename);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, currentPlaylistId);
			}
		} else if (ACTION_CANCEL.equals(action)) {
			// handled by onStartCommand
        }

    }

	/**
	 * Opens the file, checks its age and then reads it. It returns null on failure, staleness or
	 * cancel and leaves the reason in status: FileNotFoundException gives NOT_FOUND, and other
	 * IOExceptions give ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		PlaylistStatus failStatus = PlaylistStatus.UNKNOWN;
        // A new loader is made for each call and published in the volatile field so a cancel or
        // onDestroy can reach it during open.
        playlistStore = new Playlist.PlaylistLoader();

		try {
			if(playlistStore == null) return null;

			long start = System.currentTimeMillis();
			playlistStore.open(this, filename);

            // A cancel leaves the status as LOADING, for onHandleIntent to replace; only a failure
            // sets ERROR_LOADING here.
            if(playlistStore.isCancelled() || playlistStore.hasFailed()) {
                if(playlistStore.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }

            // Age is measured from when opening began; for example, a start of 10,000 and a stored
            // timestamp of 4,000 give 6,000 ms.
            long age = (start - playlistStore.timestamp);

			// A max age of 0 or less skips this check. Otherwise a timestamp in the future
			// (negative age) or an age past the limit is STALE; for example, 6,000 ms against a
			// 5,000 ms limit.
			if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}

			Playlist playlist = playlistStore.readPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
            // AudioService hears of the playlist before onHandleIntent sends the loaded broadcast.
            AudioService.onPlaylistLoaded(playlist);
            return playlist;

        } catch (FileNotFoundException e) {
			failStatus = PlaylistStatus.NOT_FOUND;
		} catch (IOException e) {
			e.printStackTrace();
			failStatus = PlaylistStatus.ERROR_LOADING;
		}

		setStatus(failStatus);
		return null;
	}

	static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the persisted status, so it works from any component with a context, not only from the
     * running service.
     */
    static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

    /**
     * Replaces the playlist that the save action writes and the expand action starts from.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Broadcasts PLAYLIST_SAVED on success, and ERROR with ERROR_SAVING on a null playlist, a
     * missing or empty name, or an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Replaces playlistStore, so from here a cancel intent reaches this save's loader.
        playlistStore = new Playlist.PlaylistLoader(playlist);
        if(playlistStore == null) return;

		try {
			playlistStore.save(Audioplayer_1588498648_66e1ff6b95_PlaylistManager.this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
            return;
		} catch (IOException e) {
			e.printStackTrace();
		}
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
	}

    /**
     * saveStatus stores the enum's name, which valueOf maps back; the result is UNKNOWN when no
     * status has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = context.getSharedPreferences(
                "com.mivorio.dev625086.app643414.Audioplayer_1588498648_66e1ff6b95.PlaylistManager", MODE_PRIVATE);

		if (pref != null) {
			if (pref.contains("STATUS")) {
				status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

    /**
     * commit writes synchronously, so readStatus in another component sees the new value once
     * setStatus returns.
     */
    private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences pref = getSharedPreferences(
                "com.mivorio.dev625086.app643414.Audioplayer_1588498648_66e1ff6b95.PlaylistManager", MODE_PRIVATE);

		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

    /**
     * Every status change goes through here, updating both the in-memory copy used by broadcasts
     * and the persisted copy used by the static readers.
     */
    private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // A successful load becomes the shared current playlist here, before receivers hear of it.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The expanded playlist replaces the shared current playlist before the broadcast goes
        // out.
        currentPlaylist = expandedPlaylist;
        intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // All failures use the same action, so receivers tell them apart by this status.
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * A max age of 0 disables the staleness check in loadPlaylist, so a stored playlist loads
	 * whatever its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588498648_66e1ff6b95_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLIS, (long)(0));
        return intent;
    }
}
