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
 * An {@link IntentService} subclass for handling asynchronous tasks
 * in the background such as loading, expanding and saving playlists in a queue.
 * A load request can be created with {@link #createLoadIntent(Context, String)}.
 * Status broadcasts are sent using the {@link LocalBroadcastManager} class and
 * the current status is stored in a {@link SharedPreferences} instance.
 */
public class Audioplayer_1588498651_aed27300cd_PlaylistManager extends IntentService {

	/**
	 * Ends with a dot so the action and broadcast suffixes below join into dotted names.
	 */
	private static final String PUBLIC_PREFIX = "com.mivorio.dev625086.app643414.Audioplayer_1588498651_aed27300cd.PlaylistManager.";
	
	// Broadcasts.
	public static final String BROADCAST_PLAYLIST_LOADED = PUBLIC_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PUBLIC_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PUBLIC_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = PUBLIC_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = PUBLIC_PREFIX + "broadcast.ERROR";

	// Actions.
	private static final String ACTION_LOAD = PUBLIC_PREFIX + "action.LOAD";
	private static final String ACTION_CANCEL = PUBLIC_PREFIX + "action.CANCEL";
	private static final String ACTION_EXPAND = PUBLIC_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PUBLIC_PREFIX + "action.SAVE";
	
	// Extras.
	public static final String EXTRA_FILENAME = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID";
	
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// Status preferences keys.
	private static final String PREFS_PREFIX = "com.mivorio.dev625086.app643414.Audioplayer_1588498651_aed27300cd.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * 24*60*60*1000 = 86,400,000, which fits in int arithmetic before widening to long.
	 */
	private static final long ONE_DAY_MILLISECS = 24*60*60*1000;
	
	private LocalBroadcastManager broadcastManager;	
	
	private volatile Playlist.PlaylistLoader loader;	
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set on the main thread in onStartCommand and read on the worker thread, hence volatile. It
	 * is only ever set to true, so once a cancel arrives every later load or expand in this
	 * service instance reports as cancelled.
	 */
	private volatile boolean cancelled;
	
	// Stash the current playlist here for the duration of the app process
	// so it can be accessed by other components when needed (e.g. after
	// notification of a save) rather than having to reload the entire
	// thing again from file storage.
	private static Playlist currentPlaylist;

	/**
	 * Creates the service with a named worker thread.
	 */
	public Audioplayer_1588498651_aed27300cd_PlaylistManager() {
		super("Audioplayer_1588498651_aed27300cd_PlaylistManager");
	}
	
	/**
	 * Creates and returns the intent required to load a local playlist from a file.
	 * The playlist is always loaded regardless of its age.
	 * @param context the context of the component creating the intent.
	 * @param filename the local file name of the playlist to load. 
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588498651_aed27300cd_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 means the age check is skipped. Without this extra, onHandleIntent falls back to a
		// one-day limit.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Loads a playlist and updates the status.
	 * @param filename the filename of the playlist to be loaded.
	 * @param maxAgeMillisecs 0 to always load the locally-saved playlist or a positive 
	 * maximum age in milliseconds (since {@link System#currentTimeMillis()}) which, if it 
	 * is exceeded, causes the playlist not to be loaded.
	 * @return the loaded playlist, or null if it was not loaded.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long loadStartTime = System.currentTimeMillis();
				loader.open(this, filename);
				// Opening may be cancelled (no status change here) or fail (ERROR_LOADING); either
				// way this method returns null.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Negative when the file's modification time is later than the load start.
					long fileAge = loadStartTime - loader.timestamp;
					// If maxAgeMillisecs is 0 then always load the locally-saved file,
					// otherwise only load it when it is no older than maxAgeMillisecs.
					if (maxAgeMillisecs <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillisecs)) {
						playlist = loader.readPlaylist(this);
						// This status is set before AudioService hears of the playlist. The
						// playlist becomes the current one only later, in sendLoadedBroadcast.
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the current status of the playlist being loaded, expanded or saved.
	 * @param context the context to use for checking the status.
	 * @return the {@link PlaylistStatus} reflecting the current processing state of a playlist,
	 * or {@link PlaylistStatus#UNKNOWN} if none has been stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_PREFIX, MODE_PRIVATE);
		if (settings != null && settings.contains(PREF_STATUS)) {
			// A stored string that names no PlaylistStatus constant makes valueOf throw
			// IllegalArgumentException.
			status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Gets the prefix used by the action and broadcast names of this class.
	 * @return the never-null prefix string.
	 */
	public static String getPrefix() {
		return PUBLIC_PREFIX;
	}
	
	/**
	 * Updates the currently-available playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns the Playlist object currently being used by the
	 * application (if any).
	 * 
	 * @return a valid reference (not necessarily up-to-date) or null if a playlist
	 * has not yet been loaded.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Whether expansion is in progress.
	 * @param context the context to use for checking the status.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Whether a playlist is being loaded or expanded.
	 * @param context the context to use for checking the status.
	 */
	static boolean isLoading(ContextWrapper context) {
		// EXPANDING counts as loading here and as saving in isSaving, so both checks are true
		// during an expand.
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING 
				|| status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Whether a playlist is being saved or expanded.
	 * @param context the context to use for checking the status.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// If a save order of any sort has been given then do not cancel loading,
		// but otherwise if there is no loader then do nothing (e.g. when no
		// actual loading has happened).
		if (status != PlaylistStatus.SAVING && loader != null) {			
			if (loader.isPending() || loader.isRunning()) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Handles the load, expand and save requests one at a time on the worker thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLISECS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Don't attempt to send a broadcast if the service or loading
					// actor has been cancelled; report the cancellation instead.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							sendLoadedBroadcast(filename, playlist);
						} else {
							sendNotLoadedBroadcast(filename);
						}
					} else {
						// The status must be set before sendErrorBroadcast, which copies the
						// current status into EXTRA_STATUS.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					}
				} else {		
					setStatus(PlaylistStatus.ERROR_LOADING);
					// Use this error broadcast because the filename given is bad.
					sendErrorBroadcast(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				final Playlist existingPlaylist = getCurrentPlaylist();
				String playlistId = null;
				if (existingPlaylist != null) {					
					playlistId = existingPlaylist.id;
					// A missing resource ID extra yields 0. getStringArray rejects 0 with
					// Resources.NotFoundException, so callers must supply all four array IDs.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test. savePlaylist then rejects it and reports
					// ERROR_SAVING.
					final boolean savePlaylistAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, existingPlaylist.id);
						return;
					} else if (existingPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expanded playlist keeps the existing playlist's id, title and
							// descriptive fields.
							expander = new Playlist.PlaylistExpander(existingPlaylist.id, existingPlaylist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);							
								expander.description = existingPlaylist.description;
								expander.imageUrl = existingPlaylist.imageUrl;
								expander.artist = existingPlaylist.artist;
								expander.copyright = existingPlaylist.copyright;
								playlist = expander
										.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Don't attempt to send a broadcast if the expander has been
					// cancelled; report the cancellation instead.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						// The expanded playlist becomes current before the optional save runs.
						sendExpandedBroadcast(playlist);
						if (savePlaylistAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {					
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
				} else {
					// No playlist is available, so no playlist ID can be sent.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// If no playlist has been loaded or expanded yet, this reports ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand().
			}
		}
	}
	
	/**
	 * Saves the given playlist to file storage and updates the status.
	 * A status broadcast is sent.
	 * @param playlist the Playlist to save.
	 * @param filename the filename to save the playlist under in the default app storage.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces any earlier loader. onDestroy relies on the SAVING status to leave this one
			// uncancelled.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					sendSavedBroadcast(filename);
					// Returning here skips the error status and broadcast at the end. An
					// IOException falls through to them.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// onStartCommand runs on the main thread, so the job already running on the worker
				// thread is flagged at once instead of after the queue drains. The CANCEL intent
				// itself is still queued and does nothing when handled.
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

	/**
	 * Writes the current status to preferences.
	 * @param newStatus the new status value to be saved.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// The field feeds the broadcasts and onDestroy on this instance. The preference is what
		// other components read through readStatus.
		status = newStatus;
		saveStatus(PREF_STATUS, newStatus);
	}
	
	private void sendLoadedBroadcast(String filename, Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Stash this playlist for access by other application components.
		setCurrentPlaylist(playlist);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void sendNotLoadedBroadcast(String filename) {
		// This state is reported when no playlist was loaded (e.g. a stale or
		// missing file, or a loading error).
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever status loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void sendExpandedBroadcast(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Stash this playlist for access by other application components.
		setCurrentPlaylist(playlist);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void sendSavedBroadcast(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void sendErrorBroadcast(String filename, String playlistId) {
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
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Saves the given playlist status to application preferences. Preference
	 * changes are committed synchronously.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(PREFS_PREFIX, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously. That is acceptable on the worker thread and gets
				// the status to disk before the broadcast that usually follows.
				editor.commit();
			}
		}
	}
}
