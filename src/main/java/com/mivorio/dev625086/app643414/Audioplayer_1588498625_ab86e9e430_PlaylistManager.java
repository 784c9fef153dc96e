/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. Each step records a PlaylistStatus through setStatus,
 * which keeps it in a volatile field for broadcasts and also commits it to private
 * SharedPreferences, so static helpers such as isLoadingOrExpanding can read it from any context.
 * The static currentPlaylist is the hand-off point: successful loads and expansions replace it
 * before broadcasting, ACTION_SAVE and ACTION_EXPAND read it, and outside code can set it.
 * ACTION_CANCEL is caught in onStartCommand, so it reaches a job that is already running and then
 * stops the service.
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

public class Audioplayer_1588498625_ab86e9e430_PlaylistManager extends IntentService {
	/**
	 * Keys for extras on incoming requests and on outgoing broadcasts; createLoadIntent is the
	 * only code shown here that fills them on a request.
	 */
	private static final String	EXTRA_FILENAME					= "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME";
	private static final String	EXTRA_FILES_RES_ID				= "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID";
	private static final String	EXTRA_TITLES_RES_ID				= "com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID";
	private static final String	EXTRA_DESCRIPTIONS_RES_ID		= "com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String	EXTRA_TRACK_TYPES_RES_ID		= "com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String	EXTRA_SAVE_AFTER_EXPANDING		= "com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	private static final String	EXTRA_PLAYLIST_ID				= "com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID";
	private static final String	EXTRA_STATUS					= "com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS";
	
	private static final String	EXTRA_MAX_AGE_MILLISECS			= "com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Fallback freshness window for a LOAD intent without EXTRA_MAX_AGE_MILLISECS: 1 day becomes 1
	 * * 24 * 60 * 60 * 1000 = 86,400,000 ms in onHandleIntent.
	 */
	private static final long	DEFAULT_MAX_PLAYLIST_AGE_DAYS	= 1L;
																												
	public static final String	ACTION_LOAD						= getPackagePrefix()
																		+ "action.LOAD";
	public static final String	ACTION_CANCEL					= getPackagePrefix()
																		+ "action.CANCEL";
	public static final String	ACTION_SAVE						= getPackagePrefix()
																		+ "action.SAVE";
	public static final String	ACTION_EXPAND					= getPackagePrefix()
																		+ "action.EXPAND";
	
	/**
	 * Each broadcast is sent with CATEGORY_DEFAULT, and an IntentFilter matches only if it lists
	 * every category the intent has, so receivers' filters must add that category as well as the
	 * action.
	 */
	public static final String	BROADCAST_PLAYLIST_LOADED		= getPackagePrefix()
																		+ "broadcast.PLAYLIST_LOADED";
	public static final String	BROADCAST_ERROR					= getPackagePrefix()
																		+ "broadcast.ERROR";
	public static final String	BROADCAST_PLAYLIST_SAVED		= getPackagePrefix()
																		+ "broadcast.PLAYLIST_SAVED";
	public static final String	BROADCAST_PLAYLIST_EXPANDED		= getPackagePrefix()
																		+ "broadcast.PLAYLIST_EXPANDED";
	public static final String	BROADCAST_PLAYLIST_NOT_LOADED	= getPackagePrefix()
																		+ "broadcast.PLAYLIST_NOT_LOADED";
	
	private static final String	SHARED_PREFS_NAME				= "com.mivorio.dev625086.app643414.Audioplayer_1588498625_ab86e9e430.PlaylistManager";
	private static final String	PREF_STATUS						= "STATUS";
	
	/**
	 * Last status set by this instance; volatile because onHandleIntent writes it on the worker
	 * thread while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus				status							= PlaylistStatus.UNKNOWN;
	/**
	 * Replaced for each job; onStartCommand and onDestroy cancel through these references from the
	 * main thread.
	 */
	private volatile Playlist.PlaylistLoader	playlistStore;
	private volatile Playlist.PlaylistExpander	expander;
	
	private LocalBroadcastManager	broadcastManager;
	
	/**
	 * Static, so it outlives each service instance (an IntentService stops once its queue is
	 * empty) and is shared through getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist		currentPlaylist;
	/**
	 * Set only by ACTION_CANCEL and never cleared in this class; a new service instance starts
	 * with it false.
	 */
	private volatile boolean	cancelled;
	
