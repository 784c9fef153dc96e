/*
 * Runs playlist work on the IntentService worker thread: loading a file, expanding the current
 * playlist from string-array resources, and saving it. Each step records a PlaylistStatus both in
 * the status field and in private shared preferences, so the static isLoading, isBusy and
 * isExpanding checks can read it from any context. Results go out as local broadcasts, with the
 * static currentPlaylist replaced before each success broadcast. EXPAND and SAVE work on
 * currentPlaylist, so a LOAD or setCurrentPlaylist must come first. CANCEL is caught in
 * onStartCommand on the main thread, which reaches the storage and expander objects while the
 * worker is still using them.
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

/**
 * An {@link IntentService} subclass for loading playlists in a background thread. Also used to
 * expand, save, cancel and get state information.
 */
public class Audioplayer_1588498648_8b4ea70f8f_PlaylistManager extends IntentService
{
	// ~ Static fields/initializers ===============================================================

   // Static objects.
   private static Playlist currentPlaylist;

   // ~ Instance fields ==========================================================================
   
   private LocalBroadcastManager broadcastManager;              // Local broadcast manager.
   
   /**
    * Set by the worker thread and read by onStartCommand and onDestroy on the main thread;
    * volatile so a cancel from there sees the loader currently in use.
    */
   private volatile Playlist.PlaylistLoader storage;            // Object for loading/saving.

   /**
    * Set by the worker during EXPAND so that CANCEL and onDestroy can call cancel() on an
    * expansion in progress.
    */
   private volatile Playlist.PlaylistExpander expander;         // Object for expanding.
   
   /**
    * In-memory copy of the last status written by setStatus; broadcastError and the
    * PLAYLIST_NOT_LOADED broadcast read this value rather than the preference.
    */
   private volatile PlaylistStatus status = UNKNOWN;            // Current status.

   /**
    * Set only by a CANCEL intent in onStartCommand and not cleared anywhere, so it stays true for
    * the rest of this service instance and any later LOAD or EXPAND ends as cancelled.
    */
   private volatile boolean cancelled;                          // Flag for cancelling the work.

   // ~ Constructors -------------------------------------------------------------------------------------------------

   /**
    * Constructor
    */
   public Audioplayer_1588498648_8b4ea70f8f_PlaylistManager()
   {
      // The name is used for the IntentService worker thread.
      super("Audioplayer_1588498648_8b4ea70f8f_PlaylistManager");
   }

	// ~ Methods ==================================================================================

   /**
    * Creates a new {@code Intent} to start loading a playlist in a background thread.
    * When done, a broadcast will be sent. It will contain an extra with given key.
    * 
    * @param context Context from which the intent will be launched. Must not be {@code null}.
    * @param filename Local filename of the playlist file.
    */
   static Intent buildLoadIntent( Context context, String filename )
   {
      // The action string must match the LOAD comparison in onHandleIntent exactly; the explicit
      // class makes the intent start this service.
      Intent intent = new Intent( "com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.action.LOAD", null, context, Audioplayer_1588498648_8b4ea70f8f_PlaylistManager.class );
      intent.putExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename );

