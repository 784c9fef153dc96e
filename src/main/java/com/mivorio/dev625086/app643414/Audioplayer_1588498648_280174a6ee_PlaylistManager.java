/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and keeps the loaded or expanded playlist in a static field that other classes read and set.
 * Each request records its progress as a PlaylistStatus, both in a volatile field and in shared
 * preferences, so the static is* helpers can query it from any ContextWrapper. Results go out as
 * local broadcasts: loaded, expanded, saved, not-loaded, or an error that carries the status name.
 * A cancel intent is acted on in onStartCommand, before it reaches the worker queue, by flagging
 * the running loader or expander. An expand request may go on to save the expanded playlist.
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

public class Audioplayer_1588498648_280174a6ee_PlaylistManager extends IntentService {
	private static final String ACTION_LOAD = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.action.LOAD";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILENAME = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID";
	private static final String ACTION_SAVE = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.action.EXPAND";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.broadcast.PLAYLIST_SAVED";	
	private static final String EXTRA_STATUS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String ACTION_CANCEL = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.action.CANCEL";
	private static final String SPREF = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager";
	private static final String SPKEY_STATUS = "STATUS";
	private static final String BROADCAST_ERROR = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Loader and expander are volatile because the worker thread writes them while onStartCommand
	 * and onDestroy read and cancel them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel intent and never cleared here, so later load and expand requests
	 * handled by this instance also see it.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last value setStatus persisted; sendErrorBroadcast and the not-loaded broadcast
	 * report its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it is shared with callers of getCurrentPlaylist and setCurrentPlaylist; a
	 * successful load or expand replaces it.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Matches the start of every action and broadcast name above, but not the extra keys.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.";
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * With no stored key this returns UNKNOWN; otherwise it parses the stored name with valueOf,
	 * and writeStatus only ever stores value.name().
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(SPREF, 0);
		if ((prefs != null) && prefs.contains(SPKEY_STATUS))
			status = PlaylistStatus.valueOf(prefs.getString(SPKEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	/**
	 * Reads the persisted status rather than an instance field, so it still answers after the
	 * service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist; an intent without this extra
	 * would fall back to the 86400000 default.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588498648_280174a6ee_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent; 
	}
	
	public Audioplayer_1588498648_280174a6ee_PlaylistManager() {
		super("Audioplayer_1588498648_280174a6ee_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs as the intent arrives, not on the worker, so it can reach a load or expand
		// that is currently blocking the worker.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null)
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			if (expander != null)
				expander.cancel();
			// Stopping the service runs onDestroy, which also cancels any pending or running
			// loader and expander.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// a save in progress is left to finish
		if (status != PlaylistStatus.SAVING) {
			// savePlaylist reuses the loader field, so this status check keeps a running save's
			// loader from being marked cancelled.
			if (loader != null)
				if (loader.isPending() || loader.isRunning())
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (expander != null)
			if (expander.isRunning() || expander.isPending())
				expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// createLoadIntent always supplies 0, so this default applies only to intents
				// built some other way.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
					return;
				}
				Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
				// This is checked after loadPlaylist returns, so a cancel that arrives mid-load
				// discards even a playlist that was read successfully and reports
				// CANCELLED_LOADING instead.
				if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					sendErrorBroadcast(filename, null);
					return;
				}
				else if (loadedPlaylist != null) {
					if (loadedPlaylist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The static is replaced before the broadcast goes out, so receivers that
						// call getCurrentPlaylist see the new playlist.
						currentPlaylist = loadedPlaylist;
				        broadcast.putExtra(EXTRA_FILENAME, filename);
				        broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
				        broadcastManager.sendBroadcast(broadcast);
					}
				}
				else {
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			        // loadPlaylist has already set the reason (STALE, NOT_FOUND, ERROR_LOADING).
			        broadcast.putExtra(EXTRA_STATUS, status.name());
			        broadcast.putExtra(EXTRA_FILENAME, filename);
			        broadcastManager.sendBroadcast(broadcast);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist exp = null;
				Playlist pl = currentPlaylist;
				String plId = (pl != null) ? pl.id : null;
				if (pl != null) {
					int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String saveFile = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					boolean saveAfterExpand = !"".equals(saveFile) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, pl.id);
						return;
					}
					if (pl != null) {
						Resources res = getResources();
						if (res != null) {
							// The expander is stored in the field before expand runs, so a cancel
							// intent or onDestroy can stop it mid-expand.
							expander = new Playlist.PlaylistExpander(pl.id, pl.title);
							if (expander != null) {
								// A missing extra yields id 0, which getStringArray does not
								// resolve and answers with Resources.NotFoundException.
								String[] fileNames = res.getStringArray(filesId);
								String[] fileTitles = res.getStringArray(titlesId);
								String[] fileDescriptions = res.getStringArray(descId);
								String[] fileTrackTypes = res.getStringArray(typesId);
								Playlist.PlaylistExpander playlistExpander = expander;
								playlistExpander.artist = pl.artist;
								playlistExpander.imageUrl = pl.imageUrl;
								playlistExpander.album = pl.album;
								playlistExpander.genre = pl.genre;
								exp = playlistExpander.expand(fileNames, fileTitles, fileDescriptions, fileTrackTypes).build();
							}
						}
					}
					// The cancel is checked after expand returns, so a cancelled expansion never
					// replaces currentPlaylist.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, plId);
						return;
					}
					else if (exp != null) {
						// The order is EXPANDED, then AudioService is notified, then the static is
						// replaced and the broadcast sent, and finally the optional save moves the
						// status on to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(exp);
						if (exp != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = exp;
					        broadcast.putExtra(EXTRA_PLAYLIST_ID, exp.id);
					        broadcastManager.sendBroadcast(broadcast);
						}
						if (saveAfterExpand)
							savePlaylist(exp, saveFile);
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, plId);
					}
				}
				else {
					// With no current playlist there is nothing to expand, so the error carries
					// neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null currentPlaylist or an empty filename is reported by savePlaylist as
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				//already handled in onStartCommand
			}
		}
	}
	
	/**
	 * The status sent is whatever the caller just set; the filename and id extras are added only
	 * when non-null, so receivers must handle their absence.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        	broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
        	broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcast);
	}

	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// commit writes synchronously, so readStatus in other components sees the new value as
		// soon as this returns.
		writeStatus(SPKEY_STATUS, newStatus);
	}

	private void writeStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(SPREF, 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	private void sendSavedBroadcast(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * Returns null when cancelled, on a loader error, when stale or when the file is missing. Each
	 * case except a cancel sets its own status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist p = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
			try {
				// The time is taken before open, so time spent opening the file does not count
				// toward the playlist's age.
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				if (loader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				if (loader.isCancelled() || loader.hasFailed())
					return null;
				long age = now - loader.timestamp;
				// The check is skipped when maxAge is 0 or less. Example: with maxAge 60000, now
				// 1000000 and timestamp 900000, age is 100000, which is over the limit, so the
				// result is STALE; a timestamp later than now gives a negative age and is also
				// STALE.
				if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				else {
					p = loader.readPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(p);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		return p;
	}

	private void savePlaylist(Playlist p, String filename) {
		if ((p != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The loader field now wraps the playlist being saved, and onDestroy leaves it running
			// because the status is SAVING.
			loader = new Playlist.PlaylistLoader(p);
			if (loader != null)
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					sendSavedBroadcast(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// Reached on a null playlist, a null or empty filename, or an IOException, since only a
		// successful save returns early.
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}

}
