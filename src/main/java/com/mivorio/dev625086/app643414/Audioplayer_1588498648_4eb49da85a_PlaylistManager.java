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
 * Background service that handles one load, expand or save request at a time on its worker thread.
 * It reports results through local broadcasts and mirrors its status into shared preferences so
 * other components can poll it.
 */
public class Audioplayer_1588498648_4eb49da85a_PlaylistManager extends IntentService {
	  
	  /**
	   * Action to load a playlist and parse it.
	   */
	  private static final String ACTION_LOAD = 
	  "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.action.LOAD";
	  
	  /**
	   * Action to write a playlist into a local file.
	   */
	  private static final String ACTION_SAVE = 
	  "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.action.SAVE";
	  
	  /**
	   * Action to expand a playlist with the track data from resource arrays.
	   */
	  private static final String ACTION_EXPAND = 
	  "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.action.EXPAND";
	  
	  /**
	   * Action to request cancelling of a long-running service.
	   */
	  private static final String ACTION_CANCEL = 
	  "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.action.CANCEL";
	  
	  /**
	   * Action broadcast from PlaylistManager upon load request completion.
	   */
	  public static final String BROADCAST_PLAYLIST_LOADED = 
	  "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.broadcast.PLAYLIST_LOADED";
	  
	  /**
	   * Action broadcast from PlaylistManager upon save request completion.
	   */
	  public static final String BROADCAST_PLAYLIST_SAVED = 
	  "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.broadcast.PLAYLIST_SAVED";
	  
	  /**
	   * Action broadcast from PlaylistManager upon expand request completion.
	   */
	  public static final String BROADCAST_PLAYLIST_EXPANDED = 
	  "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	  
	  /**
	   * Action broadcast from PlaylistManager upon failure to load a playlist.
	   */
	  public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
	  "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	  
	  /**
	   * Action broadcast from PlaylistManager upon an error while loading, saving or
	   * expanding a playlist, or cancellation of a load or expand operation.
	   */
	  public static final String BROADCAST_ERROR = 
	  "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.broadcast.ERROR";
	  
	  /**
	   * Name of the extra with the playlist's file name.
	   */
	  public static final String EXTRA_FILENAME = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME";
	  
	  /**
	   * Name of the extra with the playlist's ID.
	   */
	  public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID";
	  
	  /**
	   * Name of the extra with the playlist manager's status.
	   */
	  public static final String EXTRA_STATUS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS";
	  
	  /**
	   * Name of the extra with the maximum age of a playlist file in milliseconds.
	   */
	  public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS";
	  
	  /**
	   * Name of the extra with the resource ID of the array of files.
	   */
	  public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID";
	  
	  /**
	   * Name of the extra with the resource ID of the array of titles.
	   */
	  public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID";
	  
	  /**
	   * Name of the extra with the resource ID of the array of descriptions.
	   */
	  public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	  
	  /**
	   * Name of the extra with the resource ID of the array of track types.
	   */
	  public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	  
	  /**
	   * Name of an extra indicating whether the playlist should be saved after 
	   * expanding it.
	   */
	  public static final String EXTRA_SAVE_AFTER_EXPANDING 
	  					= "com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	  
	  /**
	   * Helper to construct the load file intent.
	   * 
	   * @param context the client application context
	   * @param fileName the playlist file name
	   * @return an Intent with data for the playlist manager to load a playlist
	   */
	  static Intent createLoadIntent(Context context, String fileName) {
	    // Explicit intent for this service with no data URI, so only the action selects the branch
	    // in onHandleIntent.
	    Intent intent = new Intent(ACTION_LOAD, null, context, 
	                                Audioplayer_1588498648_4eb49da85a_PlaylistManager.class);
	    intent.putExtra(EXTRA_FILENAME, fileName);
	    // A max age of 0 turns off the age check in loadPlaylist, so a file requested through this
	    // helper loads however old it is. Without this extra, onHandleIntent falls back to one
	    // day.
	    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
	    return intent;
	  }
	  