	public Audioplayer_1588498625_ab86e9e430_PlaylistManager() {
		super("Audioplayer_1588498625_ab86e9e430_PlaylistManager");
	}
	
	/**
	 * Builds an explicit LOAD intent for startService; the filename must be non-empty, or
	 * onHandleIntent reports ERROR_LOADING.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1588498625_ab86e9e430_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of zero disables the staleness check
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Opens the stored playlist and reads it only if opening neither failed nor was cancelled and
	 * the saved timestamp is within the age limit; otherwise it returns null, with the outcome
	 * left in status. Example: with a limit of 86,400,000 ms and a file saved 3,600,000 ms ago,
	 * the age passes and the status becomes FRESH, while a timestamp later than now gives a
	 * negative age and STALE unless the limit is zero or less. A cancelled open leaves the status
	 * at LOADING for onHandleIntent to resolve.
	 */
	private Playlist loadPlaylist(String filename, long maxPlaylistAgeInMillisecs) {
		Playlist pl = null;
		
		playlistStore = new Playlist.PlaylistLoader();
		if (null != playlistStore) {
			try {
				// Captured before open, so the age is measured from when loading began.
				long currentTimeMillis = System.currentTimeMillis();
				
				playlistStore.open(this, filename);
				
				if ((!playlistStore.isCancelled()) && (!playlistStore.hasFailed())) {
					long playlistAge = currentTimeMillis - playlistStore.timestamp;
					if (maxPlaylistAgeInMillisecs <= 0 || (playlistAge >= 0 && playlistAge <= maxPlaylistAgeInMillisecs)) {
						
						pl = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// The audio service gets the playlist before any broadcast, which
						// onHandleIntent sends only after this returns.
						AudioService.onPlaylistLoaded(pl);
					} else {
						setStatus(PlaylistStatus.STALE);
					}						
				} else if (playlistStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException fnfe) {
				// This catch must come before the IOException one because FileNotFoundException is
				// its subclass; it gives a missing file its own NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return pl;
	}
	
	/**
	 * Returns UNKNOWN when nothing is stored; a stored name that matches no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);
		if (null != prefs && prefs.contains(PREF_STATUS)) {
			result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		
		return result;
	}
	
	public static String getPackagePrefix() {
		return "com.mivorio.dev625086.app643414.Audioplayer_1588498625_ab86e9e430.PlaylistManager.";
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Saves only with a non-null playlist and a non-empty filename. On success it sets SAVED,
	 * broadcasts PLAYLIST_SAVED and returns early; a bad argument or an IOException from save
	 * falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (null != playlist && null != filename && false == "".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			playlistStore = new Playlist.PlaylistLoader(playlist);
			if (null != playlistStore) {
				try {
					playlistStore.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);
					
					broadcastPlaylistSaved(filename);
					
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(filename, null);
	}
	
	/**
	 * Each status change goes through here so the field and the stored copy stay in step.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		
		saveStatus(PREF_STATUS, newStatus);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent savedIntent = new Intent();
		
		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		savedIntent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(savedIntent);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor edit = prefs.edit();
			if (null != edit) {
				edit.putString(key, status.name());
				
				// commit writes to disk before returning, so a readStatus call made right
				// afterwards sees the new value.
				edit.commit();
			}
		}
	}
	
	/**
	 * Receivers learn which step failed from the current status name; the filename and playlist ID
	 * are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (null != filename)
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		if (null != playlistId)
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(errorIntent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * These checks read the stored status rather than the field, so they work without a service
	 * instance and report the last status written even after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus current = readStatus(context);
		return current == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus current = readStatus(context);
		return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus current = readStatus(context);
		return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		// The broadcast manager has to exist before any intent is handled, because every result
		// path sends through it.
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is not cancelled here; other loader work that is pending or running
		// is marked CANCELLED by setting its state directly.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
				playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Runs on the worker thread, one queued intent at a time, in arrival order.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {		
		if (null != intent) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				// Stored first, so isLoadingOrExpanding reports true while the file is read.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxPlaylistAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_MAX_PLAYLIST_AGE_DAYS * 24 * 60 * 60 * 1000);
				if (null != filename && false == "".equals(filename)) {					
					Playlist pl = loadPlaylist(filename, maxPlaylistAgeInMillisecs);
					
					// Cancellation takes priority over the load result: the cancel flag, a
					// cancelled loader or a cancelled expander turns any outcome into
					// CANCELLED_LOADING.
					if (!cancelled && (playlistStore == null || !playlistStore.isCancelled())
							&& (expander == null || !expander.isCancelled())) {
						if (pl != null) {
							sendSuccessIntent(filename, pl);
							return;
						} else {
							// The not-loaded broadcast carries whatever status loadPlaylist left,
							// such as STALE, NOT_FOUND or ERROR_LOADING.
							sendFailureIntent(filename);
							return;
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				} 
			} else if (ACTION_EXPAND.equals(action)) {
				String playlistId = null;
				Playlist expandedPlaylist = null;
				
				// Stored before the snapshot, so isExpanding is true for the whole job, including
				// the error path where there is no playlist.
				setStatus(PlaylistStatus.EXPANDING);
				// Snapshot of the playlist to expand
				Playlist sourcePlaylist = currentPlaylist;
				if (null != sourcePlaylist) {
					playlistId = sourcePlaylist.id;
					
					// Each ID must name a string array resource; getStringArray throws
					// Resources.NotFoundException for an ID that does not, including the 0
					// default.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filenameToSave = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// An empty filename forces saveAfterExpanding to false, whatever the extra
					// says.
					if (false == "".equals(filenameToSave)) {
						saveAfterExpanding = intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					
					// A cancel that arrived before expansion starts is reported without reading
					// any resources.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
					} else {
						
						if (null != sourcePlaylist) {
							
							Resources resources = getResources();
							if (null != resources) {
								// The expander is built with the source playlist's ID and title,
								// and album, artist, image URL and genre are copied over; its
								// tracks come from the four resource arrays.
								expander = new Playlist.PlaylistExpander(
											sourcePlaylist.id,
											sourcePlaylist.title);
								if (null != expander) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypeResId);
									expander.album = sourcePlaylist.album;
									expander.artist = sourcePlaylist.artist;
									expander.imageUrl = sourcePlaylist.imageUrl;
									expander.genre = sourcePlaylist.genre;
									expandedPlaylist = expander.expand(files, titles, descriptions,
											trackTypes).build();
								}
							}
						}
					}
					
					// A cancel during expansion takes priority, even if expand still produced a
					// playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						// The audio service gets the expanded playlist before currentPlaylist
						// changes and before receivers are told.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						if (null != expandedPlaylist) {
							Intent expandedIntent = new Intent();
							
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Set before the broadcast so receivers calling getCurrentPlaylist()
							// get the expanded playlist.
							currentPlaylist = expandedPlaylist;
							
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							
							broadcastManager.sendBroadcast(expandedIntent);
						}
						
						// Saving runs after the expanded broadcast, so receivers first see
						// EXPANDED and then a separate saved or error broadcast as the status
						// moves on to SAVING and SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filenameToSave);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
				} else {
					// There is no current playlist to expand, so the error broadcast carries
					// neither a filename nor a playlist ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} 
			} else if (ACTION_SAVE.equals(action)) {
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				setStatus(PlaylistStatus.SAVING);
				// Writes whatever currentPlaylist holds now, which may come from an earlier load,
				// an expansion or setCurrentPlaylist.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
	
	private void sendSuccessIntent(String filename, Playlist pl) {
		if (null != pl) {
			Intent loadedIntent = new Intent();
			
			loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Replaced before the broadcast, so receivers that call getCurrentPlaylist see the new
			// playlist.
			currentPlaylist = pl;
			loadedIntent.putExtra(EXTRA_FILENAME, filename);
			loadedIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
			
			broadcastManager.sendBroadcast(loadedIntent);
		}
	}
	
	/**
	 * Unlike broadcastError, this always adds the filename, which onHandleIntent has already
	 * checked is non-empty.
	 */
	private void sendFailureIntent(String filename) {
		Intent notLoadedIntent = new Intent();
		notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
		notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(notLoadedIntent);
	}
	
	/**
	 * Runs on the main thread for each startService call, before IntentService queues the intent,
	 * so a CANCEL reaches a load or expansion already running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			
			if (playlistStore != null) {
				playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			
			if (expander != null) {
				expander.cancel();
			}
			
			// stopSelf leads to onDestroy, which cancels any expander that is still pending or
			// running.
			stopSelf();
		}
		// super still queues the CANCEL intent, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
