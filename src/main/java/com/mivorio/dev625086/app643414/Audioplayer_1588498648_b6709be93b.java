/*
 * Shows a playlist of audio tracks with play, pause, seek, shuffle and repeat controls. Playback
 * runs in a bound AudioService, and download state comes from a bound AudioCacheService. The
 * playlist is built directly from resource arrays, or it arrives later from the playlist-manager
 * service, whose LOADED, NOT_LOADED and EXPANDED broadcasts install it, hand it to the audio
 * service and refresh the list adapter. Playback events come back as local broadcasts that update
 * the title, seek bar, play/pause buttons and blinking time, but only while the service is playing
 * this same playlist. Shuffle and repeat modes are saved in shared preferences and applied to both
 * the local and the service playlists. Services are bound and receivers registered in onStart, and
 * all of them are released in onStop.
 */
package com.mivorio.dev625086.app643414;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivorio.dev625086.app643414.AudioService.PlaybackState;
import com.mivorio.dev625086.app643414.Playlist.AdvanceReason;
import com.mivorio.dev625086.app643414.Playlist.PlaylistKind;
import com.mivorio.dev625086.app643414.Playlist.RepeatMode;
import com.mivorio.dev625086.app643414.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The adapter calls back into this activity for row taps and row context menus, and the control
 * buttons share the onClick handler.
 */
public class Audioplayer_1588498648_b6709be93b extends MivorioActivity
implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener
{

	private static boolean firstRun = true;

	/**
	 * A single shared instance; isParentReachable asks it whether the current theme is "material".
	 */
	private static ThemeChecker themeChecker = new ThemeChecker();
	private int toolbarColor;

	/**
	 * Passed to AppIdentity.getAppName when a share has no track text and must fall back to the
	 * app name.
	 */
	int appIcon = -1;

    private LocalBroadcastManager localBroadcastManager;
	/**
	 * Set when a refresh animation is asked for before the options menu has created refreshItem;
	 * onCreateOptionsMenu replays it. Kept across recreation through the instance state.
	 */
	private boolean refreshProgressPending;
	/**
	 * Decides whether the options menu keeps its refresh item; it becomes true only when the
	 * playlist is expandable.
	 */
	private boolean needRefresh;
	private MenuItem refreshItem;

	/**
	 * Request code for the system write-settings screen; onActivityResult uses it to resume a
	 * pending ringtone action.
	 */
	private static final int REQUEST_CODE_WRITE_SETTINGS = 50;
	/**
	 * The ringtone action (one of the three codes below) and the row index waiting for a
	 * permission round trip. -1 means nothing is pending. Both are saved in the instance state so
	 * they survive recreation.
	 */
	private int pendingRequestType = -1;
	private int pendingRequestIndex = -1;

	/**
	 * Each code names a ringtone action and is also the permission request code, so
	 * onRequestPermissionsResult can tell from the code alone which sound type to set.
	 */
	private static final int REQUEST_CODE_WRITE_PERMISSION_RINGTONE = 1;
	private static final int REQUEST_CODE_WRITE_PERMISSION_NOTIFICATION = 2;
	private static final int REQUEST_CODE_WRITE_PERMISSION_ALARM = 3;

	/**
	 * Ids of the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
	 */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_PROGRESS = 3;

    /**
     * True while the track info dialog is on screen. It is saved and restored, and in onCreate it
     * chooses a zero max age for the playlist load.
     */
    boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * These hold the text the info dialog shows, so that onPrepareDialog can fill the view and the
	 * values survive recreation through the instance state.
	 */
	String trackInfoTitle;
    String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
	/**
	 * The vertical scroll of the info dialog, read in onSaveInstanceState and re-applied after
	 * layout in onPrepareDialog.
	 */
	int trackInfoScrollY;

	/**
	 * The item whose info is being fetched. onContextItemSelected sets it before showing the
	 * progress dialog, onPrepareDialog reads it, and the fetch callbacks clear it.
	 */
	AudioItem pendingItem;
	/**
	 * The running info fetch, kept so that cancelling the progress dialog or onDestroy can cancel
	 * it.
	 */
	TrackInfoTask infoTask;
	/**
	 * URI of the last live stream whose lookup returned empty metadata; isNewUrl compares against
	 * it so that stream is not queried again. It is written inside the stream-info listener
	 * callback.
	 */
	volatile String lastUrl;

	/**
	 * True when the playlist is built by the manager service from the track resource arrays.
	 * onCreate then loads rather than builds the list, onStop saves it, and onRestart reloads or
	 * re-expands it.
	 */
	private boolean playlistExpandable;
	/**
	 * Asks for track 0 to be played once both the playlist and the service are ready; whichever of
	 * setupAdapter or onServiceConnected finds both present consumes it.
	 */
	private boolean startPending;
	/**
	 * Raised in onRetainCustomNonConfigurationInstance and lowered again in onPause.
	 */
	private boolean retainingInstance;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

    private Playlist playlist;
	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Taken from the LocalBinder when the connection completes. onDestroy sets it back to null, so
	 * every use checks it first.
	 */
	private AudioService audioService;
	private AudioCacheService cacheService;
	private AudioCacheApi audioCacheApi;
	private boolean cacheBound;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private String statusText;
	private android.widget.Toast toast = null;
	/**
	 * Both start as white at alpha 0xDF; applyThemeColors replaces them. Play controls use
	 * activeColor, and the shuffle and repeat indicators use inactiveColor unless their mode is
	 * on.
	 */
	private int activeColor = 0xDFFFFFFF;
	private int inactiveColor = 0xDFFFFFFF;
	/**
	 * audioBound turns true only in onServiceConnected. audioBinding turns true as soon as
	 * bindService is called, so onStart does not bind twice while a connection is still in flight,
	 * and onStop unbinds in either state.
	 */
	private boolean audioBound = false;
	private boolean audioBinding = false;

	/**
	 * Which entries onCreateItemContextMenu offers; the ringtone entry also needs telephony.
	 * shareInMenu pins the share action to the toolbar.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = false;
	private boolean shareInMenu = false;

	/**
	 * The phase of the blinking current-time label; each tick of blinkTimer flips it.
	 */
	private boolean blinkOn = false;
	private CacheSyncTask cacheSyncTask;

	private final Handler handler = new Handler();
	private int rotation = -1;
	/**
	 * Track index taken from the "AutoPlayTrack" intent extra, with -1 meaning none. It is
	 * consumed once, by whichever of setupAdapter or onServiceConnected first has both a playlist
	 * and the service.
	 */
	private int autoPlayTrack = -1;

	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * Handles the audio service binding. When it connects, the seek bar and blink state are
	 * synced, and the service and the activity are brought onto the same playlist. A pending
	 * auto-play request is then started.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The service comes from the binder's reference, and the result is checked for null
			// before use below.
			LocalBinder binder = (LocalBinder) service;
			audioService = (AudioService) binder.serviceReference.get();
			audioBound = true;

			// This runs first so the controls show the service's current position and title as
			// soon as it is reachable.
			updateSeekBar();
			// A service already paused on this playlist restarts the blinking time that onStop had
			// reset.
			if (audioService != null && isPlayingCurrent())
			{
				PlaybackState state = audioService.getState();
				if (PlaybackState.Paused.equals(state))
				{
					if (blinkTimer != null)
						blinkTimer.start();
				}
			}

			if (playlist != null && audioService != null)
			{
				// When the service already holds a non-empty list that is the same playlist, the
				// activity adopts the service's instance. Both then share one current index and
				// playback state, and the adapter is switched to it.
				Playlist originalList = audioService.getPlaylist();
				if (originalList != null && originalList.size() != 0)
				{
					boolean isPlayingCurrent = playlist.isSamePlaylist(originalList);

					if (isPlayingCurrent)
					{
						playlist = originalList;

						// The same startIndex and auto-start reset is done wherever a playlist is
						// handed to the service in this class.
						audioService.startIndex = 0;
						audioService.setAutoStart(false);

						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(originalList);
					}
				}
				else
				{
					// The service has no usable list, so it is given this one without being
					// started.
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setAutoStart(false);
				}

				// An explicit auto-play track wins over startPending. Both are cleared here so
				// that a later reconnect does not replay them.
				if (autoPlayTrack >= 0)
				{
					playTrack(autoPlayTrack);

					autoPlayTrack = -1;
					startPending = false;
				}
				else if (startPending)
				{
					playTrack(0);
					startPending = false;
				}
			}