	  /**
	   * Creates the loader and loads the playlist from a file.
	   * 
	   * @param fileName a file name to load
	   * @param maxAging the maximum age of the file in milliseconds; 0 or less for no limit
	   * @return a Playlist object with playlist data from the file if the loading was successful,
	   *         null otherwise, also when the file is older than maxAging
	   */
	  private Playlist loadPlaylist(String fileName, long maxAging) {
	    Playlist playlist = null;
	    // Kept in the field rather than a local so onStartCommand and onDestroy can mark the
	    // running load as cancelled from another thread.
	    loader = new Playlist.PlaylistLoader();
	    
	    if (loader == null) {
	      return playlist;
	    }
	    try {
          // Taken before loading, so the age is measured from when the request started, not from
          // when the read finished.
          long now = System.currentTimeMillis();
          loader.open(this, fileName);
          
          // A cancelled load returns null without changing the status here; the caller checks
          // for cancellation afterwards and reports it. A failed load sets ERROR_LOADING.
          if (loader.isCancelled() || loader.hasFailed()) { // ERROR or CANCELLED state
            if (loader.hasFailed()) {
              setStatus(PlaylistStatus.ERROR_LOADING);
            }
            return playlist;
          }
          
          // Example: now 1,000,000 and timestamp 400,000 give an age of 600,000 ms, which passes a
          // maxAging of 86,400,000.
          long aging = now - loader.timestamp;

          // A negative age means the file's timestamp lies in the future, and it is treated as
          // stale like an over-age file. Age is only checked when maxAging is positive.
          if (maxAging > 0L && (aging < 0L || aging > maxAging)) {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          // FRESH is set only after reading succeeds, so an IOException from readPlaylist leaves
          // ERROR_LOADING instead.
          playlist = loader.readPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // currentPlaylist is not set here; onHandleIntent sets it only after its cancellation
          // check.
          AudioService.onPlaylistLoaded(playlist);
        } catch (FileNotFoundException e) {
          // FileNotFoundException is a subclass of IOException, so this clause must stay before
          // the general one to report NOT_FOUND rather than ERROR_LOADING.
          setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
	    return playlist;
	  }
	  
	  /**
	   * @param context the client application context
	   * @return the last status the playlist manager stored in its shared preferences
	   */
	  static PlaylistStatus readStatus(ContextWrapper context) {
	    // Returned when no status has ever been written.
	    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
	    // Same preference file and "STATUS" key as writeStatus; if they drift apart, readers
	    // always see UNKNOWN.
	    SharedPreferences statusPrefs = context.getSharedPreferences(
	                            "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager",
	                            Context.MODE_PRIVATE);
	    
	    if (statusPrefs == null || !statusPrefs.contains("STATUS")) {
	      return playlistStatus;
	    }
	    // The stored value must be a PlaylistStatus constant name as written by writeStatus;
	    // valueOf throws IllegalArgumentException for any other string.
	    playlistStatus = PlaylistStatus.valueOf(statusPrefs.getString("STATUS", 
	    			PlaylistStatus.UNKNOWN.name()));
	    return playlistStatus;
	  }
	  
	  /**
	   * @return the prefix of the playlist manager's action and broadcast names
	   */
	  public static String getPrefix() {
	    // Must match the leading part of the ACTION_ and BROADCAST_ constants.
	    return "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.";
	  }
	    
	  /**
	   * The current playlist.
	   */
	  private static Playlist currentPlaylist = null;
	  
	  /**
	   * Static, so the playlist outlives a single service instance; an IntentService stops itself
	   * once its queue is empty.
	   */
	  static void setCurrentPlaylist(Playlist playlist) {
		  currentPlaylist = playlist;
	  }

	  /**
	   * The loader. Crucial for being able to stop loading by requesting cancellation.
	   */
	  private volatile Playlist.PlaylistLoader loader;
	  
	  /**
	   * The expander. Crucial for being able to stop expanding by requesting
	   * cancellation.
	   */
	  private volatile Playlist.PlaylistExpander expander;
	  
	  /**
	   * The playlist manager's status.
	   */
	  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	  
	  /**
	   * Whether cancellation was requested.
	   */
      private volatile boolean cancelled;
	  
	  /**
	   * The broadcast manager is the one we use to broadcast events to the app.
	   */
	  private android.support.v4.content.LocalBroadcastManager broadcastManager;
	  
	  /**
	   * Carries the current status so receivers can tell which step failed. File name and id are
	   * added only when known.
	   */
	  private void broadcastError(String fileName, String id) {
          Intent errorIntent = new Intent();
          errorIntent.setAction(BROADCAST_ERROR);
          errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
          errorIntent.putExtra(EXTRA_STATUS, status.name());
          if (fileName != null) {
            errorIntent.putExtra(EXTRA_FILENAME, fileName);
          }
          if (id != null) {
            errorIntent.putExtra(Audioplayer_1588498648_4eb49da85a_PlaylistManager.EXTRA_PLAYLIST_ID, id);
          }
          broadcastManager.sendBroadcast(errorIntent);
	  }
	  
	  private void savePlaylist(Playlist playlist, String fileName) {
	    // Missing input fails before any file is touched, with ERROR_SAVING and an error
	    // broadcast.
	    if (playlist == null || fileName == null || "".equals(fileName)) {
	        setStatus(PlaylistStatus.ERROR_SAVING);
	          
	        broadcastError(fileName, null);
	        return;
	      }
	      setStatus(PlaylistStatus.SAVING);
		  // Replaces the loader field, so onDestroy sees this saving loader; it skips cancelling
		  // while the status is SAVING.
		  loader = new Playlist.PlaylistLoader(playlist);

		  if (loader == null) {
	        return;
	      }
	      try {
	        loader.save(this, fileName);
	        // Status becomes SAVED before the broadcast, so receivers that read the preferences
	        // see the final state.
	        setStatus(PlaylistStatus.SAVED);

	        broadcastPlaylistSaved(fileName);
	      } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(fileName, null);
	      }
	    }
	  
	  private void broadcastPlaylistSaved(String fileName) {
	    Intent savedIntent = new Intent();
	    savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
	    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    savedIntent.putExtra(EXTRA_FILENAME, fileName);
	    broadcastManager.sendBroadcast(savedIntent);
	  }
	  
	  private void writeStatus(String key, PlaylistStatus status) {
		    SharedPreferences statusPrefs = getSharedPreferences(
		                        "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager",
		                        Context.MODE_PRIVATE);

		    if (statusPrefs == null) {
		      return;
		    }
		    SharedPreferences.Editor editor = statusPrefs.edit();

		    if (editor == null) {
		      return;
		    }
		    editor.putString(key, status.name());
		    // commit writes synchronously, so a status read on another thread after a following
		    // broadcast already sees the new value.
		    editor.commit();
	  }
	  
	  /**
	   * Keeps the field and the preference in step. The field feeds EXTRA_STATUS; the preference
	   * feeds readStatus and the static is... queries.
	   */
	  private void setStatus(PlaylistStatus status) {
	    this.status = status;
	    writeStatus("STATUS", status);
	  }

	  @Override
	  public void onCreate() {
	    super.onCreate();
		  
	    // Set here rather than in the constructor because the service's context is not ready until
	    // onCreate.
	    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	  }
	  
	  public Audioplayer_1588498648_4eb49da85a_PlaylistManager() {
	      // The name labels the worker thread.
	      super("Audioplayer_1588498648_4eb49da85a_PlaylistManager");

	  }

	  @Override
	  public void onDestroy() {
		// A pending or running load is cancelled on destruction, but not while saving, so a write
		// in progress is left to finish.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
	      loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
	    }
	    
	    if (expander != null) {
	      if (expander.isPending() || expander.isRunning()) {
	        expander.cancel();
	      }
	    }
	    
	    super.onDestroy();
	  }
	  