      // No maximum age, so the stored playlist is never considered stale.
      intent.putExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", 0l );
      return intent;
   }

   /**
    * Loads a playlist from the given filename.
    */
   private Playlist loadPlaylist( String filename, long maxAgeMillisecs )
   {
      // The loader is kept in the field, not a local, so a CANCEL arriving on the main thread can
      // mark it cancelled while open or readPlaylist is running.
      storage = new Playlist.PlaylistLoader();
      if (storage == null)
         return null;
      Playlist playlist = null;
      try
      {
         // The time is taken before opening, so the age is measured from when loading began.
         long currentTime = System.currentTimeMillis();
         storage.open( this, filename );
         // A cancelled open returns null without changing the status; onHandleIntent then sees
         // storage.isCancelled() and reports CANCELLED_LOADING.
         if (storage.isCancelled())
            return null;
         if (storage.hasFailed())
         {
            setStatus( ERROR_LOADING );
            return null;
         }

         // Test if content has been modified too long ago.
         long lastModifiedAge = currentTime - storage.timestamp;
         // A maxAgeMillisecs of zero or less skips the age test. For example, with 86400000 and a
         // timestamp 90000000 ms old, the age exceeds the limit and STALE is set; a timestamp
         // later than currentTime gives a negative age and is also STALE.
         if (maxAgeMillisecs > 0)
         {
            if ((lastModifiedAge < 0) || (lastModifiedAge > maxAgeMillisecs))
            {
               setStatus( STALE );
               return playlist;
            }
         }
         // Only reached when the content is fresh enough; AudioService is told about the playlist
         // before onHandleIntent broadcasts PLAYLIST_LOADED.
         playlist = storage.readPlaylist( this );
         setStatus( FRESH );
         AudioService.onPlaylistLoaded( playlist );
      }
      catch (FileNotFoundException fnfe)
      {
         // FileNotFoundException is a subclass of IOException, so it is caught first to report
         // NOT_FOUND instead of ERROR_LOADING.
         setStatus( NOT_FOUND );
      }
      catch (IOException ioe)
      {
         ioe.printStackTrace();
         setStatus( ERROR_LOADING );
      }
      // Null on every path except a successful read, which is how onHandleIntent tells the
      // outcomes apart.
      return playlist;
   }

   /**
    * Returns the current status of the service that manages playlists, as stored in the
    * shared preferences. This should be called from other classes to check the state.
    */
   static PlaylistStatus readStatus( ContextWrapper contextWrapper )
   {
      PlaylistStatus status = UNKNOWN;
      SharedPreferences preferences = contextWrapper.getSharedPreferences( "com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager", Context.MODE_PRIVATE );
      // Uses the same preference file and key that putStatus writes. valueOf throws
      // IllegalArgumentException if the stored string is not a PlaylistStatus name.
      if ((preferences != null) && preferences.contains( "STATUS" ))
         status = PlaylistStatus.valueOf( preferences.getString( "STATUS", UNKNOWN.name() ) );
      return status;
   }

   /**
    * Action and broadcast names are this prefix followed by a suffix such as "action.LOAD" or
    * "broadcast.ERROR"; the extra keys use a different prefix.
    */
   public static String getActionPrefix()
   {
      return "com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.";
   }

   /**
    * Sets the given playlist as the current one handled in this service.
    */
   static void setCurrentPlaylist( Playlist playlist )
   {
      // The field is static, so the playlist set here is seen by the next EXPAND or SAVE intent
      // even when a new service instance handles it.
      currentPlaylist = playlist;
   }

   private void savePlaylist( Playlist playlist, String filename )
   {
      // A null playlist, or a null or empty filename, ends as ERROR_SAVING; broadcastError leaves
      // out the filename extra when it is null.
      if ((playlist == null) || (filename == null) || "".equals( filename ))
      {
         setStatus( ERROR_SAVING );
         broadcastError(filename, null );
         return;
      }
      setStatus( SAVING );
      // While status is SAVING, onDestroy leaves this loader alone, so stopping the service does
      // not mark a save in progress as cancelled.
      storage = new Playlist.PlaylistLoader( playlist );
      if (storage != null)
      {
         try
         {
            storage.save( this, filename );
            setStatus( SAVED );
            // PLAYLIST_SAVED is sent only after save returns without an IOException.
            broadcastPlaylistSaved( filename );
         }
         catch (IOException ioe)
         {
            ioe.printStackTrace();
            setStatus( ERROR_SAVING );
            broadcastError(filename, null );
         }
      }
   }

   /**
    * Sets the status and also saves it in the shared preferences. This allows
    * a future activity instance to query the status.
    */
   private void setStatus( PlaylistStatus status )
   {
      // The field is updated before the preference so a broadcastError that follows reads the new
      // value.
      this.status = status;
      putStatus( "STATUS", status );
   }

   /**
    * Broadcasts a message that a playlist has been saved.
    */
   private void broadcastPlaylistSaved( String filename )
   {
      Intent intent = new Intent();
      intent.setAction( "com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.broadcast.PLAYLIST_SAVED" );
      intent.addCategory( Intent.CATEGORY_DEFAULT );
      intent.putExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename );
      // LocalBroadcastManager delivers only to receivers registered in this app process.
      broadcastManager.sendBroadcast( intent );
   }

   /**
    * Saves the given status to a shared preference with the given key.
    * Doing it this way allows the activity to query the status of
    * this service.
    */
   private void putStatus( String key, PlaylistStatus status )
   {
      // The preference file name must match readStatus, or the static status checks will not see
      // these writes.
      SharedPreferences prefs = getSharedPreferences( "com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager", Context.MODE_PRIVATE );
      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null)
         {
            editor.putString( key, status.name() );
            // commit writes synchronously, so a readStatus call made after this returns sees the
            // new value.
            editor.commit();
         }
      }
   }

   /**
    * Broadcasts an error that occurred. The status must be set before calling this
    * method.
    */
   private void broadcastError( String filename, String identifier )
   {
      Intent intent = new Intent();
      intent.setAction( "com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.broadcast.ERROR" );
      intent.addCategory( Intent.CATEGORY_DEFAULT );
      // The status comes from the field, so the caller has to call setStatus with the error status
      // beforehand.
      intent.putExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS", status.name() );
      if (filename != null)
         intent.putExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename );
      if (identifier != null)
         intent.putExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID", identifier );
      broadcastManager.sendBroadcast( intent );
   }

   static Playlist getCurrentPlaylist()
   {
      return currentPlaylist;
   }

   /**
    * Checks if the service is supposed to be expanding a playlist.
    */
   static boolean isExpanding( ContextWrapper contextWrapper )
   {
      // All three checks read the persisted value, so they report the last status written even
      // after the service has stopped.
      return (readStatus( contextWrapper ) == EXPANDING);
   }

   /**
    * Checks if the service is supposed to be loading or expanding a playlist.
    */
   static boolean isLoading( ContextWrapper contextWrapper )
   {
      PlaylistStatus status = readStatus( contextWrapper );
      // EXPANDING counts as loading here.
      return ((status == LOADING) || (status == EXPANDING));   
   }

   /**
    * Checks if the service is supposed to be busy, i.e. saving or expanding a
    * playlist.
    */
   static boolean isBusy( ContextWrapper contextWrapper)
   {
      PlaylistStatus status = readStatus( contextWrapper );
      // LOADING does not count as busy; only SAVING and EXPANDING do.
      return ((status == SAVING) || (status == EXPANDING));   
   }

   // ~ Overrides --------------------------------------------------------------------------------
   
   @Override
   public void onCreate()
   {
      super.onCreate();
      // Every broadcast method uses this manager, and onCreate runs before any intent is handled.
      broadcastManager = LocalBroadcastManager.getInstance( this );
   }   
   
   @Override
   public void onDestroy()
   {
      // Cancels a loader that is running or pending unless the status is SAVING; an expander still
      // running is cancelled too.
      if (status != SAVING && storage != null)
      {
         if (storage.isRunning() || storage.isPending())
            storage.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      }
      if (expander != null)
      {
         if (expander.isRunning() || expander.isPending())
            expander.cancel();
      }
      
      super.onDestroy();
   }

   @Override
   protected void onHandleIntent( Intent intent )
   {
      // Intents are handled one at a time on the worker thread, in the order they were queued.
      if (intent != null)
      {
         final String action = intent.getAction();
         if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.action.LOAD".equals( action ))
         {
            // LOADING is persisted before the work starts, so isLoading returns true while the
            // file is read.
            setStatus( LOADING );
            final String filename = intent.getStringExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME" );
            
            // A stored playlist older than this maximum age is treated as stale.
            long maxAgeMillisecs = intent.getLongExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L );         
            if ((filename != null) && !"".equals( filename ))
            {            
               // The 86400000 ms (24 hour) default applies only when the intent carries no
               // MAX_AGE_MILLISECS extra; buildLoadIntent always passes 0.
               Playlist playlist = loadPlaylist( filename, maxAgeMillisecs );
               // Checked after loading so a cancel during open or read is reported as
               // CANCELLED_LOADING instead of as a failed load.
               if (cancelled || ((storage != null) && storage.isCancelled()) || ((expander != null) && expander.isCancelled()))
               {
                  setStatus( CANCELLED_LOADING );
                  broadcastError( filename, null );
                  return;
               }
               if (playlist != null)
               {
                  if (playlist != null)
                  {
                     Intent broadcast = new Intent();
                     broadcast.setAction( "com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.broadcast.PLAYLIST_LOADED" );
                     broadcast.addCategory( Intent.CATEGORY_DEFAULT );
                     // currentPlaylist is replaced before the broadcast, so receivers calling
                     // getCurrentPlaylist get the new playlist.
                     currentPlaylist = playlist;
                     broadcast.putExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename );
                     broadcast.putExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID", playlist.id );
                     broadcastManager.sendBroadcast( broadcast );
                  }
               }
               else
               {
                  // A null playlist here means stale, not found or a read error; loadPlaylist has
                  // already set the matching status.
                  final Intent broadcast = new Intent();
                  broadcast.setAction( "com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
                  broadcast.addCategory( Intent.CATEGORY_DEFAULT );
                  // The status gives the reason (STALE, NOT_FOUND or ERROR_LOADING).
                  broadcast.putExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS", status.name());
                  broadcast.putExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename );
                  broadcastManager.sendBroadcast( broadcast );
               }
            }
            else
            {
               // A missing or empty filename ends as ERROR_LOADING without touching storage.
               setStatus( ERROR_LOADING );
               broadcastError( filename, null );
            }
         }
         else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.action.EXPAND".equals( action ))
         {
            setStatus( EXPANDING );
            // EXPAND works on whatever playlist a previous LOAD or setCurrentPlaylist left in the
            // static field.
            Playlist playlist = currentPlaylist;
            if (playlist == null)
            {
               setStatus( ERROR_EXPANDING );
               broadcastError( null, null );
               return;
            }
            // The id is kept so the error broadcasts below can name the playlist.
            final String playlistId = playlist.id;
            Playlist expandedPlaylist = null;            
            boolean saveIt = false;  
            // Each id defaults to 0 when absent; all four must name string-array resources, since
            // each is passed to getStringArray.
            int fileNamesResId = intent.getIntExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID", 0 );
            int titlesResId = intent.getIntExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID", 0 );
            int descriptionsResId = intent.getIntExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
            int trackTypesResId = intent.getIntExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
            String saveTo = intent.getStringExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME" );
            // A null saveTo passes this test, and savePlaylist then reports ERROR_SAVING; an empty
            // one disables saving.
            if (!"".equals( saveTo ) && intent.getBooleanExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
               saveIt = true;
            // Checks a cancel that arrived before any expansion work started.
            if (cancelled)
            {
               setStatus( CANCELLED_EXPANDING );
               broadcastError( null, playlist.id );
               expandedPlaylist = null;
               return;
            }
            else if (playlist != null)
            {
               Resources resources = getResources();
               if (resources != null)
               {            
                  // The expander is kept in the field so CANCEL can stop it, and it takes the
                  // playlist's description, artist, album and image URL so the expanded playlist
                  // keeps them.
                  expander = new Playlist.PlaylistExpander( playlist.id, playlist.title );
                  if (expander != null)
                  {
                     String[] fileNames = resources.getStringArray( fileNamesResId );
                     String[] titles = resources.getStringArray( titlesResId );
                     String[] descriptions = resources.getStringArray( descriptionsResId );
                     String[] trackTypes = resources.getStringArray( trackTypesResId );
                     expander.description = playlist.description;
                     expander.artist = playlist.artist;
                     expander.album = playlist.album;
                     expander.imageUrl = playlist.imageUrl;
                     expandedPlaylist = expander.expand( fileNames, titles, descriptions, trackTypes ).build();
                  }
               }
            }
            // Checked after expand returns, so a cancel during expansion ends as
            // CANCELLED_EXPANDING even if a playlist was built.
            if ((expander != null) && expander.isCancelled())
            {
               setStatus( CANCELLED_EXPANDING );
               broadcastError( null, playlistId );
               return;               
            }
            if (expandedPlaylist != null)
            {
               // AudioService receives the expanded playlist before the broadcast, and
               // currentPlaylist is replaced before receivers are told.
               setStatus( EXPANDED );
               AudioService.onPlaylistExpanded( expandedPlaylist );
               if (expandedPlaylist != null)
               {
                  Intent broadcast = new Intent();
                  broadcast.setAction( "com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
                  broadcast.addCategory( Intent.CATEGORY_DEFAULT );
                  currentPlaylist = expandedPlaylist;
                  broadcast.putExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id );
                  broadcastManager.sendBroadcast( broadcast );
               }
               // Saving follows the broadcast, so the persisted status moves on from EXPANDED to
               // SAVING and then SAVED or ERROR_SAVING.
               if (saveIt)
                  savePlaylist( expandedPlaylist, saveTo );
            }
            else       
            {
               // Reached when no resources or expander were available or when build returned null.
               setStatus( ERROR_EXPANDING );
               broadcastError( null, playlistId );
            }
         }
         else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.action.SAVE".equals( action ))
         {
            setStatus( SAVING );
            // Saves whatever currentPlaylist holds; a null one ends as ERROR_SAVING.
            savePlaylist( currentPlaylist, intent.getStringExtra( "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME" ) );
         }
         else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.action.CANCEL".equals( action ))
         {
            // Cancellation is processed in onStartCommand().
         }
      }
   }

   /**
    * CANCEL is handled here because onStartCommand runs on the main thread; in onHandleIntent it
    * would only be reached after the queued work had finished.
    */
   @Override
   public int onStartCommand( Intent intent, int flags, int startId )
   {
      if (intent != null)
      {
         String action = intent.getAction();
         if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.action.CANCEL".equals( action ))
         {
            // The worker checks this flag and the cancelled states of storage and expander at its
            // next check point; stopSelf then lets onDestroy do the same cancelling.
            cancelled = true;
            if (storage != null)
               storage.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            if (expander != null)
               expander.cancel();
            stopSelf();
         }
      }
      return super.onStartCommand(intent, flags, startId);
   }   
}
