/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * storing each step's PlaylistStatus in shared preferences and reporting results through
 * LocalBroadcastManager. A load opens a file with Playlist.PlaylistLoader and rejects it when it
 * is older than a maximum age. On success it hands the playlist to AudioService and keeps it in
 * the static currentPlaylist. An expand builds a new playlist from four string-array resources
 * around currentPlaylist's id and metadata, replaces currentPlaylist with it and can then save it;
 * a save writes currentPlaylist to a file. A cancel intent is acted on in onStartCommand on the
 * main thread, which marks the running loader or expander while onHandleIntent is still busy.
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

/**
 * An {@link IntentService} that loads, expands and saves playlists on a
 * separate handler thread and reports the results through local broadcasts.
 */
public class Audioplayer_1588498648_2f4abac744_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives one service instance; load and expand replace it, setCurrentPlaylist
	 * can seed it, and it is the input that EXPAND and SAVE work on.
	 */
	private static Playlist currentPlaylist;

	// actions
	private static final String ACTION_LOAD = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_2f4abac744.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_2f4abac744.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_2f4abac744.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_2f4abac744.PlaylistManager.action.CANCEL";

	// parameters
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Resource ids of string arrays used for expanding; a missing extra reads as 0.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// broadcasts
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_2f4abac744.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_2f4abac744.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_2f4abac744.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_2f4abac744.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_2f4abac744.PlaylistManager.broadcast.ERROR";

	// playlist extras
	private static final String EXTRA_FILENAME = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS";

	/**
	 * Carried on loaded and expanded broadcasts and, when known, on error broadcasts.
	 */
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID";

	private static final String PLAYLIST_MANAGER_PREFS = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_2f4abac744.PlaylistManager";

	/**
	 * Key under which setStatus keeps the status enum name; getStoredStatus reads it back.
	 */
	private static final String PLAYLIST_MANAGER_STATUS = "STATUS";

	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private android.support.v4.content.LocalBroadcastManager localBroadcastManager;

	private volatile boolean cancelled;

	/**
	 * Volatile so onStartCommand and onDestroy, on the main thread, see the loader or expander the
	 * worker thread last created and can cancel it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader field holds the save loader from savePlaylist, so it is not
		// marked cancelled then; a pending or running load loader is.
		if ((status != PlaylistStatus.SAVING) && (loader != null)
				&& (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;

		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();

		}
		super.onDestroy();
	}

	public Audioplayer_1588498648_2f4abac744_PlaylistManager() {
		super("Audioplayer_1588498648_2f4abac744_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = null;

		intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1588498648_2f4abac744_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a file loaded from this
		// intent is read however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Returns the read playlist, or null when the file is stale, missing, failed or cancelled,
	 * with the reason left in status. Example: maxAgeMillis 86400000 and a file two days old give
	 * lastModifiedAge 172800000, which is over the limit, so status becomes STALE and nothing is
	 * read; a negative age, from a timestamp ahead of now, also counts as stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist loadedPlaylist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			// The FileNotFoundException handler comes before the IOException one because it is a
			// subclass; the other order would not compile.
			try {
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				// A cancelled or failed open returns null; a failed one also sets ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long lastModifiedAge = now - loader.timestamp;
					if ((maxAgeMillis > 0)
							&& ((lastModifiedAge < 0) || (lastModifiedAge > maxAgeMillis))) {

						// there is a file but it is stale
						setStatus(PlaylistStatus.STALE);
					} else {
						loadedPlaylist = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist here on the worker thread, before
						// onHandleIntent broadcasts it.
						AudioService.onPlaylistLoaded(loadedPlaylist);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {

				// could not find playlist file
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Returns the last status stored by setStatus, or UNKNOWN when none has been stored yet;
	 * valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
	 * Mode 0 is MODE_PRIVATE.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper) {
		SharedPreferences prefs = null;
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS, 0);
		if (prefs != null) {
			if (prefs.contains(PLAYLIST_MANAGER_STATUS)) {
				String statusString = prefs.getString(PLAYLIST_MANAGER_STATUS,
						PlaylistStatus.UNKNOWN.name());
				playlistStatus = PlaylistStatus.valueOf(statusString);
			}
		}
		return playlistStatus;
	}

	/**
	 * Matches the start of the action, broadcast and preferences names, but not the extra keys,
	 * which use a shorter prefix.
	 */
	public static String getPrefix() {
		return "com.mivorio.dev625086.app643414.Audioplayer_1588498648_2f4abac744.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Writes through the shared loader field, which is why onDestroy leaves the loader alone while
	 * status is SAVING. A null playlist or a null or empty filename ends as ERROR_SAVING with an
	 * error broadcast and no file written.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);

		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Keeps the status both in memory, for the broadcasts, and in preferences, for
	 * getStoredStatus.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(PLAYLIST_MANAGER_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		// send broadcast
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = null;
		prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor == null) {
				return;
			}
			editor.putString(key, status.name());
			// commit writes synchronously, so the stored status is saved before the next step or
			// broadcast.
			editor.commit();
		}
	}

	/**
	 * Reads the status field for EXTRA_STATUS, so every caller sets the status first; a null
	 * filename or id leaves that extra out.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				final long maxAgeMillis = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if ((filename != null) && !"".equals(filename)) {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);

					// A cancel that arrived while loading makes loadPlaylist return null; this
					// check reports it as CANCELLED_LOADING instead of sending a not-loaded
					// broadcast.
					if (cancelled
							|| ((loader != null) && loader.isCancelled())
							|| ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Kept before broadcasting so a later EXPAND or SAVE request works on
							// this playlist.
							currentPlaylist = loadedPlaylist;
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
							localBroadcastManager
									.sendBroadcast(loadedIntent);
						}
					} else {
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells why nothing was loaded: STALE, NOT_FOUND or
						// ERROR_LOADING.
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						localBroadcastManager.sendBroadcast(notLoadedIntent);
					}
					return;
				} else {
					// A null or empty filename is reported as ERROR_LOADING without opening any
					// file.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once, so a setCurrentPlaylist call during the expand does not change the
				// source.
				Playlist oldPlaylist = currentPlaylist;
				if (oldPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String oldPlaylistId = oldPlaylist.id;
				Playlist expanded = null;
				// Each of the four ids must name a string-array resource; Resources.getStringArray
				// throws Resources.NotFoundException for an id such as the default 0.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename forces false; a null one does not, and savePlaylist then ends
				// with ERROR_SAVING.
				boolean saveAfterExpanding = ("".equals(saveFilename) ? false : intent
						.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

				// Checked before the expander exists, since a cancel at that point has no expander
				// to mark.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylist.id);
					return;
				} else {
					Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(oldPlaylist.id,
								oldPlaylist.title);
						if (expander != null) {
							final String filenames[] = res
									.getStringArray(filesResId);
							final String titles[] = res
									.getStringArray(titlesResId);
							final String descriptions[] = res
									.getStringArray(descriptionsResId);
							final String types[] = res
									.getStringArray(trackTypesResId);

							expander.baseUrl = oldPlaylist.baseUrl;
							expander.description = oldPlaylist.description;
							expander.title = oldPlaylist.title;
							expander.imageUrl = oldPlaylist.imageUrl;
							expanded = expander
									.expand(filenames, titles, descriptions, types)
									.build();
						}
					}
				}
				// A cancel during expand leaves the expander marked; the result is then dropped
				// and CANCELLED_EXPANDING is reported with the old id.
				if ((expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylistId);
					return;
				}
				if (expanded != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the expanded playlist; currentPlaylist is replaced just
					// below.
					AudioService.onPlaylistExpanded(expanded);
					if (expanded != null) {
						Intent expandedIntent = new Intent();
						expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expanded;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID,
								expanded.id);
						localBroadcastManager
								.sendBroadcast(expandedIntent);
					}
					// Runs after the expanded broadcast, so status moves on from EXPANDED to
					// SAVING and then to SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expanded, saveFilename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, oldPlaylistId);
					return;
				}
				return;
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A null playlist, when none has been loaded, expanded or set, ends as
				// ERROR_SAVING inside savePlaylist.
				Playlist playlistToSave = currentPlaylist;
				String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlistToSave, saveFilename);
				return;
			}
		}
	}

	/**
	 * Runs on the main thread when the intent arrives, before onHandleIntent sees it, so a cancel
	 * reaches a load or expand already in progress on the worker thread. super still queues the
	 * CANCEL intent, which onHandleIntent ignores. stopSelf leads to onDestroy, which again
	 * cancels anything pending or running.
	 */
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

}
