/*
 * Background IntentService that loads, expands and saves playlists one intent at a time, keeping a
 * single process-wide current playlist in a static field. onHandleIntent dispatches the LOAD,
 * EXPAND and SAVE actions, and each step records its progress through setStatus, which writes both
 * a volatile field and a shared preference, so other components can poll it through getStatus and
 * the is... helpers. Results are reported as local broadcasts, and loaded or expanded playlists
 * are also handed to AudioService. CANCEL requests are caught in onStartCommand, which runs on the
 * main thread and flags the loader and expander that the worker thread is using.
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

// ---------------------------------------------------------------
public class Audioplayer_1588498648_648f6e6bdb_PlaylistManager
	extends IntentService
{
	/** Manager status */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** Used to send broasdcasts from this service */
	private LocalBroadcastManager broadcaster;

	/** Currently loaded playlist */
	private static Playlist currentPlaylist = null;

	/** Set to true when a cancel request is received */
	private volatile boolean cancelled;
	
	/** Playlist loader */
	private volatile Playlist.PlaylistLoader loader;
	
	/** Playlist expander */
	private volatile Playlist.PlaylistExpander expander;
	

	// ---------------------------------------------------------------------
	public Audioplayer_1588498648_648f6e6bdb_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1588498648_648f6e6bdb_PlaylistManager");
	}

	// ---------------------------------------------------------------------
	static Intent createLoadIntent (Context context, String playlistfile)
	{
		// Builds an explicit LOAD intent for this service. The MAX_AGE extra of 0 turns off the
		// expiry check, because loadPlaylist only tests age when maxAge > 0; without this extra,
		// onHandleIntent falls back to one day.
		Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_648f6e6bdb.PlaylistManager.action.LOAD", null, context, Audioplayer_1588498648_648f6e6bdb_PlaylistManager.class);

		// playlist file
		intent.putExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", playlistfile);

		// add extra so we always get a fresh playlist
		intent.putExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

		return intent;
	}

	// ---------------------------------------------------------------------
	private Playlist loadPlaylist (String filename, long maxAge)
	{
		// Returns a playlist only when the file opened, was neither cancelled nor failed, and was
		// not older than maxAge; every other path returns null. A cancelled load sets no status
		// here. The loader is kept in a field so onStartCommand and onDestroy can cancel it.
		Playlist pl = null;
		loader = new Playlist.PlaylistLoader ();
		if (loader != null)
		{
			try
			{
				// The time is read before open, so time spent opening the file does not add to the
				// computed age.
				final long now = System.currentTimeMillis();

				loader . open (this, filename);

				// A cancelled load returns null and leaves the status at LOADING; onHandleIntent
				// then sees loader.isCancelled() and sets CANCELLED_LOADING.
				if (loader.isCancelled() || loader.hasFailed())
				{
					if (loader.hasFailed())
					{
						setStatus (PlaylistStatus.ERROR_LOADING);
					}
					return pl;
				}

				boolean isExpired = false;
				// Example: with maxAge 86,400,000 (one day), a timestamp 90,000,000 ms old gives
				// isExpired true and status STALE. A negative age, meaning a timestamp in the
				// future, also counts as expired.
				if (maxAge > 0)
				{
					long age = (now - loader.timestamp);
					isExpired = ((age < 0) || (age > maxAge));
				}

				if (isExpired)
				{
					setStatus (PlaylistStatus.STALE);
				}
				else
				{
					// Create a Playlist from the final data
					pl = loader.readPlaylist (this);

					setStatus (PlaylistStatus.FRESH);

					// AudioService gets the playlist before onHandleIntent sends PLAYLIST_LOADED.
					AudioService.onPlaylistLoaded (pl);
				}
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException is caught ahead of the general IOException, so a missing
				// file reports NOT_FOUND and not ERROR_LOADING.
				setStatus (PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus (PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return pl;
	}

	// ---------------------------------------------------------------------
	static PlaylistStatus getStatus (ContextWrapper cw)
	{
		// Reads the status that setStatus last stored in the shared preferences, so any context
		// can see it, not only this service instance. If no value is stored it returns UNKNOWN;
		// Enum.valueOf throws IllegalArgumentException if the stored string is not a
		// PlaylistStatus name.
		PlaylistStatus statusValue = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = cw.getSharedPreferences ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_648f6e6bdb.PlaylistManager", MODE_PRIVATE);
		if ((settings != null) && (settings.contains ("STATUS")))
		{
			statusValue = PlaylistStatus.valueOf (settings.getString ("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return statusValue;
	}

	// ---------------------------------------------------------------------
	public static String getExtraPrefix()
	{
		// The action and broadcast names used in this class begin with this string.
		return "com.mivorio.dev625086.app643414.Audioplayer_1588498648_648f6e6bdb.PlaylistManager.";
	}

	// ---------------------------------------------------------------------
	/** Sets the static reference to a playlist; valid only while the app is running */
	static void setCurrentPlaylist (Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	// ---------------------------------------------------------------------
	/** Saves the playlist to the given file */
	private void savePlaylist (Playlist pl, String filename)
	{
		// Null or empty arguments fail before SAVING is set. They report ERROR_SAVING, and the
		// broadcast carries whatever filename was given, which may be null.
		if ((pl == null) || (filename == null) || ("".equals(filename)))
		{
			setStatus (PlaylistStatus.ERROR_SAVING);
			broadcastError (filename, null);
			return;
		}
		
		setStatus (PlaylistStatus.SAVING);
		
		// The loader wraps the playlist and is stored in the field. onDestroy checks for status
		// SAVING and leaves this loader alone during a save.
		loader = new Playlist.PlaylistLoader (pl);
		if (loader == null)
		{
			return;
		}

		try
		{
			loader.save (this, filename);

			setStatus (PlaylistStatus.SAVED);

			broadcastSaved (filename);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			
			setStatus (PlaylistStatus.ERROR_SAVING);
			broadcastError (filename, null);
		}
	}

	// ---------------------------------------------------------------------
	private void setStatus (PlaylistStatus newStatus)
	{
		// Both writes happen on every change: the field feeds broadcastError's STATUS extra, and
		// the preference feeds the static getStatus readers.
		this.status = newStatus;

		putStatusPref ("STATUS", newStatus);
	}

	// ---------------------------------------------------------------------
	private void broadcastSaved (final String filename)
	{
		Intent intent = new Intent();
		intent.setAction ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_648f6e6bdb.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast (intent);
	}

	// ---------------------------------------------------------------------
	private void putStatusPref (String name, PlaylistStatus value)
	{
		SharedPreferences settings = getSharedPreferences ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_648f6e6bdb.PlaylistManager", MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				// commit writes synchronously, so the stored status is current before the next
				// step runs.
				editor . putString (name, value.name());
				editor . commit();
			}
		}
	}

	// ---------------------------------------------------------------------
	private void broadcastError (final String filename, final String playlistid)
	{
		// The STATUS extra carries the status set just before the call, so receivers can tell
		// which step failed. The filename and playlist id are added only when they are not null.
		Intent intent = new Intent();
		intent.setAction ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_648f6e6bdb.PlaylistManager.broadcast.ERROR");
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{
			intent.putExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistid != null)
		{
			intent.putExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID", playlistid);
		}
		broadcaster.sendBroadcast (intent);
	}	

	// ---------------------------------------------------------------------
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	// ---------------------------------------------------------------------
	static boolean isExpanding (final ContextWrapper cw)
	{
		// These helpers read the stored preference and not the instance field, so they work from
		// any ContextWrapper without a service instance.
		final PlaylistStatus status = getStatus (cw);
		return (status == PlaylistStatus.EXPANDING);
	}

	// ---------------------------------------------------------------------
	static boolean isLoadingOrExpanding (final ContextWrapper cw)
	{
		final PlaylistStatus status = getStatus (cw);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	// ---------------------------------------------------------------------
	static boolean isSavingOrExpanding (final ContextWrapper cw)
	{
		final PlaylistStatus status = getStatus (cw);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	// ---------------------------------------------------------------------
	@Override
	public void onCreate()
	{
		super.onCreate();
		// onCreate runs before any intent is handled, so broadcaster is ready for every broadcast
		// method.
		broadcaster = LocalBroadcastManager.getInstance (this);
	}

	// ---------------------------------------------------------------------
	@Override
	public void onDestroy()
	{
		// make sure we stop
		
		if ((status != PlaylistStatus.SAVING) &&
			(loader != null) &&
			(loader.isPending() || loader.isRunning()))
		{
			// A loader used for saving is left alone. A loader that is still loading is cancelled
			// by setting its state directly, because the loader is only given a state here and not
			// a cancel call.
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	// ---------------------------------------------------------------------
	@Override
	protected void onHandleIntent (Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_648f6e6bdb.PlaylistManager.action.LOAD".equals (action))
			{
				// LOADING is stored first, so isLoadingOrExpanding reports true for the whole
				// load.
				setStatus (PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME");
				// Without the extra, maxAge defaults to 1000 * 60 * 60 * 24 = 86,400,000 ms, which
				// is one day.
				final long maxAge = intent.getLongExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000L * 60L * 60L * 24L);

				if ((filename == null) || ("".equals (filename)))
				{
					setStatus (PlaylistStatus.ERROR_LOADING);

					broadcastError (filename, null);
					return;
				}

				Playlist pl = loadPlaylist (filename, maxAge);

				// Cancellation is checked after loadPlaylist returns. A CANCEL that arrives during
				// the load replaces any result, even a loaded playlist, with CANCELLED_LOADING.
				if (cancelled ||
					((loader != null) && loader.isCancelled ()) ||
					((expander != null) && expander.isCancelled ()))
				{
					setStatus (PlaylistStatus.CANCELLED_LOADING);

					broadcastError (filename, null);
					return;
				}


				if (pl != null)
				{
					if (pl != null)
					{
						Intent resultIntent = new Intent ();
						resultIntent.setAction ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_648f6e6bdb.PlaylistManager.broadcast.PLAYLIST_LOADED");
						resultIntent.addCategory (Intent.CATEGORY_DEFAULT);
						// currentPlaylist is replaced only on success and before the broadcast, so
						// receivers that call getCurrentPlaylist get the new playlist.
						currentPlaylist = pl;
						resultIntent.putExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
						resultIntent.putExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID", pl.id);

						broadcaster.sendBroadcast (resultIntent);
					}
				}
				else
				{
					// A null playlist sends PLAYLIST_NOT_LOADED with the status that loadPlaylist
					// set, such as STALE, NOT_FOUND or ERROR_LOADING.
					Intent resultIntent = new Intent ();
					resultIntent.setAction ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_648f6e6bdb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					resultIntent.addCategory (Intent.CATEGORY_DEFAULT);
					resultIntent.putExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS", status.name ());
					resultIntent.putExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", filename);
					broadcaster . sendBroadcast (resultIntent);
				}
			}
			else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_648f6e6bdb.PlaylistManager.action.EXPAND".equals (action))
			{
				// Expands the current playlist using four string-array resources whose ids come
				// from the intent. With no current playlist, it falls through to ERROR_EXPANDING.
				Playlist pl = null;
				
				setStatus (PlaylistStatus.EXPANDING);

				pl = currentPlaylist;
				if (pl != null)
				{
					String playlistId = pl.id;
					// A missing id extra defaults to 0, which is not a valid resource id, so
					// getStringArray throws Resources.NotFoundException for it.
					int filesResId = intent.getIntExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descResId = intent.getIntExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME");
					// Saving after expansion needs the SAVE_AFTER_EXPANDING flag and a filename
					// that is not empty. A null filename still passes this test, and savePlaylist
					// then turns it into ERROR_SAVING.
					boolean saveAfterExpand = (!"".equals(filename) && intent.getBooleanExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					Playlist expanded = null;

					// A CANCEL received before expansion starts ends here with
					// CANCELLED_EXPANDING.
					if (cancelled)
					{
						setStatus (PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError (null, pl.id);
						return;
					}
					else if (pl != null)
					{
						Resources res = getResources();
						if (res != null)
						{
							// The expander is stored in the field, so a CANCEL handled in
							// onStartCommand can stop it while expand runs.
							expander = new Playlist.PlaylistExpander (pl.id, pl.title);
							if (expander != null)
							{
								// load the actual resources
								final String files[] = res.getStringArray (filesResId);
								final String titles[] = res.getStringArray (titlesResId);
								final String descriptions[] = res.getStringArray (descResId);
								final String trackTypes[] = res.getStringArray (typesResId);

								// Copy the playlist settings and run the playlist expansion
								expander . artist = pl.artist;
								expander . description = pl.description;
								expander . imageUrl = pl.imageUrl;
								expander . genre = pl.genre;
								expanded = expander . expand (files, titles, descriptions, trackTypes) . build ();
							}
						}
					}

					// Cancellation during expand is checked before the result is used, so a
					// cancelled run reports CANCELLED_EXPANDING even if build returned a playlist.
					if ((expander != null) && expander . isCancelled ())
					{
						setStatus (PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError (null, playlistId);
						return;
					}

					if (expanded != null)
					{
						// Playlist successfully expanded
						setStatus (PlaylistStatus.EXPANDED);

						// AudioService receives the expanded playlist.
						AudioService.onPlaylistExpanded (expanded);
						
						if (expanded != null)
						{
							Intent resultIntent = new Intent ();
							resultIntent.setAction ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_648f6e6bdb.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							resultIntent.addCategory (Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces currentPlaylist before
							// PLAYLIST_EXPANDED is sent, so receivers reading getCurrentPlaylist
							// see it.
							currentPlaylist = expanded;
							resultIntent.putExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
							broadcaster . sendBroadcast (resultIntent);
						}
						
						if (saveAfterExpand)
						{
							// The save runs on the same worker thread after the broadcast and
							// moves the status through SAVING to SAVED or ERROR_SAVING.
							savePlaylist (expanded, filename);
						}

						// Returning here skips the ERROR_EXPANDING report below, which every other
						// path that was not cancelled reaches.
						return;
					}
				}

				// This is reached when there is no current playlist, getResources returned null,
				// or build returned null.
				setStatus (PlaylistStatus.ERROR_EXPANDING);

				broadcastError (null, (pl == null) ? null : pl.id);
			}
			else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_648f6e6bdb.PlaylistManager.action.SAVE".equals (action))
			{
				// SAVE writes the static current playlist; if it is null, savePlaylist ends in
				// ERROR_SAVING.
				setStatus (PlaylistStatus.SAVING);

				String filename = intent.getStringExtra ("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME");
				savePlaylist (currentPlaylist, filename);
			}
			else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_648f6e6bdb.PlaylistManager.action.CANCEL".equals (action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}


	// ---------------------------------------------------------------------
	/**
	* Called when the service is started with startService; this handles the
	* cancel requests that stop a running loader or expander
	*/
	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction ();

			if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_648f6e6bdb.PlaylistManager.action.CANCEL".equals (action))
			{
				// The flag and the loader state are written on the main thread while
				// onHandleIntent runs on the worker thread, so cancelled, loader and expander are
				// volatile to make these writes visible there.
				cancelled = true;

				if (loader != null)
				{
					loader . state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}

				if (expander != null)
				{
					expander . cancel ();
				}

				// stopSelf leads to onDestroy once the service stops, and onDestroy repeats its
				// own cancellation checks.
				stopSelf ();
			}
		}

		// Every intent, CANCEL included, is passed on to IntentService, which queues it for
		// onHandleIntent, where CANCEL has no effect.
		return super . onStartCommand (intent, flags, startId);
	}
}
