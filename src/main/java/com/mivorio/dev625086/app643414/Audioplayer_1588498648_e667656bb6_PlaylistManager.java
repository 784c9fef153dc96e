/*
 * Background service that loads a playlist file, expands the current playlist from string-array
 * resources, and saves a playlist to a file. It handles one queued intent at a time on the
 * IntentService worker thread. Each step records a PlaylistStatus in a volatile field and in
 * SharedPreferences, so static helpers such as isLoading can read progress from any
 * ContextWrapper. Results go out as local broadcasts. The loaded or expanded playlist is kept in
 * the static currentPlaylist, which EXPAND and SAVE read as input, so a LOAD or setCurrentPlaylist
 * call must come first. A CANCEL intent acts at once in onStartCommand by flagging the loader and
 * expander.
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

public class Audioplayer_1588498648_e667656bb6_PlaylistManager extends IntentService {
	public static final String EXTRA_PREFIX = "com.mivorio.dev625086.app643414.PlaylistManager.extra.";
	public static final String ACTION_PREFIX = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_e667656bb6.PlaylistManager.action.";
	public static final String BROADCAST_PREFIX = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_e667656bb6.PlaylistManager.broadcast.";

	public static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";

	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
	private static final String PREFS_NAME = "com.mivorio.dev625086.app643414.Audioplayer_1588498648_e667656bb6.PlaylistManager";
	private static final String STATUS = "STATUS";
	
	/**
	 * A max age of 0 turns off the age check in loadPlaylist, so a file of any age is read.
	 */
	private static final int KEEP_STALE_FROM_CACHE = 0;
	/**
	 * 86,400,000 ms, used when a LOAD intent has no EXTRA_MAX_AGE_MILLISECS extra.
	 */
	private static final int MAX_AGE = 1000 * 60 * 60 * 24; // 1 day

	/**
	 * Shared across the process. The loaded and expanded broadcasts and setCurrentPlaylist set it,
	 * and EXPAND and SAVE read it as their input.
	 */
	private static Playlist currentPlaylist;
	
	public static String getPrefix() { return PREFS_NAME + "."; }
	
	static Intent createLoadIntent(Context context, String filename) {
    	Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588498648_e667656bb6_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	// The long cast matters: getLongExtra returns its default for an int extra, which would
    	// turn this 0 into MAX_AGE.
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) KEEP_STALE_FROM_CACHE);
    	return intent;
	}
	
	/**
	 * EXPANDING counts both as loading and as saving (see isSaving), because an expansion can end
	 * in a save.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) {
			return true;
		}
		return false;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		if (status == PlaylistStatus.EXPANDING) { 
			return true;
		}
		return false;
	}
	
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) {
			return true;
		}
		return false;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Reads the status that putStatusPref stores as the enum's name(), which valueOf maps back;
	 * gives UNKNOWN when no status has been written yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
		if ((sp != null) && (sp.contains(STATUS))) {
			status = PlaylistStatus.valueOf(sp.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * These fields are volatile because the worker thread writes them in onHandleIntent, while
	 * onStartCommand and onDestroy read or cancel them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	
	/**
	 * Opens the file, then reads it only if its timestamp is within maxAgeMillisecs of now;
	 * otherwise it returns null and leaves a non-FRESH status. Example: max age 86,400,000 and a
	 * file stamped two days ago give fileAge 172,800,000, so the status becomes STALE and nothing
	 * is read.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
    		try {
    			long now = System.currentTimeMillis();
    			loader.open(this, filename);
    			if ((loader.isCancelled()) || (loader.hasFailed())) {
    				setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
    				return null;
    			}
    			else {
        			long fileAge = now - loader.timestamp;
        			// A timestamp in the future gives a negative age, which counts as stale unless
        			// the age check is off.
        			if ((maxAgeMillisecs <= 0L) || ((fileAge >= 0L) && (fileAge <= maxAgeMillisecs))) {
	        			playlist = loader.readPlaylist(this);
	    				setStatus(PlaylistStatus.FRESH);
	        			// AudioService gets the playlist here, before onHandleIntent broadcasts it
	        			// and sets currentPlaylist.
	        			AudioService.onPlaylistLoaded(playlist);
        			}
        			else {
	        			setStatus(PlaylistStatus.STALE);
        			}
    			}
    		}
			catch (FileNotFoundException fnfex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
    		catch (IOException e) {
    			e.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
		}
		return playlist;
	}

	public Audioplayer_1588498648_e667656bb6_PlaylistManager() {
		
		// The IntentService worker thread takes this name.
		super("Audioplayer_1588498648_e667656bb6_PlaylistManager");
	
	}
	

	@Override
	public void onCreate() {

    	super.onCreate();
		// LocalBroadcastManager delivers these broadcasts only to receivers in this process.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);

	}
	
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
        // The CANCEL intent still goes through super and later reaches onHandleIntent, where it
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

	@Override
	public void onDestroy() {
		// While SAVING, the loader that savePlaylist uses is left alone, so the save is not
		// flagged as cancelled.
		if (status != PlaylistStatus.SAVING) {
			if ((loader != null) && ((loader.isPending()) || (loader.isRunning()))) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	
		if (intent != null) {
		
			final String action = intent.getAction();
	        if (ACTION_LOAD.equals(action)) {
	        	Playlist loadedPlaylist = null;
	    		setStatus(PlaylistStatus.LOADING);
	        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	// MAX_AGE is used when the extra is missing; createLoadIntent always supplies 0.
	        	final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE);
        		if ((filename != null) && (!"".equals(filename))) {
        			loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
        			// Cancellation wins even if a playlist was read, and it is sent as an error
        			// broadcast, not as not-loaded.
        			if ((cancelled) || (((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))) {
        				setStatus(PlaylistStatus.CANCELLED_LOADING);
        				broadcastError(filename, null);
        			}
        			else if (loadedPlaylist != null) {
        				broadcastPlaylistLoaded(loadedPlaylist, filename);
        			}
        			else {
        				// Reached for STALE, NOT_FOUND or ERROR_LOADING; the broadcast's status
        				// extra says which.
        				broadcastPlaylistNotLoaded(filename);
        			}
        		}
        		else {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    				broadcastError(filename, null);
        		}
	        } 
	        else if (ACTION_EXPAND.equals(action)) {
	        	Playlist expandedPlaylist = null;
	    		setStatus(PlaylistStatus.EXPANDING);
	    		// work on a snapshot of the current playlist
	    		Playlist sourcePlaylist = currentPlaylist;
	    		if (sourcePlaylist != null) {
		        	// oldId is kept for the error broadcasts sent after the expansion.
		        	String oldId = sourcePlaylist.id;
	    			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		        	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		        	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		        	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
		        	// A null filename passes this test; savePlaylist then reports ERROR_SAVING.
		        	final boolean saveAfterExpanding = (((!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))));
			    		// A CANCEL received before the expansion starts ends it here.
			    		if (cancelled) {
			    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    			broadcastError(null, sourcePlaylist.id);
			    			return;
			    		}
			    		else if (sourcePlaylist != null) {
			    			Resources resources = getResources(); 
			    			if (resources != null) {
			    				expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
			    				if (expander != null) {
			    					String[] files = resources.getStringArray(filesResId);
				        			String[] titles = resources.getStringArray(titlesResId); 
				        			String[] descriptions = resources.getStringArray(descriptionsResId);
				        			String[] trackTypes = resources.getStringArray(trackTypesResId);
				        			// The expander copies the source playlist's folder URI, cache
				        			// dir, file dir and base URL.
				        			expander.folderUri = sourcePlaylist.folderUri;
				        			expander.cacheDir = sourcePlaylist.cacheDir; 
				        			expander.fileDir = sourcePlaylist.fileDir;
				        			expander.baseUrl = sourcePlaylist.baseUrl;
				        			expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
			    					}
			    				} 
			    			}
			    		// A cancelled expander throws away any result. With no expander, no
			    		// expansion ran, so the null result leads to ERROR_EXPANDING.
			    		if ((expander == null) || (!expander.isCancelled())) {
				    		if (expandedPlaylist != null) {
				    			setStatus(PlaylistStatus.EXPANDED);
				    			// AudioService gets the expanded copy. The broadcast carries it too, and it
				    			// becomes currentPlaylist before the save.
				    			AudioService.onPlaylistExpanded(expandedPlaylist);
				    			broadcastPlaylistExpanded(expandedPlaylist);
			    	        	if (saveAfterExpanding) {
			    	        		// The save runs after the broadcast has made the expanded
			    	        		// playlist current, and uses the intent's EXTRA_FILENAME.
			    	        		savePlaylist(expandedPlaylist, filename);
			    	        	}
				    		}
				    		else {
				    			setStatus(PlaylistStatus.ERROR_EXPANDING);
				    			broadcastError(null, oldId);
				    		}
			    		}
			    		else {
							// reset after cancel command received
			    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    			broadcastError(null, oldId);
			    		}
	    				}
	    			else {
		    			setStatus(PlaylistStatus.ERROR_EXPANDING);
		    			broadcastError(null, null);
	    			}
	        } 
	        else if (ACTION_SAVE.equals(action)) {
	        	setStatus(PlaylistStatus.SAVING);
	        	// SAVE writes currentPlaylist; if nothing was loaded or expanded yet, savePlaylist
	        	// reports ERROR_SAVING.
	        	Playlist playlistToSave = currentPlaylist;
	        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	savePlaylist(playlistToSave, filename);
	        } 
	        else if (ACTION_CANCEL.equals(action)) {
	        } 
		}
	
	}
	
	/**
	 * A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast.
	 * Otherwise the playlist is written through a new PlaylistLoader kept in loader, which
	 * onDestroy does not cancel while the status is SAVING.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
    	if ((playlistToSave == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
	        broadcastError(filename, null);
    	}
    	else {
			// Needed on the expand path, where the status is still EXPANDED at this point.
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlistToSave);
		if (loader != null) {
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
    	}
	}
	
	/**
	 * The field feeds the status extras and onDestroy; the preference lets getStatus read the
	 * status from other components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatusPref(STATUS, status);
	}
	
	private void broadcastPlaylistLoaded(Playlist loadedPlaylist, String filename) {
		if (loadedPlaylist != null) {
	        Intent broadcastIntent = new Intent();
	        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
	        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        // currentPlaylist is set before sending, so receivers that call getCurrentPlaylist see
	        // the new playlist.
	        currentPlaylist = loadedPlaylist;
	        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
	        broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
	        Intent broadcastIntent = new Intent();
	        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
	        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	        broadcastManager.sendBroadcast(broadcastIntent);

	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
	        Intent broadcastIntent = new Intent();
	        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        currentPlaylist = playlist;
	        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	        broadcastManager.sendBroadcast(broadcastIntent);
		}
	}
 
	private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
	}
 
	/**
	 * filename and id are added only when they are non-null; the status extra always carries the
	 * current status name, such as CANCELLED_EXPANDING.
	 */
	private void broadcastError(String filename, String id) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
        	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
	}

    /**
     * commit writes synchronously on the calling thread, here the worker thread, so the status is
     * stored before the matching broadcast goes out.
     */
    private void putStatusPref(final String key, final PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, 0);
    	if(sp != null) {
    		SharedPreferences.Editor editor = sp.edit();
    		if (editor != null) {
    			editor.putString(key, status.name());
    			editor.commit();
    		}
    	}
    }
	

}