			// Icons are refreshed once the service is known, since getShuffleMode and
			// getRepeatMode can fall back to the service's modes.
			updateShuffleIcon(getShuffleMode());
			updateRepeatIcon(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
			// Only the flag is cleared; the audioService reference stays until onDestroy.
			audioBound = false;
		}

	};

	/**
	 * Handles the cache service binding. When it connects, two data file names are passed to the
	 * service and a CacheSyncTask is started to reconcile cached states against this playlist.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			LocalBinder binder = (LocalBinder) service;
			cacheService = (AudioCacheService) binder.serviceReference.get();
			cacheBound = true;

			cacheService.selectFile("audio_cache.dat");
			cacheService.prefetch("Audioplayer_1588498648_b6709be93b_cache.dat");
			cacheSyncTask = new CacheSyncTask();
			// The task reads the activity's fields through this reference rather than through the
			// outer instance.
			cacheSyncTask.activity = Audioplayer_1588498648_b6709be93b.this;
			cacheSyncTask.execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
			cacheBound = false;
			// The cache api is dropped together with the binding.
			audioCacheApi = null;
		}

	};

	// Toggles the current time display while playback is paused
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (currentTimeView != null)
			{
				// The label is shown when blinkOn is set and hidden otherwise, then the flag
				// flips, so consecutive ticks alternate visible and invisible.
				if (blinkOn)
					currentTimeView.setVisibility(View.VISIBLE);
				else
					currentTimeView.setVisibility(View.INVISIBLE);
				blinkOn = !blinkOn;
			}
		}
	});

	/**
	 * Updates the seek bar and current-time label once a second while the service is playing. It
	 * re-posts itself only when isPlaying() is true, so the loop ends by itself once playback
	 * stops; updateSeekBar starts it.
	 */
	private Runnable progressRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int position = audioService.getPosition();
					// -1 means the service has no position yet; the label then falls back to
					// "0:00".
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}

					if (audioService.isPlaying())
						seekBar.postDelayed(progressRunnable, 1000);
				}
			}
		}
	};


    /**
     * Builds share text such as title "Song", artist "A", no album, year "1999", which gives "Song
     * (A, 1999)". Remote items then get a space and their uri appended, and the result is wrapped
     * in the listening_to string.
     */
    private String getListeningText(AudioItem item)
	{
		String nowListening = "";

		if (item != null)
		{
			nowListening = item.title;
			if (nowListening != null && nowListening.length() > 0)
			{
				String artist = item.artist, album = item.album, year = item.year;
				// Null and empty strings both count as absent, so only fields with text get into
				// the parentheses, joined by ", ".
				boolean hasArtist = artist != null && artist.length() > 0, hasAlbum = album != null && album.length() > 0, hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear)
				{
					nowListening += " (";
					// The first field present starts the list without a comma; album alone with
					// year gives "Song (B, 1999)".
					if (hasArtist)
					{
						nowListening += artist;
						if (hasAlbum)
							nowListening += ", " + album;
						if (hasYear)
							nowListening += ", " + year;
					}
					else if (hasAlbum)
					{
						nowListening += album;
						if (hasYear)
							nowListening += ", " + year;
					}
					else if (hasYear)
						nowListening += year;
					nowListening += ")";
				}
				// Only remote items expose their uri in the text, with a separating space.
				if (item.isRemote())
				{
					if (nowListening.length() > 0)
						nowListening += " ";
					nowListening += item.uri;
				}
			}
			else
			{
				// Without a title, the uri is used alone, and an empty or null uri becomes "". An
				// empty result is returned as is, without the listening_to string.
				nowListening = item.uri;
				if (nowListening == null || nowListening.length() <= 0)
					nowListening = "";
			}
		}

		// An empty result stays "" instead of being formatted, so that callers can substitute the
		// app name.
		return nowListening.length() > 0 ? getString(R.string.listening_to, nowListening) : "";
	}

	/**
	 * Remembers the action and row, then checks storage write permission. If it is granted, the
	 * ringtone is set at once and the pending state cleared. If not, the permission is requested
	 * with the action type as request code, optionally after a rationale dialog, and
	 * onRequestPermissionsResult finishes the job using pendingRequestIndex.
	 */
	private void startRingtoneAction(int type, int index)
	{
		pendingRequestType = type;
		pendingRequestIndex = index;

		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								// The pending type doubles as the request code, so the result
								// callback knows which sound type was asked for.
								ActivityCompat.requestPermissions(Audioplayer_1588498648_b6709be93b.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								// Declining, or dismissing the dialog, clears the pending action
								// so that no later callback acts on a stale index.
								pendingRequestType = -1;
								pendingRequestIndex = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						pendingRequestType = -1;
						pendingRequestIndex = -1;
					}
				});
			}
			else
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
		}
		else
		{
			// The action code is mapped to a RingtoneManager type. Any other code sets nothing but
			// still clears the pending state below.
			switch (type)
			{
				case REQUEST_CODE_WRITE_PERMISSION_RINGTONE:
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					break;
				case REQUEST_CODE_WRITE_PERMISSION_NOTIFICATION:
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case REQUEST_CODE_WRITE_PERMISSION_ALARM:
					setRingtone(index, RingtoneManager.TYPE_ALARM);
					break;
			}

			pendingRequestType = -1;
			pendingRequestIndex = -1;
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing the max age in
	 * milliseconds. The answer comes as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
	 * PlaylistManagerReceiver.
	 */
	private void startLoadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_b6709be93b.PlaylistManager.action.LOAD", null, Audioplayer_1588498648_b6709be93b.this, Audioplayer_1588498648_b6709be93b_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498648_b6709be93b_playlist.json");
		intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		startService(intent);
	}

	/**
	 * Fills the info dialog fields for a live stream and shows the dialog. The work is posted to
	 * the handler so this can be called from the stream lookup's callback. The fetch state is
	 * cleared first so a cancel no longer targets a finished task.
	 */
	void showTrackInfo(final AudioItem item, final StreamMetadata metadata)
	{
		infoTask = null;
		pendingItem = null;

		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					removeDialog(DIALOG_PROGRESS);
					String line = System.getProperty("line.separator"), metadataText;
					// Both null and the shared empty() instance, compared by identity, mean no
					// metadata; the dialog then shows only the item title and description.
					if (metadata == null || metadata == StreamMetadata.empty())
					{
						trackInfoTitle = item.title;
						metadataText = "";
					}
					else
					{
						// A non-empty song title follows the item title after a blank line, for
						// example "Radio" and "Tune" give "Radio", an empty line, then "Tune".
						trackInfoTitle = metadata.getSongTitle().length() > 0 ? item.title + line + line + metadata.getSongTitle() : item.title;
						// Five lines are built: online or offline status, current and unique
						// listeners, peak listeners, max listeners, and bitrate.
						metadataText = getString(metadata.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + line +
								getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + line +
								getString(R.string.metadata_peak_listeners, metadata.peakListeners) + line +
								getString(R.string.metadata_max_listeners, metadata.maxListeners) + line +
								getString(R.string.metadata_bitrate, metadata.bitrate);
					}

                    trackInfoShoutcast = metadataText;
					// Streams show no artist, album or year here, so those sections are hidden by
					// onPrepareDialog.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
                    trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);

					isNewUrl(item.uri);
				}
			});
		}
	}

	/**
	 * SHUFFLE keeps the current drawable and tints it with activeColor. SEQUENTIAL resets the
	 * shuffle drawable and uses inactiveColor. Any other mode returns early after its own inactive
	 * tint.
	 */
	private void updateShuffleIcon(ShuffleMode mode)
	{
		ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (button != null)
		{
			int color;
			switch (mode)
			{
				case SEQUENTIAL:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = inactiveColor;
					break;
				case SHUFFLE:
					color = activeColor;
					break;
				default:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					return;
			}

			button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Applies the mode to the local list, shuffling it when turned on, and also to the service's
	 * list, then updates the icon, saves the mode and shows the optional toast.
	 */
	private void setShuffleMode(ShuffleMode mode, String msg)
	{
		if (playlist != null)
		{
			playlist.shuffleMode = mode;
			if (mode == ShuffleMode.SHUFFLE)
				playlist.shuffle();
		}

		Playlist serviceList = null;
		if (audioService != null)
			serviceList = audioService.getPlaylist();

		if (serviceList != null)
		{
			serviceList.shuffleMode = mode;
			if (mode == ShuffleMode.SHUFFLE)
			{
				// If the service list already has the same order as the local list that was just
				// shuffled, for example when both are the same object, it is left alone; otherwise
				// it is shuffled on its own.
				if ((playlist != null) ? serviceList.hasSameOrder(playlist) : false)
					;
				else
					serviceList.shuffle();
			}
		}

		updateShuffleIcon(mode);

		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				// Saved under PLAYLIST_MODE with a synchronous commit, so the next getShuffleMode
				// call reads this value back.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// Menu-driven changes pass null and so show no toast; button taps pass a message.
		if (msg != null && msg.length() > 0)
			showToast(msg);
	}

	/**
	 * OFF and ALL_TRACKS use the plain repeat drawable and ONE_TRACK the repeat-one drawable. OFF
	 * is tinted inactive and both repeating modes active.
	 */
	private void updateRepeatIcon(RepeatMode mode)
	{
		ImageView button = (ImageView) findViewById(R.id.indicator_repeat);
		if (button != null)
		{
			int color;
			switch (mode)
			{
				case OFF:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = inactiveColor;
					break;
				case ONE_TRACK:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = activeColor;
					break;
				case ALL_TRACKS:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					button.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					color = activeColor;
					break;
				default:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					return;
			}

			button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Pushes the mode to the service and the local list, refreshes the icon, then saves it under
	 * REPEAT_MODE so that getRepeatMode returns it next time.
	 */
	private void setRepeatMode(RepeatMode mode, String msg)
	{
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.repeatMode = mode;

		updateRepeatIcon(mode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0)
			showToast(msg);
	}

	/**
	 * Both buttons share one listener, which tells them apart by the which argument. Back or an
	 * outside touch goes to the separate cancel listener.
	 */
	private void showConfirmDialog(String msg, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(msg)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener)
				.create().show();
	}

	/**
	 * Shows either the play or the pause button. The playing flag is forced to false unless the
	 * service is playing this playlist, so playback started elsewhere leaves the play button
	 * showing here. The buttons are looked up lazily and cached.
	 */
	private void updatePlayPause(boolean playing)
	{
		playing = playing && isPlayingCurrent();

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (playing)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (playing)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only for a non-null url that differs from lastUrl. With lastUrl null, "a" gives true; a
	 * null url always gives false.
	 */
	private boolean isNewUrl(String url)
	{
		boolean result = url != null && !url.equals(lastUrl);
		return result;
	}

	/**
	 * Remembers the action and row, then asks the user to open the system screen that allows this
	 * app to change settings. The return lands in onActivityResult with
	 * REQUEST_CODE_WRITE_SETTINGS, which re-runs startRingtoneAction.
	 */
	private void requestWriteSettings(int type, int index)
	{
		pendingRequestType = type;
		pendingRequestIndex = index;

		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
						// The package URI makes the settings screen open directly on this app's
						// entry.
						intent.setData(Uri.parse("package:com.mivorio.dev625086.app643414"));
						startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingRequestType = -1;
						pendingRequestIndex = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				pendingRequestType = -1;
				pendingRequestIndex = -1;
			}
		});
	}

	/**
	 * Hands a freshly loaded list to the service while keeping the service's current track. If the
	 * service holds a different playlist, nothing changes. If it holds another version of this
	 * playlist, the playing item's index in the new list is found and set as current, and the
	 * playback state is copied before the list is handed over.
	 */
	private void attachPlaylistToService(Playlist playlist)
	{
		if (audioService != null && playlist != null)
		{
			Playlist activeList = audioService.getPlaylist();
			if (activeList != null)
			{
				// this.playlist is the field, which the receivers have already set to the same
				// list that is passed in here.
				if (!activeList.isEqualTo(this.playlist))
				{
					if (!activeList.isSamePlaylist(playlist))
						return;

					// The service list's own index is trusted only when its item is the one the
					// service reports as current. Otherwise the new list is searched, first by
					// item and then by uri; for example, if the playing item sits at index 5 of
					// the new list, index 5 becomes current.
					int activeIndex = activeList.getCurrentIndex();
					if (activeIndex == -1 || !AudioItem.areSame(activeList.getItem(activeIndex), audioService.getCurrentItem()))
					{
						AudioItem activeItem = audioService.getCurrentItem();
						if (activeItem != null)
						{
							activeIndex = playlist.indexOf(activeItem);
							if (activeIndex == -1)
								activeIndex = playlist.indexOfUri(activeItem.uri);
						}
						else
							activeIndex = -1;
					}

					// An index of -1 or one out of range leaves the new list's current index
					// untouched.
					if (playlist.isValidIndex(activeIndex))
						playlist.setCurrentIndex(activeIndex);
				}

				// Copied so that the rows can show the service's playing or paused state.
				playlist.playbackState = audioService.getState();
			}

			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
		}
	}

	/**
	 * A single Toast is reused, so quick successive messages replace each other instead of
	 * queueing.
	 */
	private void showToast(String msg)
	{
		if (msg != null && msg.length() > 0)
		{
			if (toast == null)
				toast = android.widget.Toast.makeText(Audioplayer_1588498648_b6709be93b.this, "", android.widget.Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Sets activeColor from the given color, or, when it is white, from the toolbar theme's
	 * toolbar color. inactiveColor is then the toolbar theme's accent, with activeColor passed in.
	 * Playback buttons, title and times get activeColor, while the shuffle and repeat indicators
	 * get inactiveColor until their update methods re-tint them.
	 */
	private void applyThemeColors(int themeColor)
	{
		if (themeColor != Color.WHITE)
			activeColor = themeColor;
		else
		{
			int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0)
				activeColor = ThemeUtils.getToolbarColor(ThemeUtils.getThemedContext(this, toolbarTheme));
		}

		inactiveColor = activeColor;
		int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0)
			inactiveColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), activeColor);

		ImageView view = (ImageView) findViewById(R.id.play);
		if (view != null)
			view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		view = (ImageView) findViewById(R.id.pause);
		if (view != null)
			view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null)
			textView.setTextColor(activeColor);
        textView = (TextView) findViewById(R.id.time_current);
		if (textView != null)
			textView.setTextColor(activeColor);
		view = (ImageView) findViewById(R.id.prev);
		if (view != null)
			view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		view = (ImageView) findViewById(R.id.next);
		if (view != null)
			view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		view = (ImageView) findViewById(R.id.indicator_shuffle);
		if (view != null)
			view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null)
			view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null)
			textView.setTextColor(activeColor);
	}

	/**
	 * Checks in turn that external storage is mounted, that a playlist exists, that the row has an
	 * item, that the item is not a live stream, and for ringtones that the device has telephony.
	 * Each failure shows its own toast. Otherwise the item, the playlist folder and the type are
	 * sent to SetRingtoneService.
	 */
	private void setRingtone(int index, int type)
	{
		if (isExternalStorageMounted())
		{
			Playlist playlist = this.playlist;
			if (playlist != null)
			{
				AudioItem audioItem = null;
				if (playlist.isValidIndex(index))
					audioItem = playlist.getItem(index);

				if (audioItem != null)
				{
					if (audioItem.source.isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else
					{
						// Only the ringtone type needs telephony; notification and alarm sounds
						// still go through on devices with PHONE_TYPE_NONE.
						if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE)
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						else
						{
							Intent setRingtone = new Intent(this, SetRingtoneService.class);
							setRingtone.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_ITEM", audioItem);
							setRingtone.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							setRingtone.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_TYPE", type);

							startService(setRingtone);
						}
					}
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
	}

	private void setTotalTime(String totalTimeString)
	{
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(totalTimeString);
	}

	/**
	 * Moves the local cursor to row i, then asks the service to play that index. Nothing is sent
	 * while the service is unbound, so only the cursor moves. The PLAY intent goes through
	 * startService, so the service runs independently of this activity's binding.
	 */
	private void playTrack(int i)
	{
		if (playlist != null)
			playlist.setCurrentIndex(i);

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		// The item is read from the adapter, so i is an adapter position; a null adapter or item
		// skips playback.
		AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(i) : null;
		if (audioItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
			audioService.setAutoStart(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, Audioplayer_1588498648_b6709be93b.this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", i);

			startService(playIntent);

			// Dropping the cached view makes the next setTrackTitle look it up again.
			titleView = null;

			// An unbound service is bound with the same intent; otherwise the seek bar is
			// refreshed at once.
			if (!audioBound)
			{
				audioBinding = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
				updateSeekBar();
		}
	}

	private void setCurrentTime(String currentTimeString)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(currentTimeString);
	}

	private static String getEventName()
	{
		// Yields "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
	 * for any other value, so callers must pass one of those constants.
	 */
	private String getRingtoneTypeName(int type)
	{
		int id;

		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				id = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				id = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				id = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		}

		return getString(id);

	}

	/**
	 * statusText mirrors what the title shows; the receivers compare it with the no_track
	 * placeholder, and it is saved in the instance state.
	 */
	private void setTrackTitle(String title)
	{
        statusText = title;
		if (titleView == null)
			titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null)
			titleView.setText(title);
	}

	/**
	 * Builds an empty AUTOMATIC playlist carrying the key, current modes and owner class, and
	 * stores it as the manager's current playlist before sending EXPAND. The manager then fills it
	 * from the four resource arrays and saves it to the playlist file afterwards. The answer comes
	 * back as PLAYLIST_EXPANDED or ERROR, and both stop the refresh animation started here.
	 */
	private void expandPlaylist()
	{
		Intent expand = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_b6709be93b.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1588498648_b6709be93b_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.key = "Audioplayer_1588498648_b6709be93b/playlist_34";
		expander.kind = PlaylistKind.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.ownerClass = getClass().getName();
		Audioplayer_1588498648_b6709be93b_PlaylistManager.setCurrentPlaylist(expander.build());

		expand.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1588498648_b6709be93b_track_files);
		expand.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1588498648_b6709be93b_track_titles);
		expand.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588498648_b6709be93b_track_descriptions);
		expand.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1588498648_b6709be93b_track_types);
		expand.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498648_b6709be93b_playlist.json");
		expand.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(expand);
		startRefreshAnimation();
	}

	/**
	 * Creates the adapter once and only swaps its playlist on later calls, then restores the
	 * scroll position. When the service is bound, a pending auto-play starts only if the service
	 * is stopped, or paused on another playlist, so running playback is never interrupted.
	 */
	private void setupAdapter()
	{
		if (recyclerView != null)
		{
			if (recyclerView.getAdapter() == null)
			{
				recyclerView.setAdapter(new PlaylistAdapter(Audioplayer_1588498648_b6709be93b.this, Audioplayer_1588498648_b6709be93b.this, Audioplayer_1588498648_b6709be93b.this, playlist, R.layout.audio_list_row_audioplayer_1588498648_b6709be93b));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			restoreListPosition();

			if (playlist != null && audioService != null)
			{
				boolean isCurrentlyPlaying;
				// autoPlayTrack is consumed whether or not it played.
				if (autoPlayTrack >= 0)
				{
					isCurrentlyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !isCurrentlyPlaying))
						playTrack(autoPlayTrack);
					autoPlayTrack = -1;
				}
				else if (startPending)
				{
					isCurrentlyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !isCurrentlyPlaying))
						playTrack(0);
				}
				else
					return;
				startPending = false;
			}
		}
	}

	/**
	 * A named preferences file shared by any code using the same name; the list position instead
	 * uses getPreferences, which is private to this activity.
	 */
	private SharedPreferences getPrefs()
	{
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev625086.app643414.AudioActivity", Context.MODE_PRIVATE);
		return prefs;
	}

	/**
	 * The saved mode wins. The playlist, then the service, then OFF are used only when
	 * getSavedRepeatMode returns null, which happens only when getPrefs gives null.
	 */
	private RepeatMode getRepeatMode()
	{
		RepeatMode defaultMode = getSavedRepeatMode();
		if (defaultMode == null)
		{
			if (playlist != null)
				defaultMode = playlist.repeatMode;
			else if (audioService != null)
				defaultMode = audioService.getRepeatMode();
			else
				defaultMode = RepeatMode.OFF;
		}

		return defaultMode;
	}

	private ShuffleMode getShuffleMode()
	{
		ShuffleMode defaultMode = getSavedShuffleMode();
		if (defaultMode == null)
		{
			if (playlist != null)
				defaultMode = playlist.shuffleMode;
			else if (audioService != null)
				defaultMode = audioService.getShuffleMode();
			else
				defaultMode = ShuffleMode.SEQUENTIAL;
		}

		return defaultMode;
	}

	private RepeatMode getSavedRepeatMode()
	{
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			// A missing key defaults to OFF; a stored name that matches no RepeatMode makes
			// valueOf throw IllegalArgumentException.
			RepeatMode mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
			return mode;
		}
		else
			return null;
	}

	private ShuffleMode getSavedShuffleMode()
	{
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			// Same rule as the repeat mode, with SEQUENTIAL as the default.
			ShuffleMode mode = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
			return mode;
		}
		else
			return null;
	}

	/**
	 * Scrolls to the row saved under listIndex, or to row 0 when none is saved.
	 */
	private void restoreListPosition()
	{
		SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
		if (prefs != null)
		{
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(index);
		}
	}

	private void saveListPosition()
	{
		if (layoutManager != null)
		{
			// The first fully visible row is saved; -1, when no row is fully visible, is stored as
			// 0.
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1)
				index = 0;

			SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", index);
					if (playlist != null)
					{
						// The playback state name and the current track index are saved next to
						// the scroll position.
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	/**
	 * The gate used throughout: true only when the service is bound and holds the same playlist as
	 * this activity.
	 */
	private boolean isPlayingCurrent()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * From API 23 the user must grant the write-settings permission; older versions always allow
	 * it.
	 */
	private boolean canWriteSettings()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return Settings.System.canWrite(this);

		return true;
	}

	/**
	 * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE rules the device out.
	 */
	private boolean hasPhone()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null)
		{
			int type = telephonyManager.getPhoneType();
			if (type == TelephonyManager.PHONE_TYPE_NONE)
				return false;
		}

		return true;
	}

	private static boolean isExternalStorageMounted()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Expands the refresh item's action view. If the menu has not been created yet, the request is
	 * flagged so that onCreateOptionsMenu starts it.
	 */
	private void startRefreshAnimation()
	{
		if (refreshItem != null)
		{
			MenuItem item = refreshItem;
			android.support.v4.view.MenuItemCompat.expandActionView(item);
			refreshProgressPending = false;
		}
		else
			refreshProgressPending = true;
	}

	private void stopRefreshAnimation()
	{
		if (refreshItem != null)
		{
			MenuItem item = refreshItem;
			android.support.v4.view.MenuItemCompat.collapseActionView(item);
		}

		refreshProgressPending = false;
	}

	/**
	 * Reconciles the cache service's per-track states with the playlist in the background.
	 * Downloaded items are merged or unmerged depending on whether their file exists and cache
	 * storage is enabled. When the service is bound it also re-queues QUEUED items, stops stale
	 * PLAYING or STREAMING states, and marks the active item. It returns whether anything changed,
	 * and onPostExecute refreshes the rows.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		Audioplayer_1588498648_b6709be93b activity;

		@Override
		protected Object doInBackground(Object[] params)
		{
			boolean dataSetChanged = false;
			Playlist currentPlaylist = activity.playlist;
			AudioService playerService = activity.audioService;

			if (currentPlaylist != null && activity.cacheService != null)
			{
				boolean useAndroidStorage = CacheSettings.isCacheEnabled(), autoQueue = CacheSettings.isAutoDownload();

				if (playerService != null)
				{
					boolean playlistActive = currentPlaylist.isSamePlaylist(playerService.getPlaylist());
					// Outside the active playlist a placeholder item stands in. Every use of
					// isActiveItem is also guarded by playlistActive.
					AudioItem activeItem = playlistActive ? playerService.getCurrentItem() : AudioItem.empty();
					int count = currentPlaylist.size();

					for (int i = 0; i < count; i++)
					{
						// Cancellation is checked before each item, so the cancel in onStop ends
						// the loop at the next item.
						if (isCancelled())
							break;
						else
						{
							AudioItem audioItem = currentPlaylist.getItem(i);
							if (audioItem != null)
							{
								String url = audioItem.uri;
								boolean isActiveItem = audioItem.isSameTrack(activeItem);
								if (activity.cacheService.isDownloaded(url))
								{
									CacheItem cacheItem = activity.cacheService.getItem(url);
									if (cacheItem.merged)
									{
										File file;
										// A merged item is unmerged when cache storage is
										// disabled, or when its file name is empty or the file is
										// missing.
										if (!useAndroidStorage || !(activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && (file = new File(activity.cacheService.getFilePath(cacheItem.fileName))) != null && file.exists()))
										{
											activity.cacheService.setMerged(url, false);
											dataSetChanged = true;
										}
									}
									else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
									{
										File file;
										// A plain DOWNLOADED item becomes merged when storage is
										// on and its file exists; otherwise its state goes back to
										// NONE.
										if (useAndroidStorage && (activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && (file = new File(activity.cacheService.getFilePath(cacheItem.fileName))) != null && file.exists()))
											activity.cacheService.setMerged(url, true);
										else
											activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);
										dataSetChanged = true;
									}

									CacheItem.CacheState status = cacheItem.state;
									// With auto-download on, a QUEUED remote item that is not a
									// live stream is queued again.
									if (autoQueue && status == CacheItem.CacheState.QUEUED)
									{
										if (audioItem.isRemote() && !audioItem.source.isLiveStream())
											activity.cacheService.queueDownload(audioItem.uri);
									}
									else if (status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING)
									{
										// A PLAYING or STREAMING mark on anything but the
										// service's current item of this playlist becomes STOPPED.
										if (!playlistActive || !isActiveItem)
										{
											activity.cacheService.setStatus(url, CacheItem.CacheState.STOPPED);
											dataSetChanged = true;
										}
									}
								}

								// The active item gets STREAMING or PLAYING while the service
								// plays and PAUSED while it is paused; other service states leave
								// it alone.
								if (playlistActive && isActiveItem)
								{
									if (playerService.isPlaying())
									{
										if (playerService.isStreaming())
											activity.cacheService.setStatus(url, CacheItem.CacheState.STREAMING);
										else
											activity.cacheService.setStatus(url, CacheItem.CacheState.PLAYING);
										dataSetChanged = true;
									}
									else if (playerService.isPaused())
									{
										activity.cacheService.setStatus(url, CacheItem.CacheState.PAUSED);
										dataSetChanged = true;
									}
								}
							}
						}
					}
				}
				else
				{
					// Without the audio service only the merge and file checks run.
					int count = currentPlaylist.size();

					for (int i = 0; i < count; i++)
					{
						if (isCancelled())
							break;
						else
						{
							AudioItem audioItem = currentPlaylist.getItem(i);
							if (audioItem != null)
							{
								String url = audioItem.uri;
								if (activity.cacheService.isDownloaded(url))
								{
									CacheItem cacheItem = activity.cacheService.getItem(url);
									if (cacheItem.merged)
									{
										File file;
										if (useAndroidStorage && (activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && (file = new File(activity.cacheService.getFilePath(cacheItem.fileName))) != null && file.exists()))
											;
										else
										{
											activity.cacheService.setMerged(url, false);
											dataSetChanged = true;
										}
									}
									else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
									{
										File file;
										if (useAndroidStorage && (activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && (file = new File(activity.cacheService.getFilePath(cacheItem.fileName))) != null && file.exists()))
											activity.cacheService.setMerged(url, true);
										else
											activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);

										dataSetChanged = true;
									}
								}
							}
						}
					}
				}
			}

			return dataSetChanged;
		}

		@Override
		protected void onCancelled()
		{

		}

		@Override
		protected void onPostExecute(Object result)
		{
			// doInBackground always returns a Boolean. The rows are refreshed only if the task was
			// not cancelled and something changed.
			boolean dataSetChanged = (Boolean)result;
			if (!isCancelled() && dataSetChanged && activity.recyclerView != null)
			{
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The playlist is set on the manager before the SAVE request is sent, so the manager saves
	 * this list to the playlist file.
	 */
	private void savePlaylistState()
	{
		Intent saveState = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_b6709be93b.PlaylistManager.action.SAVE", null, this, Audioplayer_1588498648_b6709be93b_PlaylistManager.class);
		saveState.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498648_b6709be93b_playlist.json");
		Audioplayer_1588498648_b6709be93b_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveState);
	}

	/**
	 * Turns playback broadcasts into UI updates. Every broadcast is ignored unless the service is
	 * playing this playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		public AudioServiceReceiver()
		{

		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!isPlayingCurrent())
				return;

			if ("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.STATE");
				intent.getIntExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);

				// valueOf throws for a missing or unknown state name.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				switch (playbackState)
				{
					// Preparing already shows the pause button and resets the bar and time to zero
					// before audio starts.
					case Preparing:
						if (audioService != null)
							setTrackTitle(audioService.getNowPlayingText());
						updatePlayPause(true);
						resetBlink();
						if (seekBar != null)
							seekBar.setProgress(0);
						setCurrentTime("0:00");
						break;
					case Stopped:
						if (seekBar == null)
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						if (seekBar != null)
							seekBar.setProgress(0);
						setCurrentTime("0:00");
						updatePlayPause(false);
						resetBlink();

						// A stopped player clears the title unless it already shows the no_track
						// placeholder.
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
							setTrackTitle("");
						break;
					case Playing:
						updateSeekBar();
						updatePlayPause(true);
						resetBlink();
						break;
					case Paused:
						updatePlayPause(false);
						if (blinkTimer != null)
							blinkTimer.start();
						break;
				}

				// Rows are redrawn after every state change so that each row's play state stays
				// current.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					int position = intent.getIntExtra("com.mivorio.dev625086.app643414.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder. New text that arrives while the
				// service is stopped is blanked unless the title currently shows the placeholder.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
					nowPlayingText = getString(R.string.no_track);
				else
				{
					if (audioService != null && audioService.getState() == PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track)))
						nowPlayingText = "";
				}

				setTrackTitle(nowPlayingText);
			}
			else if ("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev625086.app643414.broadcast.ERROR".equals(action))
			{
				// An error message takes the title's place; a missing message leaves the title as
				// it is.
				String msg = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.ERROR_MESSAGE");
				if (msg != null)
					setTrackTitle(msg);
			}
		}

	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		public AudioCacheServiceReceiver()
		{

		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
		}

	}

	/**
	 * Installs playlists delivered by the manager service and manages the refresh animation.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		public PlaylistManagerReceiver()
		{

		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_b6709be93b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Computed before the list is replaced. It is true when the service has no list or
				// holds the same playlist as the old local one, and false when the service is
				// unbound.
				boolean isActiveList = audioService == null ? false : (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				// Modes are read before the swap so that the loaded list takes the saved modes,
				// not those stored in the file.
				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();

				Playlist loadedList = Audioplayer_1588498648_b6709be93b_PlaylistManager.getCurrentPlaylist();
				if (loadedList != null)
				{
					playlist = loadedList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					attachPlaylistToService(playlist);

					setupAdapter();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());

					// A loaded list is saved back at once; expanded lists are not, because the
					// expand request asked the manager to save afterwards.
					savePlaylistState();

					// A service that was on the previous version of this playlist is moved to the
					// new instance.
					if (isActiveList)
					{
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}

					updateSeekBar();
					if (audioService != null && isPlayingCurrent())
					{
						PlaybackState state = audioService.getState();
						if (PlaybackState.Paused.equals(state))
						{
							if (blinkTimer != null)
								blinkTimer.start();
						}
					}
				}
			}
			else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_b6709be93b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// With no saved list to load, the list is built again from the resource arrays.
				expandPlaylist();
			}
			else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_b6709be93b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean isActiveList = audioService == null ? false : (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();

				Playlist expandedList = Audioplayer_1588498648_b6709be93b_PlaylistManager.getCurrentPlaylist();
				if (expandedList != null)
				{
					playlist = expandedList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					attachPlaylistToService(playlist);

					setupAdapter();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());

					if (isActiveList)
					{
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}

				// The animation stops whether or not an expanded list arrived.
				stopRefreshAnimation();
			}
			else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_b6709be93b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{

			}
			else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_b6709be93b.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String status = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					// Only ERROR_EXPANDING ends the refresh animation; other error statuses are
					// ignored, and an unknown name makes valueOf throw.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus)
					{
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;
						default:
							break;
					}
				}
			}
		}

	}

	/**
	 * Receives the ringtone service's success and error broadcasts; neither outcome changes the UI
	 * here.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET".equals(action))
			{

			}
			else if ("com.mivorio.dev625086.app643414.SetRingtoneService.ERROR".equals(action))
			{

			}
		}

	}

	/**
	 * Re-reads the seek bar on every call, because onStop drops it. While the service plays this
	 * playlist, the bar is enabled and, once the track is prepared, gets its max, position, times
	 * and title, and the progress loop starts if playback is running. Otherwise every control is
	 * reset to the idle no_track state.
	 */
	private void updateSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isPlayingCurrent())
			{
				seekBar.setEnabled(true);
				if (audioService.isPrepared())
				{
					seekBar.setMax(audioService.getDuration());
					// The title is replaced only when it is unset or shows the placeholder, so an
					// error message stays visible.
					if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
						setTrackTitle(audioService.getNowPlayingText());

					int currentPosition = audioService.getPosition();
					String progress = "0:00";
					if (currentPosition != -1)
					{
						seekBar.setProgress(currentPosition);
						progress = TimeFormatter.format(currentPosition);
					}
					else
						seekBar.setProgress(0);

					setCurrentTime(progress);

					int duration = audioService.getDuration();
					String total = "0:00";
					// A -1 duration shows "0:00" as the total.
					if (duration != -1)
						total = TimeFormatter.format(duration);
					setTotalTime(total);

					if (audioService.isPlaying())
						seekBar.postDelayed(progressRunnable, 1000);
				}
				else
					seekBar.setProgress(0);

				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						// Only user drags seek, and only while this playlist is the current one;
						// the label follows the drag in any case.
						if (fromUser && audioService != null)
						{
							if (isPlayingCurrent())
								audioService.seekTo(progress);
							setCurrentTime(TimeFormatter.format(progress));
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{

					}

				});

				updatePlayPause(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPause(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				resetBlink();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Stops the blinking and forces the time visible. Nothing happens until setCurrentTime has
	 * looked up the time view.
	 */
	private void resetBlink()
	{
		if (blinkTimer != null && currentTimeView != null)
		{
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(int position)
	{
		// Negative adapter positions are ignored; a valid tap plays the row and logs a Play event.
		if (position >= 0)
		{
			playTrack(position);
			getEventName();
			getActivityTitleForAnalytics();
			AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_b6709be93b");
		}
	}

	/**
	 * Each entry's group id encodes its action and its item id the row position, which
	 * onContextItemSelected decodes. Track info appears only when the row has an item, and the
	 * ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position)
	{
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneEnabled && hasPhone())
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1588498648_b6709be93b_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@SuppressWarnings("unused")
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@SuppressWarnings("unused")
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@SuppressWarnings("unused")
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@SuppressWarnings("unused")
	@Override
	protected boolean isParentReachable() {
		// The parent is reachable only with the "material" theme.
		return themeChecker.isTheme(this, "material");
	}

	@SuppressWarnings("unused")
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * On return from the write-settings screen, a pending ringtone action is retried if the
	 * permission is now granted, and startRingtoneAction then checks storage permission. If the
	 * permission is still denied, the pending action is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_CODE_WRITE_SETTINGS:
				if (canWriteSettings())
				{
					if (pendingRequestType != -1 && pendingRequestIndex != -1)
						startRingtoneAction(pendingRequestType, pendingRequestIndex);
				}
				else
				{
					pendingRequestType = -1;
					pendingRequestIndex = -1;
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Receives click events from the play, pause, stop, previous, next, shuffle and repeat buttons.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			// Play hands this playlist to the service and plays its current index, or 0 without a
			// playlist. Nothing happens while the service is unbound.
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					Intent playIntent = new Intent(audioService.getPlayAction(), null, Audioplayer_1588498648_b6709be93b.this, audioService.getClass());

					playIntent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);

					startService(playIntent);

					getEventName();
					getActivityTitleForAnalytics();
					AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_b6709be93b");
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Audioplayer_1588498648_b6709be93b.this, audioService.getClass());
					startService(pauseIntent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent stopIntent = new Intent(audioService.getStopAction(), null, Audioplayer_1588498648_b6709be93b.this, audioService.getClass());
					startService(stopIntent);
				}
			}
			else if (id == R.id.prev)
			{
				// Previous and next go through the service only when it plays this playlist.
				// Otherwise just the local cursor moves and the rows are redrawn, without starting
				// playback.
				if (isPlayingCurrent())
				{
					Intent previousIntent = new Intent(audioService.getPreviousAction(), null, Audioplayer_1588498648_b6709be93b.this, audioService.getClass());
					startService(previousIntent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(Audioplayer_1588498648_b6709be93b.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingCurrent())
				{
					Intent nextIntent = new Intent(audioService.getNextAction(), null, Audioplayer_1588498648_b6709be93b.this, audioService.getClass());
					startService(nextIntent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.next(AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(Audioplayer_1588498648_b6709be93b.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle)
			{
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL)
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat)
			{
				// Each tap cycles the mode OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode)
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The item id carries the row position set when the menu was built.
		int position = item.getItemId();
		if (position != AdapterView.INVALID_POSITION)
		{
			switch (item.getGroupId())
			{
				// Stores the item and shows the progress dialog; onPrepareDialog then starts the
				// fetch for pendingItem.
				case 6: // Track info
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							pendingItem = audioItem;
							showDialog(DIALOG_PROGRESS);
						}
					}
					break;
				case 1: // Ringtone
					if (ringtoneEnabled)
					{
						// Two stages: write-settings permission first, then storage permission
						// inside startRingtoneAction.
						if (canWriteSettings())
							startRingtoneAction(REQUEST_CODE_WRITE_PERMISSION_RINGTONE, position);
						else
							requestWriteSettings(REQUEST_CODE_WRITE_PERMISSION_RINGTONE, position);
					}
					break;
				case 2: // Notification
					if (notificationEnabled)
					{
						if (canWriteSettings())
							startRingtoneAction(REQUEST_CODE_WRITE_PERMISSION_NOTIFICATION, position);
						else
							requestWriteSettings(REQUEST_CODE_WRITE_PERMISSION_NOTIFICATION, position);
					}
					break;
				case 3: // Alarm
					if (alarmEnabled)
					{
						if (canWriteSettings())
							startRingtoneAction(REQUEST_CODE_WRITE_PERMISSION_ALARM, position);
						else
							requestWriteSettings(REQUEST_CODE_WRITE_PERMISSION_ALARM, position);
					}
					break;
				case 4: // Share
					if (shareEnabled)
					{
						Playlist playlist = this.playlist;
						Intent shareIntent = null;
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null)
							{
								String nowListening = getListeningText(audioItem);
								// A row with no usable text is shared as "listening to" the app's
								// name.
								if (nowListening.length() == 0)
									nowListening = getString(R.string.listening_to, AppIdentity.getAppName(Audioplayer_1588498648_b6709be93b.this, appIcon));

								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowListening);
							}
							else
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
						else
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

						if (shareIntent != null)
							startActivity(shareIntent);
					}
					break;
				// Downloads a remote, non-live track and plays it when the download finishes. A
				// PLAY intent for this row and playlist, carrying a second PendingIntent for the
				// manager's load request, is wrapped in a PendingIntent and handed to the cache
				// service, or sent with a DOWNLOAD intent when the cache service is not bound.
				case 11: // Download and play
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isRemote())
						{
							if (!audioItem.source.isLiveStream())
							{
								// Fresh request codes from IdGenerator keep each PendingIntent
								// distinct, since the system returns an existing PendingIntent for
								// the same code and an equal intent.
								int startPlayIntentId = IdGenerator.next();

								Playlist serviceList = Audioplayer_1588498648_b6709be93b.this.playlist;
								String title = audioItem.title;
								Intent playNow = new Intent("com.mivorio.dev625086.app643414.audio.action.PLAY", null, Audioplayer_1588498648_b6709be93b.this, AudioService.class);
								playNow.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", position);
								playNow.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);

								if (serviceList != null)
									playNow.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_ID", serviceList.id);

								playNow.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1588498648_b6709be93b_PlaylistManager.getPackagePrefix());

								if (title != null && !title.isEmpty())
									playNow.putExtra("com.mivorio.dev625086.app643414.extra.TITLE", title);

								Intent loadIntent = Audioplayer_1588498648_b6709be93b_PlaylistManager.createLoadIntent(this, "Audioplayer_1588498648_b6709be93b_playlist.json");
								playNow.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

								PendingIntent pendingIntent = PendingIntent.getService(this, startPlayIntentId, playNow, 0);
								if (pendingIntent != null)
								{
									if (cacheService != null)
										cacheService.startDownload(audioItem.uri, false, true, pendingIntent);
									else
									{
										Intent startDownload = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										startDownload.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", audioItem.uri);
										startDownload.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", true);
										startDownload.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY_INTENT", pendingIntent);

										startService(startDownload);
									}

									getEventName();
									getActivityTitleForAnalytics();
									AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_b6709be93b");
								}
								else
									Toast.makeText(Audioplayer_1588498648_b6709be93b.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				// Non-live remote items are queued through the bound cache service, or through a
				// DOWNLOAD intent with AUTOPLAY false.
				case 12: // Download for later
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isRemote())
						{
							if (!audioItem.source.isLiveStream())
							{
								Intent intent;
								if (cacheService == null)
								{
									intent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", audioItem.uri);
									intent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", false);

									startService(intent);
								}
								else
									cacheService.queueDownload(audioItem.uri);
							}
						}
					}
					break;
				case 13: // Cancel download
					// Cancelling needs the bound cache service; otherwise nothing happens.
					if (playlist != null && cacheService != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
							cacheService.cancelDownload(audioItem.uri);
					}
					break;
				// Resets the saved progress in the cache service for the row. When the row is the
				// active track of the playlist being played, the service also seeks to 0. Rows are
				// redrawn only if something was reset.
				case 18: // Reset playback position
					if (audioService != null && playlist != null)
					{
						boolean isActiveList = playlist.isSamePlaylist(audioService.getPlaylist()), notify = false;
						if (isActiveList)
						{
							boolean isActiveItem = playlist.isCurrentIndex(position);
							if (isActiveItem)
							{
								audioService.startIndex = 0;
								audioService.setAutoStart(false);

								audioService.seekTo(0);

								if (cacheService != null)
								{
									String url = playlist.getUri(position);
									cacheService.setProgress(url, 0);
								}

								notify = true;
							}
							else
							{
								if (cacheService != null)
								{
									String url = playlist.getUri(position);
									cacheService.setProgress(url, 0);
									notify = true;
								}
							}
						}
						else
						{
							if (cacheService != null)
							{
								String url = playlist.getUri(position);
								cacheService.setProgress(url, 0);
								notify = true;
							}
						}

						if (notify)
						{
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				// Groups 14 and 15 both play the row and log a Play event.
				case 14: // Play
				case 15:
					playTrack(position);
					getEventName();
					getActivityTitleForAnalytics();
					AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_b6709be93b");
					break;
				case 19: // Delete cached file
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							// Without the bound cache service, deletion is requested through a
							// DELETE intent.
							if (cacheService == null)
							{
								Intent intent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", audioItem.uri);

								startService(intent);
							}
							else
								cacheService.deleteCachedFile(audioItem.uri);
						}
					}
					break;
				case 16: // Pause
					// Pause and stop act only when the row is the current track of the playlist
					// the service is playing.
					if (audioService != null && (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)))
					{
						audioService.startIndex = 0;
						audioService.setAutoStart(false);

						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Audioplayer_1588498648_b6709be93b.this, audioService.getClass());
						startService(pauseIntent);
					}
					break;
				case 17: // Stop
					if (audioService != null && (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)))
					{
						audioService.startIndex = 0;
						audioService.setAutoStart(false);

						Intent stopIntent = new Intent(audioService.getStopAction(), null, Audioplayer_1588498648_b6709be93b.this, audioService.getClass());
						startService(stopIntent);
					}
					break;
				default:
					// Unknown groups go to the superclass; known groups report true even when
					// their checks did nothing.
					return super.onContextItemSelected(item);
			}
			return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Inflates the controls, wires the buttons and list, restores the dialog, permission and
	 * refresh state, and reads the auto-play request. It then gets a playlist: if the manager is
	 * idle, it loads an expandable list or builds the list straight from the resource arrays. If
	 * the manager is busy, it waits for its broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1588498648_b6709be93b_activity_title);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated layout keep its own id.
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null)
				stub.setVisibility(View.GONE);
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null)
			imageButton.setOnClickListener(this);
		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null)
			imageButton.setOnClickListener(this);
		imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (imageButton != null)
			imageButton.setOnClickListener(this);
		imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (imageButton != null)
			imageButton.setOnClickListener(this);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		boolean lastKeepTrackInfo = false;
		if (savedInstanceState != null)
		{
			// lastKeepTrackInfo is also raised below when a track info fetch was in progress.
			showingTrackInfo = lastKeepTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastUrl = savedInstanceState.getString("LastBad7Html");
			pendingRequestType = savedInstanceState.getInt("PendingRequestType", -1);
			pendingRequestIndex = savedInstanceState.getInt("PendingRequestIndex", -1);
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null)
				lastKeepTrackInfo = true;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		if (intent != null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		// Nothing is auto-started on track 0 unless something sets startPending later.
		startPending = false;

		if (!Audioplayer_1588498648_b6709be93b_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1588498648_b6709be93b_track_types,
					R.array.Audioplayer_1588498648_b6709be93b_track_files);

			if (playlistExpandable)
			{
                needRefresh = true;
				// The max age is 86400000 ms, that is 24 hours, normally, and 0 when an info
				// dialog was showing or being fetched.
				startLoadPlaylist(!showingTrackInfo && !lastKeepTrackInfo ? 86400000L : 0L);
			}
			else
			{
				// A non-expandable list is built synchronously from the four resource arrays with
				// the saved modes, so the adapter can be set up at once.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.key = "Audioplayer_1588498648_b6709be93b/playlist_34";
				Playlist.PlaylistExpander resourceExpander = expander.withResources(this,
						R.array.Audioplayer_1588498648_b6709be93b_track_files,
						R.array.Audioplayer_1588498648_b6709be93b_track_titles,
						R.array.Audioplayer_1588498648_b6709be93b_track_descriptions,
						R.array.Audioplayer_1588498648_b6709be93b_track_types);
				resourceExpander.kind = PlaylistKind.AUTOMATIC;
				resourceExpander.shuffleMode = getShuffleMode();
				resourceExpander.repeatMode = getRepeatMode();
				resourceExpander.ownerClass = getClass().getName();
				playlist = resourceExpander.build();

				setupAdapter();
			}
		}
		else
		{
			// After recreation playlistExpandable and needRefresh come from the saved state; they
			// are recomputed only on a fresh start.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1588498648_b6709be93b_track_types,
						R.array.Audioplayer_1588498648_b6709be93b_track_files);
                needRefresh = playlistExpandable;
			}
			// The refresh animation resumes if an expansion is still running.
			if (Audioplayer_1588498648_b6709be93b_PlaylistManager.isExpanding(this))
				startRefreshAnimation();
		}

		// The volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
			rotation = display.getRotation();

		// White means no swatch color yet, so colors come from the toolbar theme until
		// onToolbarSwatchReady supplies one.
		applyThemeColors(Color.WHITE);
	}

	/**
	 * The progress dialog's cancel stops the running fetch and discards the dialog. The info
	 * dialog keeps its content view in trackInfoView, which onPrepareDialog fills and
	 * onSaveInstanceState reads the scroll from.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case DIALOG_PROGRESS:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Cancel acts only while a fetch is running.
						if (infoTask != null)
						{
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							removeDialog(DIALOG_PROGRESS);
						}
					}
				});
				break;
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				dialog = builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Dismissing with OK or back clears the flag, so the dialog is not
								// treated as showing after recreation.
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								showingTrackInfo = false;
							}
						})
						.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * The share item is pinned to the toolbar only when shareInMenu is set, and removed otherwise.
	 * The refresh item is kept only when needRefresh is set, and a pending refresh animation
	 * starts as soon as the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareInMenu)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
			}
		}
		else
			menu.removeItem(R.id.share);

		if (needRefresh)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending)
				startRefreshAnimation();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Any running fetch is cancelled and the service reference dropped; the service itself was
	 * already unbound in onStop.
	 */
	@Override
	public void onDestroy()
	{
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;

		super.onDestroy();
	}

	/**
	 * Handles refresh, mode radio items, jump to current track, stop and share. Repeat items need
	 * a playlist, but shuffle items do not.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;

		ShuffleMode shuffleMode;
		RepeatMode repeatMode;
		switch (item.getItemId())
		{
			case R.id.refresh:
				// The scroll position is saved before the list is rebuilt so that setupAdapter can
				// restore it.
				saveListPosition();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				AnalyticsHelper.logEvent("Audio", "Refresh", "Audioplayer_1588498648_b6709be93b");
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					repeatMode = RepeatMode.OFF;
					setRepeatMode(repeatMode, null);
				}
				else
					handled = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					repeatMode = RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
				}
				else
					handled = false;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					repeatMode = RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
				}
				else
					handled = false;
				break;
			case R.id.shuffle_mode_off:
				shuffleMode = ShuffleMode.SEQUENTIAL;
				setShuffleMode(shuffleMode, null);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				shuffleMode = ShuffleMode.SHUFFLE;
				setShuffleMode(shuffleMode, null);
				handled = true;
				break;
			case R.id.goto_current_track:
				if (playlist != null && playlist.getCurrentIndex() != AdapterView.INVALID_POSITION)
					layoutManager.scrollToPosition(playlist.getCurrentIndex());
				else
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			case R.id.stop:
                if (audioService != null)
                {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, Audioplayer_1588498648_b6709be93b.this, audioService.getClass());
                    startService(stopIntent);
                }
				break;
			case R.id.share:
				String shareText = "";

				// A prepared service shares its now-playing text plus the remote uri, whatever
				// playlist it holds; otherwise the local current item is shared, and finally the
				// app name.
				if (audioService != null && audioService.isPrepared())
				{
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
						shareText += getString(R.string.listening_to, title);

					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isRemote())
					{
						if (shareText.length() > 0)
							shareText += " ";
						shareText += currentItem.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != AdapterView.INVALID_POSITION)
				{
					AudioItem audioItem = playlist.getCurrentItem();

					shareText = getListeningText(audioItem);
				}

				if (shareText.length() == 0)
					shareText = getString(R.string.listening_to, AppIdentity.getAppName(Audioplayer_1588498648_b6709be93b.this, appIcon));

				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
				startActivity(shareIntent);
				break;
			default:
				handled = false;
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		// The list position is saved on every pause.
		super.onPause();
		saveListPosition();

		retainingInstance = false;
	}

	/**
	 * For the info dialog, each of the artist, album, year, stream and description sections is
	 * hidden when its text is null or empty. For the progress dialog, the fetch for pendingItem is
	 * started: a stream lookup for live streams, otherwise a tag read from an asset or a file.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null)
                    textView.setText(trackInfoTitle == null || trackInfoTitle.length() == 0 ? getString(R.string.track_has_no_title) : trackInfoTitle);

                View heading = trackInfoView.findViewById(R.id.artist_heading), under = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (under != null)
                        under.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (under != null)
                        under.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                under = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (under != null)
                        under.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (under != null)
                        under.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                under = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (under != null)
                        under.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (under != null)
                        under.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                under = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0)
                {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (under != null)
                        under.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                else
                {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (under != null)
                        under.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

				heading = trackInfoView.findViewById(R.id.description_heading);
				under = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0)
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (under != null)
						under.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (under != null)
						under.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Restore the scroll position once the view is laid out
							scrollView.post(new Runnable()
							{
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
			}
		}
		else if (id == DIALOG_PROGRESS)
		{
			// With no pending item, the progress dialog is removed and an error toast shown.
			final AudioItem audioItem = pendingItem;
			if (audioItem != null)
			{
				if (audioItem.source.isLiveStream())
				{
					// Only streams not already known to return empty metadata are queried; a known
					// one shows its basic info at once.
					if (isNewUrl(audioItem.uri))
					{
						pendingItem = audioItem;

						StreamInfoTask.Listener listener = new StreamInfoTask.Listener()
						{

							@Override
							public void onStreamInfo(final StreamMetadata metadata)
							{
								// empty() is a failed lookup, whose URL is remembered.
								if (metadata == StreamMetadata.empty())
									lastUrl = audioItem.uri;
								showTrackInfo(audioItem, metadata);
							}
						};

						StreamInfoTask audioItemTask = new StreamInfoTask(listener);
						infoTask = audioItemTask;
						audioItemTask.execute(new String[] { audioItem.uri });
					}
					else
						showTrackInfo(audioItem, StreamMetadata.empty());
				}
				else
				{
					pendingItem = audioItem;

					TrackInfoTask.Listener listener = new TrackInfoTask.Listener()
					{
						@Override
						public void onTrackInfo(TrackInfo info)
						{
							// An unreadable file (null) has no tags.
							final TrackInfo tags = info != null ? info : new TrackInfo();
							final String title = tags.title, album = tags.album, artist = tags.artist, year = tags.year;
							infoTask = null;
							pendingItem = null;

							if (handler != null)
							{
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										removeDialog(DIALOG_PROGRESS);

										// A non-empty title from the file's tags wins over the
										// playlist title.
										trackInfoTitle = title != null && title.length() > 0 ? title : audioItem.title;
										trackInfoAlbum = album;
										trackInfoArtist = artist;
										trackInfoYear = year;
										trackInfoShoutcast = "";
										trackInfoDescription = audioItem.description;
										trackInfoScrollY = 0;

										showingTrackInfo = true;

										showDialog(DIALOG_TRACK_INFO);
									}

								});
							}
						}
					};

					if (audioItem.isAsset())
					{
						AssetTrackInfoTask task = new AssetTrackInfoTask(listener);
						infoTask = task;

						try
						{
							// An asset path is prefixed with a non-empty playlist folder, so
							// folder "tracks" and uri "a.mp3" give "tracks/a.mp3".
							String filename = audioItem.uri;
	                        String subdirectory = playlist != null ? playlist.folder : null;
							if (subdirectory != null && !"".equals(subdirectory))
								filename = subdirectory + "/" + filename;
							AssetFileDescriptor afd = getAssets().openFd(filename);
							task.execute(new AssetFileDescriptor[] { afd });
						}
						catch (IOException e)
						{
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null)
							{
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										removeDialog(DIALOG_PROGRESS);

										trackInfoTitle = audioItem.title;
										trackInfoAlbum = "";
										trackInfoArtist = "";
										trackInfoYear = "";
										trackInfoShoutcast = "";
										trackInfoDescription = audioItem.description;
										trackInfoScrollY = 0;

										showingTrackInfo = true;

										showDialog(DIALOG_TRACK_INFO);
									}
								});
							}
						}
					}
					else
					{
						// Any item that is not an asset is read as a file at its uri.
						FileInfoTask task = new FileInfoTask(listener);
						infoTask = task;
						task.execute(new String[] { audioItem.uri });
					}
				}
			}
			else
			{
				if (handler != null)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							removeDialog(DIALOG_PROGRESS);
							Toast.makeText(Audioplayer_1588498648_b6709be93b.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	}

	/**
	 * Checks the submenu radio items that match the current shuffle and repeat modes; repeat falls
	 * back to the off item.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null)
		{
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null)
			{
				ShuffleMode shuffleMode = getShuffleMode();
				int id = shuffleMode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem shuffleMenuItem = subMenu.findItem(id);
				if (shuffleMenuItem != null)
					shuffleMenuItem.setChecked(true);
			}
		}

		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null)
		{
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null)
			{
				RepeatMode repeatMode = getRepeatMode();
				int id = R.id.repeat_mode_off;
				switch (repeatMode)
				{
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
				}
				MenuItem repeatMenuItem = subMenu.findItem(id);
				if (repeatMenuItem != null)
					repeatMenuItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The request code is the action type, so a grant performs that action on the pending row. The
	 * pending state is cleared afterwards in every case, including denial and other codes.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case REQUEST_CODE_WRITE_PERMISSION_RINGTONE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingRequestIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case REQUEST_CODE_WRITE_PERMISSION_NOTIFICATION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingRequestIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case REQUEST_CODE_WRITE_PERMISSION_ALARM:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingRequestIndex, RingtoneManager.TYPE_ALARM);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		pendingRequestType = -1;
		pendingRequestIndex = -1;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only expandable playlists are refreshed on return: EXPANDED re-expands, SAVED reloads
		// with a 24 hour max age, and other statuses do nothing.
		if (playlistExpandable)
		{
			AdHelper.resume();
			PlaylistStatus status = Audioplayer_1588498648_b6709be93b_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
                startLoadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState)
	{
		super.onRestoreInstanceState(inState);
	}

	@Override
	public void onResume()
	{
        super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retainingInstance = true;

		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The scroll position is read from the live dialog only while it is showing, and is
		// otherwise not written, so it is restored as 0.
		super.onSaveInstanceState(outState);

		if (pendingItem != null)
			outState.putParcelable("GettingTrackInfo", pendingItem);
		outState.putString("LastBad7Html", lastUrl);
		outState.putInt("PendingRequestType", pendingRequestType);
		outState.putInt("PendingRequestIndex", pendingRequestIndex);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with a START intent unless a bind is already active or in flight,
	 * and binds the cache service. Each of the three local receivers is registered once.
	 * updateSeekBar shows the idle state until the service connects.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if (!audioBound && !audioBinding)
		{
			audioBinding = true;
			Intent intent = new Intent("com.mivorio.dev625086.app643414.audio.action.START", null, Audioplayer_1588498648_b6709be93b.this, AudioService.class);
			intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);

			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound)
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev625086.app643414.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
				localBroadcastManager.registerReceiver(audioReceiver, filter);
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev625086.app643414.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.Audioplayer_1588498648_b6709be93b.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_b6709be93b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_b6709be93b.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_b6709be93b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_b6709be93b.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
		}

		updateSeekBar();
	}

	@Override
	public void onStop()
	{
		super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Audioplayer_1588498648_b6709be93b_PlaylistManager.isSavingOrExpanding(this))
            savePlaylistState();

		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// The audio binding is released even when the connection never completed, since
		// bindService was already called.
		if (audioBound || audioBinding)
		{
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
		}
		if (cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
		}
		resetBlink();

		if (audioReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached views are dropped so that the next start looks them up again.
		titleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	/**
	 * A non-white swatch colors the music controls bar. The title text color becomes the active
	 * control color, and when it is white, applyThemeColors uses the toolbar theme instead.
	 */
	@Override
	protected void onToolbarSwatchReady(int rgb, int titleTextColor)
	{
		if (rgb != Color.WHITE)
		{
			toolbarColor = rgb;
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null)
				layout.setBackgroundColor(toolbarColor);
		}

		applyThemeColors(titleTextColor);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	protected void setContentView()
	{
		// The main audio layout, which includes the recycler and the stub for the music controls.
		setContentView(R.layout.audio_main);
	}

}
