/*
 * Runs playlist work queued as intents on the service's worker thread: LOAD reads a playlist file
 * and checks its age, EXPAND builds a fuller playlist from the current one and four string-array
 * resources, and SAVE writes the current playlist to a file. CANCEL is handled on the main thread
 * in onStartCommand, which flags the service and cancels the loader or expander kept in the
 * volatile fields. Each status change goes to the status field and to shared preferences, so the
 * static queries can read it without the service instance. Outcomes go out as local broadcasts,
 * and the static currentPlaylist links the steps: LOAD and EXPAND set it, EXPAND and SAVE read it.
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

/**
 * An {@link IntentService} that loads, expands and saves playlists on a separate
 * handler thread.
 */
public class Audioplayer_1588498648_f55df073f0_PlaylistManager extends IntentService {

	/**
	 * Set in onCreate; every broadcast goes through it, so onCreate must have run before any
	 * intent is handled.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Written on the worker thread and read by onDestroy on the main thread, hence volatile;
	 * setStatus also persists it.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Replaced by each load or save so that CANCEL and onDestroy can stop the one in flight by
	 * setting its state to CANCELLED.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Set by each expansion that gets as far as creating one; CANCEL and onDestroy call cancel()
	 * on it.
	 */
	private volatile Playlist.PlaylistExpander expander;
	// Keep a reference to the current playlist when it is loaded so we can use it
	// when we expand it.
	private static Playlist currentPlaylist;
	/**
	 * Set only by a CANCEL intent in onStartCommand; LOAD checks it after loading and EXPAND
	 * checks it before expanding.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1588498648_f55df073f0_PlaylistManager() {
		super("Audioplayer_1588498648_f55df073f0_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Creates an intent that makes this service load the playlist with the given filename.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		// The action is getActionPrefix() followed by "action.LOAD", the string onHandleIntent
		// matches.
		Intent intent = new Intent(
				"com.mivorio.dev625086.app643414.Audioplayer_1588498648_f55df073f0.PlaylistManager.action.LOAD",
				null,
				context,
				com.mivorio.dev625086.app643414.Audioplayer_1588498648_f55df073f0_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME",
										 fileName);
		// A max age of zero means the loaded playlist is never treated as out of date.
		intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS",
										 0L);
		return intent;
	}

	/**
	 * Returns null unless the load succeeded and the file is fresh. If the loader fails without
	 * throwing, the status becomes ERROR_LOADING; a cancel leaves the status unchanged here.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisec) {
		Playlist playlist = null;
		// Stored in the field before open so a CANCEL arriving mid-read can mark it cancelled.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Consider that the playlist we load is out of date if it is outside the given
				// maximum age from now.
				long now = System.currentTimeMillis();
				loader.open(this, fileName);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					// Worked example: with the default max age of 86400000 ms and a file stamped
					// two hours ago, age is 7200000 and the playlist is read as FRESH; a timestamp
					// in the future gives a negative age and STALE unless the max age is zero or
					// less.
					if ( (maxAgeMillisec <= 0) || ( (age >= 0) && (age <= maxAgeMillisec) ) ) {
						playlist = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told of the new playlist before onHandleIntent
						// broadcasts PLAYLIST_LOADED.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
						playlist = null;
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
	 * Reads the persisted status rather than the instance field, so it works from any context even
	 * when the service is not running; it returns UNKNOWN when nothing was stored, and valueOf
	 * expects the stored text to be a PlaylistStatus name as written by putStatus.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings =
			contextWrapper.getSharedPreferences(
				  "com.mivorio.dev625086.app643414.Audioplayer_1588498648_f55df073f0.PlaylistManager",
				  MODE_PRIVATE);
		if ( (settings != null) && (settings.contains(("STATUS"))) ) {
			status = PlaylistStatus.valueOf(
				settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * The common start of the action strings, e.g. this prefix plus "action.EXPAND" is what
	 * onHandleIntent matches for expansion.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev625086.app643414.Audioplayer_1588498648_f55df073f0.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips the write and falls through to
		// ERROR_SAVING with an error broadcast.
		if ( (playlist != null) && (filename != null) && (!"".equals(filename)) ) {
			// SAVING is set first so onDestroy leaves this loader alone instead of cancelling the
			// write.
			setStatus(PlaylistStatus.SAVING);
			// Wraps the playlist to be written; it also replaces the loader field, so a CANCEL now
			// targets this save.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// Returning here keeps a successful save from reaching the error path below; an
				// IOException drops through to it.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The field serves readers in this instance (onDestroy, broadcastError) and the preferences
	 * serve the static queries.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}

	private void broadcastSaved(String filename) {
		Intent broadcastMessage = new Intent();
		broadcastMessage.setAction(
			"com.mivorio.dev625086.app643414.Audioplayer_1588498648_f55df073f0.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcastMessage.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastMessage.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(broadcastMessage);
	}

	private void putStatus(String name, PlaylistStatus status) {
		SharedPreferences settings =
			getSharedPreferences(
				  "com.mivorio.dev625086.app643414.Audioplayer_1588498648_f55df073f0.PlaylistManager",
				  MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(name, status.name());
				// commit returns only after the write finishes and runs on the calling thread, the
				// worker thread for calls from onHandleIntent.
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status name so receivers can tell which failure occurred; filename and
	 * playlistId are added only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastMessage = new Intent();
		broadcastMessage.setAction(
			"com.mivorio.dev625086.app643414.Audioplayer_1588498648_f55df073f0.PlaylistManager.broadcast.ERROR");
		broadcastMessage.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastMessage.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS",
														status.name());
		if (filename != null) {
			broadcastMessage.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME",
															filename);
		}
		if (playlistId != null) {
			broadcastMessage.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID",
															playlistId);
		}
		broadcastManager.sendBroadcast(broadcastMessage);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These checks read the persisted status, so they report the last recorded state, e.g.
	 * EXPANDING stays true until the expansion records EXPANDED, ERROR_EXPANDING or
	 * CANCELLED_EXPANDING.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return ( (getStatus(contextWrapper) == PlaylistStatus.EXPANDING) );
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ( (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING) );
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ( (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING) );
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancel loading or expanding that is still in progress when this service is destroyed.
		if (status != PlaylistStatus.SAVING) {

			// Do not cancel a save attempt.
			if ( (loader != null) && (loader.isPending() || loader.isRunning()) ) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		// The expander is cancelled whatever the status, including during a save.
		if ( (expander != null) && (expander.isPending() || expander.isRunning()) ) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_f55df073f0.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME");
				// Without the extra, the max age is 86400000 ms, one day; createLoadIntent sends
				// 0, which turns off the age check.
				final long maxAgeMillisec = intent.getLongExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
				// A missing or empty filename is reported as ERROR_LOADING without creating a
				// loader.
				if ( (filename == null) || ("".equals(filename)) ) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisec);
					// If this operation has been cancelled, abort.
					if ( (cancelled) || ( (loader != null) && (loader.isCancelled() ) ) || ( (expander != null) && (expander.isCancelled()) )) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastMessage = new Intent();
								broadcastMessage.setAction(
									"com.mivorio.dev625086.app643414.Audioplayer_1588498648_f55df073f0.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastMessage.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced before the broadcast is sent, so
								// a receiver calling getCurrentPlaylist gets this one.
								setCurrentPlaylist(playlist);
								broadcastMessage.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME",
																				filename);
								broadcastMessage.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID",
																				playlist.id);
								broadcastManager.sendBroadcast(broadcastMessage);
							}
						} else {
							// A null playlist goes out as PLAYLIST_NOT_LOADED carrying the status
							// loadPlaylist left, e.g. STALE for a file older than the max age.
							Intent broadcastMessage = new Intent();
							broadcastMessage.setAction(
								"com.mivorio.dev625086.app643414.Audioplayer_1588498648_f55df073f0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastMessage.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastMessage.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS", status.name());
							broadcastMessage.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
							broadcastManager.sendBroadcast(broadcastMessage);
						}
					}
				}
			} else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_f55df073f0.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on whatever LOAD or setCurrentPlaylist last stored; with none it
				// ends in ERROR_EXPANDING.
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					final String playlistId = playlist.id;
					// Each resource id defaults to 0 when absent; all four are passed to
					// getStringArray, so callers need to send real array ids.
					int playlistFilesResourceId = intent.getIntExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID", 0);
					int playlistTitlesResourceId = intent.getIntExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID", 0);
					int playlistDescriptionsResourceId = intent.getIntExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int playlistTypeResourceId = intent.getIntExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME");
					// The save needs the flag set and a filename other than empty; a missing
					// filename still passes this test and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding =
						( (!"".equals(filename)) && (intent.getBooleanExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) );
					Playlist expandedPlaylist = null;
					// A CANCEL that arrived before this point ends the expansion at once with
					// CANCELLED_EXPANDING.
					if (!cancelled) {
						if (playlist != null) {
							Resources res = getResources();
							if (res != null) {
								// Kept in the field so CANCEL or onDestroy can stop it while
								// expand runs; it carries over the source playlist's description,
								// artist, image URL and link.
								expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
								if (expander != null) {
									String[] playlistFiles = res.getStringArray(playlistFilesResourceId);
									String[] playlistTitles = res.getStringArray(playlistTitlesResourceId);
									String[] playlistDescriptions = res.getStringArray(playlistDescriptionsResourceId);
									String[] playlistTypes = res.getStringArray(playlistTypeResourceId);
									expander.description = playlist.description;
									expander.artist = playlist.artist;
									expander.imageUrl = playlist.imageUrl;
									expander.link = playlist.link;
									expandedPlaylist = expander.expand(playlistFiles, playlistTitles, playlistDescriptions, playlistTypes).build();
								}
							}
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					// If this operation has been cancelled, abort.
					if ( (expander == null) || (!expander.isCancelled()) ) {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService gets the expanded playlist before the broadcast, and it
							// then becomes the current playlist, so a later SAVE writes the
							// expanded form.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							if (expandedPlaylist != null) {
								Intent broadcastMessage = new Intent();
								broadcastMessage.setAction(
									"com.mivorio.dev625086.app643414.Audioplayer_1588498648_f55df073f0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcastMessage.addCategory(Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist(expandedPlaylist);
								broadcastMessage.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID",
																				expandedPlaylist.id);
								broadcastManager.sendBroadcast(broadcastMessage);
							}
							if (saveAfterExpanding) {
								// The save runs right away on this thread and moves the status
								// from EXPANDED to SAVED or ERROR_SAVING.
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlist.id);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_f55df073f0.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current; with none the result is ERROR_SAVING.
				Playlist playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_f55df073f0.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_f55df073f0.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				// Cancel any running load or expansion.
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf requests that the service stop, and onDestroy then repeats the
				// cancellation for work still pending or running.
				stopSelf();
			}
		}
		// super queues every intent, CANCEL included, for the worker thread.
		return super.onStartCommand(intent, flags, startId);
	}

}