	  /**
	   * @return whether the status of the playlist manager is currently at some stage of the
	   *         expansion process
	   */
	  static boolean isExpanding(ContextWrapper context) {
	    // Reads the persisted status, so it reflects the last step written by any instance, not
	    // whether the service is running.
	    PlaylistStatus status = readStatus(context);
	    
	    return (status == PlaylistStatus.EXPANDING);
	  }
	  
	  /**
	   * @return whether the status of the playlist manager is currently at some stage of either
	   *         the load or expansion process.
	   */
	  static boolean isLoadingOrExpanding(ContextWrapper context) {
	    PlaylistStatus status = readStatus(context);
	    
	    return (status == PlaylistStatus.LOADING) || 
	    		(status == PlaylistStatus.EXPANDING);
	  }
	  
	  /**
	   * @param context the context we're using 
	   * @return whether the playlist is expanding or saving
	   */
	  static boolean isSavingOrExpanding(ContextWrapper context) {
	    PlaylistStatus status = readStatus(context);
	    
	    return (status == PlaylistStatus.SAVING) || 
	           (status == PlaylistStatus.EXPANDING);
	  }
	  
	  /**
	   * @return the current playlist 
	   */
	  static Playlist getCurrentPlaylist() {
		  return currentPlaylist;
	  }
	  
