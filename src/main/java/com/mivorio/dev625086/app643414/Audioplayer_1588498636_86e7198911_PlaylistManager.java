/*
 * Runs playlist work one request at a time on the IntentService worker thread: loading a saved
 * playlist from a file, expanding the current playlist with track data from string-array
 * resources, and saving it to a file. Each step records a PlaylistStatus both in a field and in
 * private SharedPreferences, so static helpers such as isLoading can read progress from other
 * components. Results go out as local broadcasts carrying the filename, playlist id or status
 * name. The loaded or expanded playlist is kept in a static field shared with callers through
 * getCurrentPlaylist and setCurrentPlaylist. A cancel request is caught in onStartCommand on the
 * main thread, before queued intents reach onHandleIntent, and marks the active loader and
 * expander cancelled.
 */
package com.mivorio.dev625086.app643414;

import static com.mivorio.dev625086.app643414.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588498636_86e7198911_PlaylistManager extends IntentService {
	/**
	 * Prefixes action and broadcast names, and (without its trailing dot) names the preferences
	 * file; extras use the shorter EXTRA_KEY_PREFIX.
	 */
	private final static String KEY_PREFIX = "com.mivorio.dev625086.app643414.Audioplayer_1588498636_86e7198911.PlaylistManager.";
	private final static String EXTRA_KEY_PREFIX = "com.mivorio.dev625086.app643414.PlaylistManager.";
	public final static String EXTRA_FILENAME = EXTRA_KEY_PREFIX + "extra.FILENAME";
	public final static String EXTRA_FILES_RES_ID = EXTRA_KEY_PREFIX + "extra.FILES_RES_ID";
	public final static String EXTRA_TITLES_RES_ID = EXTRA_KEY_PREFIX + "extra.TITLES_RES_ID";
	public final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_KEY_PREFIX
			+ "extra.DESCRIPTIONS_RES_ID";
	public final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_KEY_PREFIX
			+ "extra.TRACK_TYPES_RES_ID";
	/**
	 * createLoadIntent always puts 0 here, which turns the age check off; when the extra is
	 * absent, onHandleIntent falls back to DAY_MILLIS.
	 */
	private final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_KEY_PREFIX
			+ "extra.MAX_AGE_MILLISECS";
	public final static String EXTRA_PLAYLIST_ID = EXTRA_KEY_PREFIX + "extra.PLAYLIST_ID";
	public final static String EXTRA_STATUS = EXTRA_KEY_PREFIX + "extra.STATUS";
	public final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_KEY_PREFIX
			+ "extra.SAVE_AFTER_EXPANDING";
	private final static String ACTION_LOAD = KEY_PREFIX + "action.LOAD";
	private final static String BROADCAST_PLAYLIST_LOADED = KEY_PREFIX + "broadcast.PLAYLIST_LOADED";
	private final static String BROADCAST_PLAYLIST_NOT_LOADED = KEY_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	public final static String ACTION_EXPAND = KEY_PREFIX + "action.EXPAND";
	private final static String BROADCAST_PLAYLIST_EXPANDED = KEY_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	private final static String ACTION_SAVE = KEY_PREFIX + "action.SAVE";
	private final static String BROADCAST_PLAYLIST_SAVED = KEY_PREFIX + "broadcast.PLAYLIST_SAVED";

	private final static String ACTION_CANCEL = KEY_PREFIX + "action.CANCEL";
	private final static String BROADCAST_ERROR = KEY_PREFIX + "broadcast.ERROR";
	
	private final static String PREFS_KEY = KEY_PREFIX.substring(0, KEY_PREFIX.length() - 1);
	private final static String PREF_STATUS = "STATUS";

	private final static long DAY_MILLIS = 86400000L;

	/**
	 * These volatile fields are written on the worker thread and read on the main thread by
	 * onStartCommand and onDestroy.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Static so the playlist outlives this service instance, which IntentService stops once its
	 * queue is empty.
	 */
	private static Playlist currentPlaylist;

	private volatile PlaylistStatus status = UNKNOWN;

	/**
	 * Returns null when the saved playlist is stale, missing, unreadable or cancelled, and leaves
	 * the reason in status; "now" is taken before open so the time spent opening does not count
	 * toward the age.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		playlistLoader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		
		if (playlistLoader != null) {
			try {
				long now = System.currentTimeMillis();
				playlistLoader.open(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					// A positive max age rejects saved playlists that are too old
					long age = now - playlistLoader.timestamp;
					// With maxAgeMillis 86400000 and a file stamped 90000000 ms ago, age exceeds
					// the limit and the result is STALE; a negative age (a timestamp in the
					// future) is also treated as stale.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(STALE);
					} else {
						playlist = playlistLoader.readPlaylist(this);
						setStatus(FRESH);
						// AudioService learns of the playlist here, before onHandleIntent sends
						// its broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (playlistLoader.hasFailed()) {
					setStatus(ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Yields UNKNOWN until any status has been written; Enum.valueOf throws
	 * IllegalArgumentException if the stored text is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, status.name()));
		}
		return status;
	}

	public static String getPrefsKeyPrefix() {
		return KEY_PREFIX;
	}

	public Audioplayer_1588498636_86e7198911_PlaylistManager() {
		super("Audioplayer_1588498636_86e7198911_PlaylistManager");
	}

	/**
	 * The max age of 0 makes loadPlaylist accept a saved playlist of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1588498636_86e7198911_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	// When playlist saved, broadcast this to update the loaded filename. Also
	// set the status.
	private void savePlaylist(Playlist playlist, String filename) {
		// The error broadcast carries the filename only when it is not null.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, filename);
				setStatus(SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Updates the field and the preference together; commit writes synchronously, so readStatus on
	 * another thread sees the new value at once.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatusPref(PREF_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent data = new Intent();
		data.setAction(BROADCAST_PLAYLIST_SAVED);
		data.addCategory(Intent.CATEGORY_DEFAULT);
		data.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(data);
	}

	private void saveStatusPref(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Always includes the current status name, so callers set the status before calling; filename
	 * and playlist id are added only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent data = new Intent();
		data.setAction(BROADCAST_ERROR);
		data.addCategory(Intent.CATEGORY_DEFAULT);
		data.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			data.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			data.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(data);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts here and in isSaving, so during an expand both return true.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader is left alone while SAVING so an in-progress save is not marked cancelled;
		// the expander is cancelled in any state.
		if (status != SAVING) {
			if (playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
				playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before validation so isLoading reports true for the whole
				// request.
				setStatus(LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DAY_MILLIS);
				if (filename == null || "".equals(filename)) {
					setStatus(ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// The cancelled flag is set by onStartCommand on the main thread while this
					// load runs, so it is checked after the load returns.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// A null playlist here leaves status at STALE, NOT_FOUND or ERROR_LOADING,
						// which the not-loaded broadcast passes on so receivers can tell those
						// cases apart.
						if (playlist != null) {
							final Intent data = new Intent();
							data.setAction(BROADCAST_PLAYLIST_LOADED);
							data.addCategory(Intent.CATEGORY_DEFAULT);
							if (playlist != null) {
								// The shared playlist is replaced only after a successful load.
								currentPlaylist = playlist;
								data.putExtra(EXTRA_FILENAME, filename);
								data.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(data);
							}
						} else {
							final Intent data = new Intent();
							data.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							data.addCategory(Intent.CATEGORY_DEFAULT);
							data.putExtra(EXTRA_STATUS, status.name());
							data.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(data);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(EXPANDING);
				String filename = null;
				String playlistId = null;
				final Playlist playlist = currentPlaylist;
				if (playlist != null) {
					playlistId = playlist.id;
					
					// getStringArray is called on each of these four ids, so the expand intent
					// must supply all of them.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// An empty filename turns saving off; a null one leaves the extra in charge,
					// and savePlaylist then rejects it with ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
								false);
					}
	
					Playlist expandedPlaylist = null;
					
					// Catches a cancel that arrived before expansion began.
					if (cancelled) {
						setStatus(CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						final Resources res = getResources();
						if (res != null) {
							playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (playlistExpander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// Copies the source playlist's artist, image, album and genre so
								// the expanded playlist keeps them.
								playlistExpander.artist = playlist.artist;
								playlistExpander.imageUrl = playlist.imageUrl;
								playlistExpander.album = playlist.album;
								playlistExpander.genre = playlist.genre;
								expandedPlaylist = playlistExpander.expand(files, titles,
										descriptions, trackTypes).build();
							}
						}
					}
					// Cancellation is checked first, so a cancelled expand reports
					// CANCELLED_EXPANDING even if a playlist was built.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(EXPANDED);
						// Order: AudioService is told first, then the shared playlist is replaced
						// and broadcast, then the expanded playlist is optionally saved under
						// filename.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							final Intent data = new Intent();
							data.setAction(BROADCAST_PLAYLIST_EXPANDED);
							data.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							data.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(data);
						}
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist, filename and playlistId are both still null.
					setStatus(ERROR_EXPANDING);
					broadcastError(filename, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is currently shared, which may be null and then yields
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, so a cancel takes effect while onHandleIntent is still busy
		// with an earlier intent.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistLoader != null) {
				playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// stopSelf leads to onDestroy, which also cancels running work; the cancel intent is
			// still queued by super and ignored in onHandleIntent.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
