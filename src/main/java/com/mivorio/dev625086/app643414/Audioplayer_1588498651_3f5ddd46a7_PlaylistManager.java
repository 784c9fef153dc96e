/*
 * Runs playlist work on the IntentService worker thread: it loads a playlist from a file, expands
 * the current playlist with tracks from string-array resources, and saves a playlist to a file.
 * Each step records a PlaylistStatus in the volatile status field and in shared preferences, so
 * static helpers such as loadStatus and isLoadingOrExpanding can report progress to other
 * components. Each step then reports its outcome as a local broadcast. The result is kept in the
 * static currentPlaylist, which expand and save read, so they need an earlier load or a
 * setCurrentPlaylist call. Cancel intents arrive through onStartCommand on the main thread, which
 * flags the running loader or expander; onHandleIntent checks those flags after each step.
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

public class Audioplayer_1588498651_3f5ddd46a7_PlaylistManager extends IntentService {
	
	/**
	 * Also prefixes the broadcast names, and other classes can read it through getActionPrefix.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev625086.app643414.Audioplayer_1588498651_3f5ddd46a7.PlaylistManager.";

	private static final String SHARED_PREFS_NAME = "com.mivorio.dev625086.app643414.Audioplayer_1588498651_3f5ddd46a7.PlaylistManager";

	// Actions
	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String EXTRA_PREFIX = "com.mivorio.dev625086.app643414.PlaylistManager.";

	// Intent parameters
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	// Broadcast intent names and extras
	static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    // Keys
	private static final String KEY_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String KEY_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	// Key of the status in the shared prefs
	private static final String PREF_KEY_STATUS = "STATUS";

	// Used to expose state outside of the service
	static private Playlist currentPlaylist;
	
	/**
	 * Written on the worker thread and read on the main thread by onStartCommand and onDestroy,
	 * hence volatile. The same field also holds the loader that savePlaylist uses for writing.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set on the main thread by a cancel intent, and read after loading and before expanding.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;
	/**
	 * Mirrors the last value passed to setStatus. Broadcasts copy its name into KEY_STATUS, and
	 * onDestroy reads it to decide whether the loader may be cancelled.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audioplayer_1588498651_3f5ddd46a7_PlaylistManager() {
		super(Audioplayer_1588498651_3f5ddd46a7_PlaylistManager.class.getSimpleName());
	}

    /**
     * Create Intent to load playlist.
     * @param context context used to address the service
     * @param filename name of the file containing the playlist
     * @return the load intent, without an age limit
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1588498651_3f5ddd46a7_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // An explicit age of 0 turns the staleness check off; an intent without this extra would
        // get the one-day default in onHandleIntent instead.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Load the playlist from the given file.
     * @param filename Name of file containing the playlist.
     * @param maxAgeMillisecs Maximum age of the data to be loaded, or 0 for no limit.
     * @return the playlist, or null if it was not loaded.
     */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before opening, so the age is measured from the data's timestamp to the
                // start of this load.
                long startTime = System.currentTimeMillis();
                loader.open(this, filename);

                // If the loader is cancelled during open, this method returns null and status
                // stays LOADING; onHandleIntent detects the cancel through loader.isCancelled().
                if (!loader.isCancelled()) {
                    if (!loader.hasFailed()) {
                        // Don't load if data is too old
                        long ageMillisecs = startTime - loader.timestamp;
                        // Example: startTime 10,000 and timestamp 9,000 give an age of 1,000,
                        // which is STALE under a limit of 500. A timestamp later than startTime
                        // gives a negative age and is also STALE, but only when a limit is set.
                        if (maxAgeMillisecs > 0
                                && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                            setStatus(PlaylistStatus.STALE);
                            return playlist;
                        }
                        playlist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist here, before the caller stores it as
                        // currentPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
	}

    /**
     * Load just the status.
     * @param context a context in which to retrieve the shared prefs containing status
     * @return status or UNKNOWN if not found
     */
    static PlaylistStatus loadStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS_NAME, 0);
        if (sharedPrefs != null && sharedPrefs.contains(PREF_KEY_STATUS)) {
            // Converts the string written by saveStatus with Enum.valueOf, which throws
            // IllegalArgumentException if the string doesn't name a PlaylistStatus constant.
            status = PlaylistStatus.valueOf(
                    sharedPrefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
		return status;
	}

    public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1588498651_3f5ddd46a7_PlaylistManager.currentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return loadStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * These checks read the persisted value, so they reflect the last setStatus call even when no
	 * instance of the service is running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// All broadcasts go through this instance, so only receivers registered with
		// LocalBroadcastManager in this app get them.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Persisted before the file is read, so isLoadingOrExpanding reports true during
				// the load.
				setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked before the result, so a cancel wins even when a
					// playlist came back. The expander field may still hold one from an earlier
					// expand handled by this instance.
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast is sent, so receivers that call
							// getCurrentPlaylist see the new playlist.
							setCurrentPlaylist(playlist);
	                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(KEY_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(loadedIntent);
						}
					} 
					else {
						// Reached when loadPlaylist returned null without a cancel. The status
						// extra tells receivers why, for example STALE, NOT_FOUND or
						// ERROR_LOADING.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(KEY_STATUS, status.name());
	                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(notLoadedIntent);
					}
                }
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} 
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Starts from whatever the last load, expand or setCurrentPlaylist stored; if
				// nothing is stored, the step ends in ERROR_EXPANDING.
				Playlist inputPlaylist = currentPlaylist;
				if (inputPlaylist != null) {
					String playlistId = inputPlaylist.id;
					// Each of the four resource IDs is 0 when the intent lacks it.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	                String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					boolean automaticSave = false;
	                // A null filename passes this test, so automaticSave can be true; savePlaylist
	                // then ends in ERROR_SAVING.
	                if (!"".equals(saveFilename)) {
						automaticSave =
								intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					// If cancelled, don't bother expanding
					Playlist expandedPlaylist = null;
					// Only a cancel that arrived before this point is seen here; a cancel during
					// expand() is caught through expander.isCancelled() below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inputPlaylist.id);
						return;
					}
					else {
						if (inputPlaylist != null) {
							Resources resources = getResources();
							if (resources != null) {
								expander = new Playlist.PlaylistExpander(inputPlaylist.id,
	                                    inputPlaylist.title);
								if (expander != null) {
	                                String [] files = resources.getStringArray(filesResId);
	                                String [] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									// The expanded playlist takes the input's properties, settings
									// and image URL; the id and title go to the constructor.
									expander.properties = inputPlaylist.properties;
	                                expander.settings = inputPlaylist.settings;
	                                expander.imageUrl = inputPlaylist.imageUrl;
									expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} 
					else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// The order is: notify the audio service, replace currentPlaylist,
							// broadcast, then optionally save. The save uses the expanded playlist
							// passed to it, not currentPlaylist.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							if (expandedPlaylist != null) {
								Intent expandedIntent = new Intent();
								expandedIntent.setAction(
	                                    BROADCAST_PLAYLIST_EXPANDED);
								expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist(expandedPlaylist);
								expandedIntent.putExtra(KEY_PLAYLIST_ID, expandedPlaylist.id);
								broadcaster.sendBroadcast(expandedIntent);
							}
							if (automaticSave) {
								// Moves status on to SAVED or ERROR_SAVING and sends its own
								// broadcast after the expanded one.
								savePlaylist(expandedPlaylist, saveFilename);
							}
						} 
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} 
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds. With no playlist, or a null or empty
				// filename, savePlaylist reports ERROR_SAVING.
				Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} 
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

    /**
     * On success it sends BROADCAST_PLAYLIST_SAVED and returns early. Every other path, whether
     * invalid input or an IOException, falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared loader field while status is SAVING, so onDestroy leaves this
            // loader alone.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Callers must call this before broadcastError, which copies the field's name into the error
     * intent.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(savedIntent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFS_NAME, 0);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the status is stored before
				// the next step runs.
				editor.commit();
			}
		}
	}

    /**
     * Null arguments are left out of the intent, so receivers must treat the filename and playlist
     * ID extras as optional.
     */
    private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(KEY_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
		if (playlistId != null) {
			errorIntent.putExtra(KEY_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(errorIntent);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					// The loader is cancelled by setting its state directly, whereas the expander
					// has its own cancel method.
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

	@Override
	public void onDestroy() {
		// Cancel the loader unless it is saving
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		// Only an expander that is pending or running is cancelled.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
}