	  @Override
	  protected void onHandleIntent(Intent intent) {
	    // IntentService may pass null when it is restarted after its process was killed.
	    if (intent == null) {
	      return;
	    }
	    String action   = intent.getAction();
	    
	    if (ACTION_LOAD.equals(action)) {
	      setStatus(PlaylistStatus.LOADING);
	      
	      String fileName = intent.getStringExtra(EXTRA_FILENAME);
	      // defaults to one day
	      long maxAging = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
	                                    86400000L);
	      if (fileName == null || "".equals(fileName)) {
	        setStatus(PlaylistStatus.ERROR_LOADING);
	        
	        broadcastError(fileName, null);
	        return;
	      }
	      Playlist newPlaylist = loadPlaylist(fileName, maxAging);
	      // Check if loadPlaylist() was cancelled and skip unpacking playlist if it was.
	      if (cancelled || (loader != null && loader.isCancelled()) || 
	    		  		(expander != null && expander.isCancelled())) {
	        // Cancellation overrides a successful load: a playlist already read is discarded and
	        // never made current.
	        setStatus(PlaylistStatus.CANCELLED_LOADING);
	              
	        broadcastError(fileName, null);
	        return;
	      }
	      if (newPlaylist != null) {
	        if (newPlaylist == null) {
	          return;
	        }
	        Intent loadedIntent = new Intent();
	        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
	        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        // Becomes current only after the cancellation check above has passed.
	        currentPlaylist = newPlaylist;
	      	loadedIntent.putExtra(EXTRA_FILENAME, fileName);
	        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
	        broadcastManager.sendBroadcast(loadedIntent);
	      } else {
	        Intent notLoadedIntent = new Intent();
	        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        // Whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
	        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
	        notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
	        broadcastManager.sendBroadcast(notLoadedIntent);
	      }
	    } else if (ACTION_EXPAND.equals(action)) {
	      
	      setStatus(PlaylistStatus.EXPANDING);
	      
	      Playlist playlist = currentPlaylist;
	      String id = null;
	      Playlist newPlaylist = null;
          boolean shouldBeSaved = false;
          
          // Expansion works on the playlist from the last load or expand; without one there is
          // nothing to expand.
          if (playlist == null) {
	    	setStatus(PlaylistStatus.ERROR_EXPANDING);
              
            broadcastError(null, id);
            return;
	      } else {
	    	  id = playlist.id;
	      }
	      
	      // All four IDs must be supplied; a missing extra yields 0, for which getStringArray
	      // throws Resources.NotFoundException.
	      int resIDFiles  = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	      int resIDTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	      int resIDDesc   = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	      int resIDTypes  = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	      String fileName = intent.getStringExtra(EXTRA_FILENAME);
	      
	      // Saving happens only when it was requested and the file name is not empty.
	      if (!"".equals(fileName) && 
              					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
	        shouldBeSaved = true;
	      }
	      
	      // Don't try to expand anything if we're cancelled
	      if (cancelled) {
	        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	              
	        broadcastError(null, playlist.id);
	        return;
	      } else {
	        if (playlist != null) {
	          Resources resources = getResources();
	          if (resources != null) {
	        	  expander = new Playlist.PlaylistExpander(playlist.id, 
                          playlist.title);
        		  
	        	  if (expander != null) {
	              String files[]  = resources.getStringArray(resIDFiles);
	              String titles[] = resources.getStringArray(resIDTitles);
	              String desc[]   = resources.getStringArray(resIDDesc);
	              String types[]  = resources.getStringArray(resIDTypes);
	              
	              // Metadata not taken by the expander's constructor is copied across so the
	              // expanded playlist keeps it.
	              expander.description = playlist.description;
	              expander.imageUrl = playlist.imageUrl;
	              expander.artist = playlist.artist;
	              expander.genre = playlist.genre;
	              newPlaylist = expander.expand(files, titles, desc, types).build();
	        	  }
	          }
	        }
	      }
	      // A cancel during expansion overrides any result, so no expanded playlist is made
	      // current.
	      if (expander != null && expander.isCancelled()) {
	        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	              
	        broadcastError(null, id);
	      } else if (newPlaylist != null) {
	        setStatus(PlaylistStatus.EXPANDED);
	              
	        AudioService.onPlaylistExpanded(newPlaylist);
	        if (newPlaylist != null) {
	          Intent expandedIntent = new Intent();
	          expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	          expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	          // Replaced only after an expansion that succeeded and was not cancelled.
	          currentPlaylist = newPlaylist;
	          expandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
	          broadcastManager.sendBroadcast(expandedIntent);
	        }
	        // Saves the expanded playlist. A save failure is reported separately with ERROR_SAVING
	        // after the EXPANDED broadcast has already gone out.
	        if (shouldBeSaved) {
	        	savePlaylist(newPlaylist, fileName);
	        }
	      } else {
	    	setStatus(PlaylistStatus.ERROR_EXPANDING);
              
            broadcastError(null, id);
	      }
	    } else if (ACTION_SAVE.equals(action)) {
          // savePlaylist sets its own final status on every path; this only marks the request as
          // started.
          setStatus(PlaylistStatus.SAVING);
          
          String fileName = intent.getStringExtra(EXTRA_FILENAME);
          
          // Saves whatever playlist is current; with none, savePlaylist reports ERROR_SAVING.
          savePlaylist(Audioplayer_1588498648_4eb49da85a_PlaylistManager.currentPlaylist, fileName);
	    } else if (ACTION_CANCEL.equals(action)) {
	    	// cancellation is handled in onStartCommand()
	    }
	  }

	  /* (non-Javadoc)
	   * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	   */
	  @Override
	  public int onStartCommand(Intent intent, int flags, int startId) {
	      // Cancel is handled here because onStartCommand runs on the main thread. Queued in
	      // onHandleIntent, it would only be seen after the running request had finished.
	      if (intent != null && 
	    	  ACTION_CANCEL.equals(intent.getAction())) {

	    	// Never reset in this instance, so later queued loads and expands in the same instance
	    	// also report cancellation.
	    	cancelled = true;
	    	  
	    	if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
              }
              
              if (expander != null) {
                expander.cancel();
              }
              this.stopSelf();
	      }
		    
	      // Every intent, including cancel, is passed on and queued for onHandleIntent, where
	      // cancel does nothing.
	      return super.onStartCommand(intent, flags, startId);
	  }
}
