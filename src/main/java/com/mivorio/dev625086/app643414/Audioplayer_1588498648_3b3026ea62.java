package com.mivorio.dev625086.app643414;

import android.Manifest;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Registers itself as the click listener for the control buttons and as the adapter's row-click
 * and context-menu listener, so the adapter reports taps and long presses back here as plain track
 * indices.
 */
public class Audioplayer_1588498648_3b3026ea62 extends MivorioActivity
        implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ItemContextMenuListener
{
	// Static variables
	private static boolean enabledByDefault = true;
	/**
	 * Static, so one checker is shared by every instance; it is used only by isParentReachable to
	 * test whether the current theme is "material".
	 */
	private static MivorioActivity.ThemeChecker reachabilityChecker = new MivorioActivity.ThemeChecker();

	// Instance members
	int statusCode = -1;
	/**
	 * Set only by onToolbarSwatchReady when a vibrant color arrives, and applied there as the
	 * background of the music controls layout.
	 */
	private int swatchColor;
	/**
	 * Last text handed to setTrackTitle, kept even when no title view exists; it is saved with
	 * instance state and compared against the no_track string to decide whether a later update may
	 * overwrite the title.
	 */
	private String statusText;
	/**
	 * True only between playerConnection's onServiceConnected and either onServiceDisconnected or
	 * onStop; it decides whether playTrack must bind again.
	 */
	private boolean serviceBound;
	/**
	 * Set just before bindService is called for AudioService and cleared in onStop; together with
	 * serviceBound it stops onStart from binding twice and tells onStop that playerConnection must
	 * be unbound.
	 */
	private boolean cacheBinding;
	/**
	 * Holds what bindService returned for AudioCacheService (and is set true again on connection);
	 * onStop unbinds cacheConnection only while it is true.
	 */
	private boolean cacheBound;
	/**
	 * Taken from the LocalBinder's serviceReference on connection and nulled in onDestroy; it is
	 * not cleared on disconnection, so each use is guarded by a null check instead of by
	 * serviceBound.
	 */
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	/**
	 * Each receiver field is non-null exactly while registered: onStart registers only when the
	 * field is null and onStop unregisters and nulls it, so a start/stop cycle cannot register the
	 * same receiver twice.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * The CacheSyncTask started from cacheConnection; onStop cancels it and drops the reference.
	 */
	private CacheSyncTask cacheTask;
	/**
	 * Layout inflated each time the track info dialog is created; onPrepareDialog fills its
	 * sections and onSaveInstanceState reads the scroll offset from it.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the info dialog; saved only while the dialog shows, reset to 0 for
	 * each fresh lookup and applied by a posted scrollTo after the description text is set.
	 */
	int trackInfoScrollY;
	/**
	 * These six strings are what the info dialog displays; they are filled by the lookup callbacks
	 * or showTrackInfo and saved with instance state, and a null or empty value hides that
	 * section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being looked up; non-null means a lookup is pending, which onCreate turns
	 * into a zero max age for the playlist load.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info lookup; the progress dialog's cancel listener and onDestroy cancel it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Declared volatile; holds the URI of the last stream whose metadata came back null or empty,
	 * and isNewHtml returns false for that URI so the next info request for it shows the dialog
	 * without starting a StreamInfoTask.
	 */
	volatile String lastBadHtml;
	/**
	 * Whether the track types need the playlist manager; true selects the asynchronous load,
	 * expand and save path, false builds the playlist synchronously in onCreate.
	 */
	private boolean playlistExpandable;
	/**
	 * Reset to false in onCreate and after any start it triggers; while true, refreshList and
	 * playerConnection start track 0 once both playlist and service exist.
	 */
	private boolean playFirstOnLoad;
	/**
	 * True from onRetainCustomNonConfigurationInstance until the next onPause clears it.
	 */
	private boolean retainingConfig;

	// Music player members
	private int permissionRequestCode = -1;
	/**
	 * Track index for the pending sound-setting request, paired with permissionRequestCode (the
	 * menu group); -1 means nothing pending, and both are saved with instance state so
	 * onActivityResult can finish the request after recreation.
	 */
	private int pendingTrackIndex = -1;
	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created once by showToast and reused, so each new mode message replaces the text of the same
	 * toast instead of queuing another.
	 */
	private Toast toast = null;
	/**
	 * Both colors are overwritten by applyToolbarColors in onCreate and onToolbarSwatchReady;
	 * active tints the transport controls and time texts, inactive the idle shuffle and repeat
	 * indicators.
	 */
	private int activeColor = 0xdfffffff;
	private int inactiveColor = 0xdfffffff;
	/**
	 * Fixed feature switches: the first three decide which sound entries onCreateItemContextMenu
	 * adds, shareEnabled gates the per-track share entry and shareInActionBar keeps or removes the
	 * toolbar share item.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = false;
	private boolean shareInActionBar = false;
	/**
	 * Flipped on each blinker tick to alternate the current-time text between visible and
	 * invisible.
	 */
	private boolean timeBlinkVisible = false;
	/**
	 * Created with the activity on the main thread, so runnables posted from lookup callbacks run
	 * on the UI thread where dialogs and views may be touched.
	 */
	private final Handler handler = new Handler();
	/**
	 * Rotation of the default display, read once in onCreate.
	 */
	private int displayRotation = -1;
	/**
	 * Track requested through the "AutoPlayTrack" intent extra, -1 for none; whichever of
	 * refreshList or playerConnection first sees both a playlist and a service consumes it and
	 * resets it to -1.
	 */
	private int autoPlayTrack = -1;

	// State
	boolean showingTrackInfo;
	/**
	 * Records a refresh-wheel request made before the menu's refresh item existed;
	 * onCreateOptionsMenu honours it once the item is found.
	 */
	private boolean progressWhenReady;
	/**
	 * Refresh menu item, cached in onCreateOptionsMenu; null before the menu is built or when
	 * refresh was removed.
	 */
	private MenuItem refreshItem;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; true for expandable playlists.
	 */
	private boolean refreshNeeded;

	// UI controls
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * The playlist shown in the list; replaced by playlist manager broadcasts, or by the service's
	 * own object when playerConnection finds the same playlist there.
	 */
	private Playlist playlist;
	private AudioCacheApi loader;
	/**
	 * Looked up again by refreshPlayerUi and nulled in onStop, so position updates after a stop
	 * are dropped until the next refresh.
	 */
	private SeekBar seekBar;
	private TextView currentTimeView, totalTimeView, titleView;
	private ImageButton playButton, pauseButton;

	/**
	 * Play hands the whole playlist to the service and starts it at the playlist's current index;
	 * pause and stop are sent as service intents. Previous and next go through the service only
	 * when it holds this playlist, otherwise they just move the local cursor. Shuffle toggles
	 * between two modes and repeat cycles through three.
	 */
	@Override
	public void onClick(View v) {
		// A null view is ignored rather than reaching getId.
		if (v == null) {
			// Fail silently
			return;
		}

		switch(v.getId()) {
			case R.id.play:
				// Without a connected service the play tap does nothing.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1588498648_3b3026ea62.this, audioService.getClass());
					// Starts at the playlist cursor, or 0 with no playlist; for example after
					// pressing next twice while idle from track 0 the cursor is 2, so playback
					// starts at track 2.
					intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
					startService(intent);
					getEventName();
					getActivityTitleForAnalytics();
					AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_3b3026ea62");
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, Audioplayer_1588498648_3b3026ea62.this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Audioplayer_1588498648_3b3026ea62.this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.prev:
				// When another playlist (or none) is in the service, only the local cursor moves
				// and the list is redrawn to show the new selection; no playback starts.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, Audioplayer_1588498648_3b3026ea62.this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist == null) {
						Toast.makeText(Audioplayer_1588498648_3b3026ea62.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					else {
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case R.id.next:
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, Audioplayer_1588498648_3b3026ea62.this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist == null) {
						Toast.makeText(Audioplayer_1588498648_3b3026ea62.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					else {
						playlist.next(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case R.id.indicator_shuffle:
				// Any mode other than SEQUENTIAL counts as on, so the tap turns it off.
				if (getEffectiveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat:
				Playlist.RepeatMode rmode = getEffectiveRepeatMode();
				// OFF goes to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to OFF; any
				// other value leaves the mode as it is.
				switch (rmode) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
				break;
		}
	}

	@Override
	public void onItemClick(int trackIndex) {
		// Negative indices, such as RecyclerView.NO_POSITION (-1), are dropped before playTrack.
		if (trackIndex < 0) {
			return;
		}
		playTrack(trackIndex);
		getEventName();
		getActivityTitleForAnalytics();
		AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_3b3026ea62");
	}

	/**
	 * Order matters here: controls are inflated and wired first, the list and layout manager set
	 * up before state is restored, and only then is the playlist loaded or built, because
	 * refreshList needs recyclerView and layoutManager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1588498648_3b3026ea62_activity_title);

		// Add music controls
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		// setInflatedId(NO_ID) lets the inflated root keep the id from its own layout; a null
		// result hides the stub.
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}
		// The fields may already hold buttons, so a lookup is made only when they are null; the
		// same lazy lookup appears in updatePlayPauseButtons.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		ImageButton repeatIndicator = (ImageButton)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Retrieve instance state
        boolean gettingTrackInfo = false;
		// Keys read here must match those written in onSaveInstanceState; a missing key yields
		// null, false or the given default.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			permissionRequestCode = savedInstanceState.getInt("PermissionRequestCode", -1);
			pendingTrackIndex = savedInstanceState.getInt("PendingTrackIndex", -1);
			// A restored pending item means a lookup was under way; gettingTrackInfo then forces
			// the playlist load below to use max age 0.
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = (trackInfoItem != null);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The title is restored only when text was saved, so a fresh start keeps the layout's
			// text until refreshPlayerUi runs.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Retrieve intent content
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extra gives -1, meaning no track is requested.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		playFirstOnLoad = false;

		// When the manager is already loading or expanding, no second load is started and the
		// result arrives via PlaylistManagerReceiver; expandability is computed here only on a
		// fresh start, after recreation the restored value stands.
		if (Audioplayer_1588498648_3b3026ea62_PlaylistManager.isLoadingOrExpanding(this)) {
			// The playlist manager is already working on the playlist
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1588498648_3b3026ea62_track_types,
						R.array.Audioplayer_1588498648_3b3026ea62_track_files);
				refreshNeeded = playlistExpandable;
			}
			// Show refresh wheel
			if (Audioplayer_1588498648_3b3026ea62_PlaylistManager.isExpanding(this)) {
				// Only expansion shows the wheel here; a plain load in progress does not.
				showRefreshAction();
			}
		}
		else {
			// Check playlist expandability
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1588498648_3b3026ea62_track_types,
					R.array.Audioplayer_1588498648_3b3026ea62_track_files);

			// Expandable playlists are loaded from the saved file, with 86400000 ms (24 × 60 × 60
			// × 1000, one day) passed as the maximum age extra.
			if (playlistExpandable) {
				// Show refresh wheel
				refreshNeeded = true;

				// And no delay if asking for track info
				long maxAge = 86400000L;
				// A showing or pending info dialog passes a maximum age of 0 instead.
				if (showingTrackInfo || gettingTrackInfo) {
					maxAge = 0;
				}

				// And load the playlist
				loadPlaylist(maxAge);
			}
			else {
				// Just expand playlist synchronously
				Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
				// expandPlaylist sets the same key, kind and owner class, so both paths describe
				// the playlist alike; this one also gets the resource arrays directly.
				pe.key = "Audioplayer_1588498648_3b3026ea62/playlist_30";
				pe = pe.withResources(this,
						R.array.Audioplayer_1588498648_3b3026ea62_track_files,
						R.array.Audioplayer_1588498648_3b3026ea62_track_titles,
						R.array.Audioplayer_1588498648_3b3026ea62_track_descriptions,
						R.array.Audioplayer_1588498648_3b3026ea62_track_types);
				pe.kind = Playlist.PlaylistKind.AUTOMATIC;
				// The effective modes come from preferences first, so the new playlist starts in
				// the modes the user chose last time.
				pe.shuffleMode = getEffectiveShuffleMode();
				pe.repeatMode = getEffectiveRepeatMode();
				pe.ownerClass = this.getClass().getName();

				// refreshList installs the adapter; if the service is not yet connected it skips
				// the autoplay step and playerConnection handles autoPlayTrack later.
				playlist = pe.build();
				refreshList();
			}
		}

		// Set volume control stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Create ad
		LinearLayout parentLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		// onDelayedAdLoad loads the banner into the same layout again.
		AdHelper.loadBanner(this, parentLayout);

		// Get rotation
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).
				getDefaultDisplay();
		// A missing display leaves displayRotation at -1.
		if (display != null) {
			displayRotation = display.getRotation();
		}

		// Apply custom colors to player controls
		applyToolbarColors(-1);
	}

    /**
     * Each start re-reads the player type, binds AudioService and AudioCacheService when not
     * already bound, registers the three receivers that onStop removed, and redraws the controls.
     */
    @Override
	public void onStart() {
		super.onStart();

		// Load preferences
		playerType = PodcastPreferences.getPlayerType(this);

		// Make sure service is running
		if ((! serviceBound) && (! cacheBinding)) {
			// Set before bindService so a repeated onStart before the connection arrives does not
			// bind a second time.
			cacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev625086.app643414.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
			// The bind intent carries the START action and player type 0, with BIND_AUTO_CREATE
			// creating the service if needed.
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (! cacheBound) {
			// A false return leaves cacheBound false, so onStop will not try to unbind a
			// connection that was never made.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Listen for broadcasts from service
		if (audioServiceReceiver == null) {
			// The five actions here are the ones AudioServiceReceiver branches on; broadcasts go
			// through LocalBroadcastManager, so only senders in this process reach the receiver.
			IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev625086.app643414.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Listen for broadcasts from ringtone service
		if (ringtoneReceiver == null) {
			// SetRingtoneReceiver recognises these two actions and leaves the screen unchanged for
			// both.
			IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev625086.app643414.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		// Listen for broadcasts from playlist manager service
		if (playlistManagerReceiver == null) {
			// These five manager actions map one-to-one onto the branches of
			// PlaylistManagerReceiver.
			IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.Audioplayer_1588498648_3b3026ea62.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_3b3026ea62.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_3b3026ea62.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_3b3026ea62.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_3b3026ea62.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Initial UI updates
		refreshPlayerUi();
	}

	/**
	 * Key names must match those read in onCreate. The scroll offset is taken from the live scroll
	 * view only while the info dialog shows; otherwise its key is left out and onCreate falls back
	 * to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The pending item is written only when a lookup is under way, so its absence after
		// restore means no lookup.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putInt("PermissionRequestCode", permissionRequestCode);
		outState.putInt("PendingTrackIndex", pendingTrackIndex);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Only expandable playlists react: an EXPANDED status from the manager runs the expansion
	 * again, a SAVED status reloads the file with a one-day max age, and any other status does
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdHelper.resume();
			PlaylistStatus status = Audioplayer_1588498648_3b3026ea62_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Saving is skipped while the manager is already saving or expanding, so two writes to the
		// same file are not queued.
		if (playlistExpandable && (! Audioplayer_1588498648_3b3026ea62_PlaylistManager.isSavingOrExpanding(this))) {
			savePlaylist();
		}

		// The cache sync task is cancelled so it does not post a redraw after the activity
		// stopped.
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Unbinds when connected or while a bind is still pending, and clears both flags so the
		// next onStart binds again.
		if (serviceBound || cacheBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			cacheBinding = false;
		}
		// Stops the blinker and leaves the time text visible before the screen goes away.
		stopBlinking();
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Dropping the cached views makes setTrackTitle and refreshPlayerUi look them up again
		// after restart.
		titleView = null;
		seekBar = null;

		// Hide refresh wheel
		hideRefreshAction();
	}

	/**
	 * Cancels any running info lookup and drops the pending item and the service reference before
	 * the superclass tears down.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		super.onDestroy();
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1588498648_3b3026ea62_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Names of the activities treated as parents, read from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// The parent counts as reachable only when the checker reports the "material" theme.
		return reachabilityChecker.isTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * The share item survives only when shareInActionBar is true, and the refresh item only when
	 * refreshNeeded is true; keeping refreshItem here is what lets showRefreshAction and
	 * hideRefreshAction reach the wheel.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareInActionBar) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			// Remove share item
			menu.removeItem(R.id.share);
		}

		if (refreshNeeded) {
			refreshItem = menu.findItem(R.id.refresh);
			// A wheel requested before the menu existed is started now that the item is available.
			if (progressWhenReady) {
				showRefreshAction();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		// Delegates to the superclass overload that takes the inflater and a true flag.
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Each entry stores the action as its group id and the row's track index as its item id;
	 * onContextItemSelected reads both back. For row 4 with the default switches this adds track
	 * info (group 6), ringtone (group 1, only when a cellular radio exists), notification (2) and
	 * alarm (3), each with id 4; share is left out because shareEnabled is false.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int trackIndex) {
		if (playlist != null) {
			// An invalid index leaves the menu empty.
			if (playlist.isValidIndex(trackIndex)) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null) {
					menu.setHeaderTitle(item.title);
					menu.add(MENUGROUP_TRACK_INFO, trackIndex, 0, R.string.audio_context_menu_track_info);
				}
				else {
					// A null item at a valid index still gets a generic header but no track info
					// entry.
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled && hasCellularRadio()) {
					menu.add(MENUGROUP_RINGTONE, trackIndex, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationSoundEnabled) {
					menu.add(MENUGROUP_NOTIFICATION_SOUND, trackIndex, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmSoundEnabled) {
					menu.add(MENUGROUP_ALARM_SOUND, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(MENUGROUP_SHARE, trackIndex, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu opens, checking the submenu entries that match the effective
		// shuffle and repeat modes.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu smenu = item.getSubMenu();
			if (smenu != null) {
				Playlist.ShuffleMode mode = getEffectiveShuffleMode();
				int id = (mode == Playlist.ShuffleMode.SEQUENTIAL) ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem miSelected = smenu.findItem(id);
				if (miSelected != null) {
					miSelected.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu smenu = item.getSubMenu();
			if (smenu != null) {
				Playlist.RepeatMode mode = getEffectiveRepeatMode();
				// OFF and any unlisted mode check the repeat-off entry.
				int id = R.id.repeat_mode_off;
				switch (mode) {
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem miSelected = smenu.findItem(id);
				if (miSelected != null) {
					miSelected.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true and is set false only for unknown items or repeat items with no playlist;
		// the final return hands those to the superclass.
		boolean handled = true;
		String text;

		// Handle item selection
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				if (playlist != null && playlist.getCurrentIndex() != -1) {
					layoutManager.scrollToPosition(playlist.getCurrentIndex());
				} else {
					Toast.makeText(Audioplayer_1588498648_3b3026ea62.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.refresh:
				// The scroll position is saved before expanding, so refreshList can restore it
				// when PLAYLIST_EXPANDED rebuilds the list.
				saveListState();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				AnalyticsHelper.logEvent("Audio", "Refresh", "Audioplayer_1588498648_3b3026ea62");
				break;
			case R.id.shuffle_mode_off:
				// Menu choices pass no toast text, so only the checked state shows the change.
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = true;
				break;
			case R.id.repeat_mode_off:
				// Repeat choices with no playlist report not handled, while shuffle choices are
				// applied regardless.
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				}
				else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				}
				else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				}
				else {
					handled = false;
				}
				break;
			case R.id.share:
				text = "";
				// Share text fallback order: service's now-playing text plus remote URI, then the
				// local current item, then a line built from AppIdentity.getAppName.
				if ((audioService != null) && audioService.isPrepared()) {
					String title = audioService.getNowPlayingText();
					// A now-playing text that is empty or equals the no_track string is ignored.
					// Example: prepared service with text "Song A" and a remote current item gives
					// the listening_to string for "Song A", a space, then the item's URI.
					if ((title != null) && (title.length() > 0) &&
							(! title.equals(getString(R.string.no_track)))) {

						text = getString(R.string.listening_to, title);
					}
					AudioItem item2 = audioService.getCurrentItem();
					if (item2 != null) {
						// Only remote items add their URI; a local item contributes only the
						// now-playing text.
						if (item2.isRemote()) {
							if (text.length() > 0) {
								text += " ";
							}
							text += item2.uri;
						}
					}
				}
				else if (playlist != null) {
					// formatNowPlaying already returns the listening_to wrapping, or an empty
					// string when the item has neither title nor URI.
					if (playlist.getCurrentIndex() != -1) {
                        text = formatNowPlaying(playlist.getCurrentItem());
					}
				}
				// An empty text from every branch falls back to the app name from AppIdentity in
				// the same listening_to string.
				if (text.length() == 0) {
					String stationName = AppIdentity.getAppName(this, statusCode);
					text = getString(R.string.listening_to, stationName);
				}
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(sendIntent);
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			default:
				handled = false;
				break;
		}

		// Items handled here return true without reaching the superclass.
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * The item id is the track index and the group id picks the action. Recognised groups return
	 * true even when a guard such as a missing playlist or service stops the action.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent intent;

		// An id of -1 is not a track row, so it goes straight to the superclass.
		if (id == -1) {
			return super.onContextItemSelected(item);
		}

		int groupId = item.getGroupId();
		if (groupId == MENUGROUP_RINGTONE) {
			// Each sound group first needs write-settings access, which canWriteSettings treats as
			// granted before API 23; otherwise the dialog records the group and index and sends
			// the user to system settings.
			if (ringtoneEnabled) {
				if (canWriteSettings()) {
					setSoundWithPermission(MENUGROUP_RINGTONE, id);
				}
				else {
					requestWriteSettingsPermission(MENUGROUP_RINGTONE, id);
				}
			}
		}
		else if (groupId == MENUGROUP_NOTIFICATION_SOUND) {
			if (notificationSoundEnabled) {
				if (canWriteSettings()) {
					setSoundWithPermission(MENUGROUP_NOTIFICATION_SOUND, id);
				}
				else {
					requestWriteSettingsPermission(MENUGROUP_NOTIFICATION_SOUND, id);
				}
			}
		}
		else if (groupId == MENUGROUP_ALARM_SOUND) {
			if (alarmSoundEnabled) {
				if (canWriteSettings()) {
					setSoundWithPermission(MENUGROUP_ALARM_SOUND, id);
				}
				else {
					requestWriteSettingsPermission(MENUGROUP_ALARM_SOUND, id);
				}
			}
		}
		else if (groupId == MENUGROUP_TRACK_INFO) {
			// Storing the item before showDialog matters: onPrepareDialog for the progress dialog
			// reads trackInfoItem to start the lookup.
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(id);
				if (audioItem != null) {
					trackInfoItem = audioItem;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
		}
		else if (groupId == MENUGROUP_SHARE) {
			if (shareEnabled) {
				intent = null;
				int errorId = -1;
				// Errors are collected into errorId and shown as a toast; the share intent is
				// built only when the item exists.
				if (playlist == null) {
					errorId = R.string.error_no_playlist;
				}
				else {
					AudioItem audioItem = playlist.getItem(id);
					if (audioItem == null) {
						errorId = R.string.error_could_not_get_selected_item;
					}
					else {
						String text = formatNowPlaying(audioItem);
						if (text.length() == 0) {
							String stationName = AppIdentity.getAppName(this, statusCode);
							text = getString(R.string.listening_to, stationName);
						}
						intent =  new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, text);
					}
				}
				if (errorId != -1) {
					Toast.makeText(this, errorId, Toast.LENGTH_LONG).show();
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		}
		else if (groupId == MENUGROUP_PLAY_MP3_TRACK) {
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(id);
				// Only remote, non-live items go through the cache: the play intent is wrapped in
				// a PendingIntent that the cache service fires after the download, together with a
				// pending load intent for the playlist manager.
				if ((audioItem != null) && audioItem.isRemote() && (! audioItem.source.isLiveStream())) {
					// Each PendingIntent gets a fresh request code from IdGenerator.next, so
					// separate downloads do not reuse one PendingIntent.
					int requestId = IdGenerator.next();

					Playlist pl = playlist;
					// assetPool holds the item's title and becomes the TITLE extra only when
					// non-empty.
					String assetPool = audioItem.title;

					Intent playIntent = new Intent("com.mivorio.dev625086.app643414.audio.action.PLAY", null, this, AudioService.class);
					playIntent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", id);
					playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);

					if (pl != null) {
						playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_ID", pl.id);
					}
					playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_MANAGER_PREFIX",
							Audioplayer_1588498648_3b3026ea62_PlaylistManager.getPreferencesName());

					if ((assetPool != null) && (! assetPool.isEmpty())) {
						playIntent.putExtra("com.mivorio.dev625086.app643414.extra.TITLE", assetPool);
					}

					Intent loadIntent = Audioplayer_1588498648_3b3026ea62_PlaylistManager.createLoadIntent(this,
							SAVED_PLAYLIST_FILENAME);
					PendingIntent loadPendingIntent = PendingIntent.getService(this,
							IdGenerator.next(), loadIntent, 0);
					playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

					PendingIntent autoPlayIntent = PendingIntent.getService(this, requestId, playIntent, 0);
					if (autoPlayIntent != null) {
						// With the cache service bound the download starts directly; otherwise the
						// service is started with a DOWNLOAD intent carrying the same URI,
						// autoplay flag and PendingIntent.
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.uri, false, true, autoPlayIntent);
						}
						else {
							intent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY_INTENT", autoPlayIntent);
							startService(intent);
						}
						getEventName();
						getActivityTitleForAnalytics();
						AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_3b3026ea62");
					}
					else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		else if ((groupId == MENUGROUP_PLAY_TRACK) || (groupId == MENUGROUP_REPLAY_TRACK)) {
			// Play and replay both go through playTrack, which also binds the player service if
			// needed.
			playTrack(id);
			getEventName();
			getActivityTitleForAnalytics();
			AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_3b3026ea62");
		}
		else if (groupId == MENUGROUP_PRELOAD_TRACK) {
			if (playlist != null) {
				AudioItem item2 = playlist.getItem(id);
				// Preloading applies only to remote, non-live items and queues without autoplay.
				if ((item2 != null) && item2.isRemote() && (! item2.source.isLiveStream())) {
					if (audioCacheService != null) {
						audioCacheService.queueDownload(item2.uri);
					}
					else {
						intent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", item2.uri);
						intent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
			}
		}
		else if (groupId == MENUGROUP_CANCEL_PRELOAD) {
			if (playlist != null) {
				// Cancelling a preload needs the bound cache service; there is no intent fallback
				// here.
				if (audioCacheService != null) {
					AudioItem item2 = playlist.getItem(id);
					if (item2 != null) {
						audioCacheService.cancelDownload(item2.uri);
					}
				}
			}
		}
		else if ((groupId == MENUGROUP_FORCE_PAUSE) || (groupId == MENUGROUP_FORCE_STOP)) {
			// Acts only when the row is the current track of the playlist the service holds;
			// autostart is turned off first, then pause or stop is sent.
			if ((audioService != null) && (playlist != null)
					&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
				audioService.startIndex = 0;
				audioService.setAutoStart(false);
				if (groupId == MENUGROUP_FORCE_PAUSE) {
					intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
				}
				else {
					intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
				}
				startService(intent);
			}
		}
		else if (groupId == MENUGROUP_FORCE_RESET) {
			if ((audioService != null) && (playlist != null)) {
				boolean active = false;
				// For the service's current track the position seeks to 0 and the cached progress
				// is reset; for any other row only the cached progress is reset, which needs the
				// cache service. The list is redrawn only when one of these ran.
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
					audioService.startIndex = 0;
					audioService.setAutoStart(false);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(id), 0);
					}
					active = true;
				}
				else if (audioCacheService != null) {
					audioCacheService.setProgress(playlist.getUri(id), 0);
					active = true;
				}
				if (active) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		else if (groupId == MENUGROUP_DELETE_FROM_CACHE) {
			if (playlist != null) {
				AudioItem item2 = playlist.getItem(id);
				if (item2 != null) {
					if (audioCacheService != null) {
						// With the cache service bound the file is deleted directly; otherwise a
						// DELETE intent carries the URI.
						audioCacheService.deleteCachedFile(item2.uri);
					}
					else {
						intent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", item2.uri);
						startService(intent);
					}
				}
			}
		}
		else {
			return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg;
		AlertDialog.Builder builder;
		ProgressDialog progressDlg;

		// The info dialog is built from a freshly inflated layout that becomes trackInfoView; both
		// OK and cancel clear showingTrackInfo. The progress dialog is indeterminate and its
		// cancel stops the lookup.
		switch (id) {
			case DIALOG_SHOWING_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
							}
						});

				dlg = builder.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				progressDlg = new ProgressDialog(this);
				dlg = progressDlg;

				progressDlg.setMessage(getString(R.string.getting_track_info));
				progressDlg.setIndeterminate(true);
				progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cleanup runs only when a task is recorded; removeDialog discards the
						// managed dialog so the next showDialog creates a new one.
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
                            trackInfoItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				break;
			default:
				dlg = super.onCreateDialog(id);
		}

		return dlg;
	}

	/**
	 * Called on every showDialog. For the info dialog it fills each section from the trackInfo
	 * fields; for the progress dialog it starts the lookup for trackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dlg) {
		super.onPrepareDialog(id, dlg);

		if (id == DIALOG_SHOWING_TRACK_INFO) {
			// Nothing is filled unless showingTrackInfo is set and the layout exists.
			if (showingTrackInfo && (trackInfoView != null)) {
				// Title
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					String text;
					// A missing or empty title shows the track_has_no_title string.
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						text = trackInfoTitle;
					}
					else {
						text = getString(R.string.track_has_no_title);
					}
					titleText.setText(text);
				}
				// Artist
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// Artist, album, year, Shoutcast and description follow one rule: heading, divider
				// and text become visible together when the value is non-empty, and all three are
				// hidden otherwise.
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				// Album
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				// Year
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				// Shoutcast details
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				// Description
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the new description text has been
                        // laid out; the offset is 0 for a fresh lookup and the saved value after
                        // recreation.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}});
						}
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Copied into a final local so the listeners below keep the item even after
			// trackInfoItem is cleared.
			final AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				// For a live stream a StreamInfoTask runs on the URI unless it is the last URI
				// that gave no metadata, in which case the dialog shows at once with empty
				// metadata.
				if (audioItem.source.isLiveStream()) {
					if (isNewHtml(audioItem.uri)) {
						trackInfoItem = audioItem;
						StreamInfoTask.Listener listener = new StreamInfoTask.Listener() {
							@Override
							public void onStreamInfo(StreamMetadata metadata) {
								// Null and the shared empty instance (compared by identity) both
								// mark the URI as giving no metadata.
								if (metadata == null || metadata == StreamMetadata.empty()) {
									lastBadHtml = audioItem.uri;
								}
								showTrackInfo(audioItem, metadata);
							}
						};

						StreamInfoTask task = new StreamInfoTask(listener);
                        trackInfoTask = task;
						task.execute(new String[] { audioItem.uri });
					}
					else {
						showTrackInfo(audioItem, StreamMetadata.empty());
					}
				}
				else {
					trackInfoItem = audioItem;
					// The listener clears the pending state, then posts to the UI thread: the ID3
					// title is used when non-empty, else the item's title; artist, album and year
					// come from the tag, or are blanked when no tag info arrived.
					TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
						@Override
						public void onTrackInfo(final TrackInfo id3Info) {
							trackInfoTask = null;
							trackInfoItem = null;

							handler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(DIALOG_GETTING_TRACK_INFO);
									if (id3Info != null) {
										if ((id3Info.title != null) && (id3Info.title.length() > 0)) {
											trackInfoTitle = id3Info.title;
										}
										else {
											trackInfoTitle = audioItem.title;
										}
										trackInfoArtist = id3Info.artist;
										trackInfoAlbum = id3Info.album;
										trackInfoYear = id3Info.year;
									}
									else {
										trackInfoTitle = audioItem.title;
										trackInfoArtist = trackInfoAlbum = trackInfoYear = "";
									}
									trackInfoShoutcast = "";
									trackInfoScrollY = 0;
									trackInfoDescription = audioItem.description;

									showingTrackInfo = true;
									showDialog(DIALOG_SHOWING_TRACK_INFO);
								}});
						}
					};
					// Asset paths get the playlist folder prefixed when it is non-empty; for
					// folder "music" and URI "a.mp3" the file opened is "music/a.mp3".
					if (audioItem.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(listener);
						trackInfoTask = task;

						try {
							String assetPath = audioItem.uri;
							String assetFolder = (playlist != null) ? playlist.folder : null;
							if ((assetFolder != null) && (! "".equals(assetFolder))) {
								assetPath = assetFolder + "/" + assetPath;
							}

							AssetFileDescriptor afd = getAssets().openFd(assetPath);
							task.execute(new AssetFileDescriptor[] { afd });
						}
						catch (IOException ex) {
							ex.printStackTrace();

							trackInfoTask = null;
							trackInfoItem = null;

							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFO);
										trackInfoTitle = audioItem.title;
										trackInfoArtist = trackInfoAlbum = trackInfoYear = "";
										trackInfoShoutcast = "";
										trackInfoScrollY = 0;
										trackInfoDescription = audioItem.description;

										showingTrackInfo = true;
										showDialog(DIALOG_SHOWING_TRACK_INFO);
									}});
							}
						}
					}
					else {
						// Any other item is read by a FileInfoTask on its URI with the same
						// listener.
						FileInfoTask task = new FileInfoTask(listener);
						trackInfoTask = task;
						task.execute(new String[]{ audioItem.uri });
					}
				}
			}
			else {
				// With no pending item the progress dialog is removed by a posted runnable, so
				// removal runs after this prepare call returns.
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}});
				}
			}
		}
	}

	/**
	 * Back from the system write-settings screen: if access is now granted and a request is
	 * pending, it continues to setSoundWithPermission, which goes on to the storage permission;
	 * otherwise the pending request is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case REQUEST_WRITE_SETTINGS:
				if (canWriteSettings()) {
					if ((permissionRequestCode != -1) && (pendingTrackIndex != -1)) {
						setSoundWithPermission(permissionRequestCode, pendingTrackIndex);
					}
				}
				else {
					permissionRequestCode = -1;
					pendingTrackIndex = -1;
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The request code is the menu group that setSoundWithPermission used, so each group maps to
	 * its RingtoneManager type; a denied or cancelled request arrives with empty arrays and sets
	 * nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case MENUGROUP_RINGTONE: {
				// If request is canceled, the result arrays are empty.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

				    // Permission was granted
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case MENUGROUP_NOTIFICATION_SOUND: {
				// If request is canceled, the result arrays are empty.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

				    // Permission was granted
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case MENUGROUP_ALARM_SOUND: {
				// If request is canceled, the result arrays are empty.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

				    // Permission was granted
					setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		// Cleared after every branch, granted, denied or unknown, so a stale index cannot be
		// reused.
		permissionRequestCode = -1;
		pendingTrackIndex = -1;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that a configuration change is retaining state; onPause clears it.
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onPause() {
		super.onPause();

		// The first visible row and playback state are saved on every pause.
		saveListState();

		retainingConfig = false;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout parentLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdHelper.loadBanner(this, parentLayout);
	}

	@Override
	protected void onToolbarSwatchReady(int vibrant, int text) {
		// -1 means no vibrant color, leaving the controls' background unchanged; the text color
		// passes on, where -1 makes applyToolbarColors derive colors from the theme.
		if (vibrant != -1) {
			swatchColor = vibrant;
			LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(swatchColor);
			}
		}
		applyToolbarColors(text);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	private static String getEventName() {
		// Evaluates to "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
	 */
	static final int DIALOG_SHOWING_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Request code for the write-settings screen. The MENUGROUP values are context menu group ids,
	 * and the first three also serve as runtime permission request codes, so those codes must
	 * differ from other request codes used here.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;
	static final int MENUGROUP_RINGTONE = 1;
	static final int MENUGROUP_NOTIFICATION_SOUND = 2;
	static final int MENUGROUP_ALARM_SOUND = 3;
	static final int MENUGROUP_SHARE = 4;
	static final int MENUGROUP_TRACK_INFO = 6;
	static final int MENUGROUP_PLAY_MP3_TRACK = 11;
	static final int MENUGROUP_PRELOAD_TRACK = 12;
	static final int MENUGROUP_CANCEL_PRELOAD = 13;
	static final int MENUGROUP_PLAY_TRACK = 14;
	static final int MENUGROUP_REPLAY_TRACK = 15;
	static final int MENUGROUP_FORCE_PAUSE = 16;
	static final int MENUGROUP_FORCE_STOP = 17;
	static final int MENUGROUP_FORCE_RESET = 18;
	static final int MENUGROUP_DELETE_FROM_CACHE = 19;

	// Music player constants
	private static final String PREF_SHUFFLE_MODE = "PLAYLIST_MODE";
	/**
	 * Keys in the getAudioPrefs file; the shuffle mode is stored under "PLAYLIST_MODE". Both hold
	 * enum names read back with valueOf.
	 */
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	/**
	 * File the playlist manager loads, saves and expands into; the cache autoplay path uses it for
	 * its load intent too.
	 */
	private static final String SAVED_PLAYLIST_FILENAME = "Audioplayer_1588498648_3b3026ea62_playlist.json";

	/**
	 * Receives broadcasts from the audio service.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Every broadcast is ignored unless the service holds this playlist, so another screen's
		 * playback does not change these controls.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String stateText;
			String title;
			String message;

			if (! isPlayingThisPlaylist()) {
				// Not interested
				return;
			}

			if ("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED".equals(action)) {
				stateText = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.STATE");
				intent.getIntExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateText);
				switch (state) {
					// Preparing shows the service's now-playing text, switches to the pause
					// button, stops blinking and rewinds the position to 0:00.
					case Preparing:
						if (audioService != null) {
							title = audioService.getNowPlayingText();
							setTrackTitle(title);
						}
						updatePlayPauseButtons(true);
						stopBlinking();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;
					case Playing:
						refreshPlayerUi();
						updatePlayPauseButtons(true);
						stopBlinking();
						break;
					// Paused starts the blinker, so the current time flashes until play or stop.
					case Paused:
						updatePlayPauseButtons(false);
						if (blinker != null) {
							blinker.start();
						}
						break;
					case Stopped:
						// The seek bar is looked up again because onStop may have nulled it; the
						// title is cleared unless it already shows the no_track string.
						if (seekBar == null) {
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						updatePlayPauseButtons(false);
						stopBlinking();
						if (statusText != null) {
							if (! statusText.equals(getString(R.string.no_track))) {
								setTrackTitle("");
							}
						}
						break;
					default:
						break;
				}

				// Refresh the adapter, if possible
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				// Every state change redraws the rows so their playing state matches the service.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are dropped when no seek bar is cached.
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev625086.app643414.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				title = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.NOW_PLAYING_TEXT");
				// Empty text shows no_track. With the service stopped and the title showing
				// anything but no_track, the new text is replaced by an empty title, matching the
				// Stopped case.
				if ((title == null) || (title.length() == 0)) {
					title = getString(R.string.no_track);
				}
				else if (audioService != null) {
					if (audioService.getState() == AudioService.PlaybackState.Stopped) {
						if (statusText != null) {
							if (! statusText.equals(getString(R.string.no_track))) {
								title = "";
							}
						}
					}
				}
				setTrackTitle(title);
			}
			else if ("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED".equals(action)) {
				// Do nothing
			}
			else if ("com.mivorio.dev625086.app643414.broadcast.ERROR".equals(action)) {
				message = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.ERROR_MESSAGE");
				// An error message is shown in the title line, and only when present.
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Receives broadcasts from the Set Ringtone service.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Do nothing
			}
			else if ("com.mivorio.dev625086.app643414.SetRingtoneService.ERROR".equals(action)) {
				// Do nothing
			}
		}
	}

	/**
	 * Receives broadcasts from the playlist manager service.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		/**
		 * LOADED and EXPANDED both take the manager's current playlist, reapply the effective
		 * modes, merge it into the service and rebuild the list; LOADED also saves it and restarts
		 * blinking when paused. NOT_LOADED falls back to expansion, and an ERROR_EXPANDING status
		 * hides the wheel.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_3b3026ea62.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// False when there is no service or it holds a different playlist; a service with
				// no playlist counts as true. It is computed before playlist is replaced.
				boolean playlistInService = true;
				if ((audioService == null) || ((audioService.getPlaylist() != null)
						&& (! audioService.getPlaylist().isSamePlaylist(playlist)))) {
					playlistInService = false;
				}
				Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
				Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();

				Playlist newPlaylist = Audioplayer_1588498648_3b3026ea62_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					// The saved preference modes overwrite whatever modes the loaded playlist
					// carried.
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					mergePlaylist(playlist);
					refreshList();
					updateShuffleIcon(getEffectiveShuffleMode());
					updateRepeatIcon(getEffectiveRepeatMode());

					// Save playlist (in case items were added)
					savePlaylist();

					// playlistInService was computed against the old list. mergePlaylist has
					// usually handed the list over already, and this repeats it with
					// startIndex cleared.
					if (playlistInService) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}

					refreshPlayerUi();
					if ((audioService != null) && isPlayingThisPlaylist() &&
							(audioService.getState() == AudioService.PlaybackState.Paused)) {

						if (blinker != null) {
							blinker.start();
						}
					}
				}
			}
			else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_3b3026ea62.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Nothing could be loaded, so the playlist is rebuilt by expansion, which saves
				// the file afterwards.
				expandPlaylist();
			}
			else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_3b3026ea62.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playlistInService = true;
				if ((audioService == null) || ((audioService.getPlaylist() != null)
						&& (! audioService.getPlaylist().isSamePlaylist(playlist)))) {
					playlistInService = false;
				}
				Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
				Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();

				Playlist newPlaylist = Audioplayer_1588498648_3b3026ea62_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					mergePlaylist(playlist);
					refreshList();
					updateShuffleIcon(getEffectiveShuffleMode());
					updateRepeatIcon(getEffectiveRepeatMode());

					if (playlistInService) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}

				// The wheel is hidden even when the manager returned no playlist.
				hideRefreshAction();
			}
			else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_3b3026ea62.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Do nothing
			}
			else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_3b3026ea62.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// The STATUS extra is parsed as a PlaylistStatus name; only ERROR_EXPANDING
					// has an effect.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
						case ERROR_EXPANDING:
							hideRefreshAction();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Brings the cache states of the playlist items in line with the player.
	 */
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Set by cacheConnection before execute; the background pass reads the activity's playlist
		 * and services through it.
		 */
		Audioplayer_1588498648_3b3026ea62 activity;

		/**
		 * Walks every playlist item, checking for cancellation each time. For downloaded items it
		 * syncs the merged flag with the cache setting and file existence, requeues queued remote
		 * items when auto download is on, and stops stale PLAYING or STREAMING marks; then it
		 * marks the service's current item. Returns whether anything changed.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			Playlist currentList = activity.playlist;
			AudioService playerService = activity.audioService;
			boolean changed = false;

			if ((currentList != null) && (activity.audioCacheService != null)) {
				boolean useCache = CacheSettings.isCacheEnabled();
				boolean cachePreFetch = CacheSettings.isAutoDownload();

				if (playerService != null) {
					boolean currentPlaylist = currentList.isSamePlaylist(playerService.getPlaylist());
					// When the service holds another playlist, AudioItem.empty() is the comparison
					// item.
					AudioItem currentItem = currentPlaylist ?
							playerService.getCurrentItem() : AudioItem.empty();
					AudioItem playlistItem;
					String itemUri;
					int pcount = currentList.size();
					for (int i = 0; i < pcount; i++) {
						if (isCancelled()) {
							break;
						}

						playlistItem = currentList.getItem(i);
						if (playlistItem != null) {
							itemUri = playlistItem.uri;
							boolean current = playlistItem.isSameTrack(currentItem);
							if (activity.audioCacheService.isDownloaded(itemUri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(itemUri);
								// Sync merged state
								if (cacheItem.merged) {
									if (! (useCache && activity.cachedFileExists(cacheItem.fileName))) {
										activity.audioCacheService.setMerged(itemUri, false);
										changed = true;
									}
								}
								else {
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
										if (useCache && activity.cachedFileExists(cacheItem.fileName)) {
											activity.audioCacheService.setMerged(itemUri, true);
										}
										else {
											activity.audioCacheService.setStatus(itemUri,
													CacheItem.CacheState.NONE);
										}
										changed = true;
									}
								}

								// The state comes from the CacheItem fetched above, before the
								// merged or status updates in this pass.
								CacheItem.CacheState state = cacheItem.state;
								// With auto download on, a QUEUED remote, non-live item is queued
								// again with the cache service.
								if (cachePreFetch && (state == CacheItem.CacheState.QUEUED)) {
									if (playlistItem.isRemote()) {
										if (! playlistItem.source.isLiveStream()) {
											activity.audioCacheService.queueDownload(
												playlistItem.uri);
										}
									}
								}
								else if ((state == CacheItem.CacheState.PLAYING) ||
										(state == CacheItem.CacheState.STREAMING)) {

									// Only the current item may be playing
									if ((! currentPlaylist) || (! current)) {
										activity.audioCacheService.setStatus(itemUri,
												CacheItem.CacheState.STOPPED);
										changed = true;
									}
								}
							}

							// Update the status of the current item
							if (currentPlaylist && current) {
								if (playerService.isPlaying()) {
									if (playerService.isStreaming()) {
										activity.audioCacheService.setStatus(itemUri,
												CacheItem.CacheState.STREAMING);
									}
									else {
										activity.audioCacheService.setStatus(itemUri,
												CacheItem.CacheState.PLAYING);
									}
									changed = true;
								}
								else if (playerService.isPaused()) {
									activity.audioCacheService.setStatus(itemUri,
											CacheItem.CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
				else {
					// Without a player service only the merged-flag sync runs; playing marks are
					// left alone.
					int pcount = currentList.size();
					for (int i = 0; i < pcount; i++) {
						if (isCancelled()) {
							break;
						}

						AudioItem playlistItem = currentList.getItem(i);
						if (playlistItem != null) {
							String itemUri = playlistItem.uri;
							if (activity.audioCacheService.isDownloaded(itemUri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(itemUri);
								// Sync merged state
								if (cacheItem.merged) {
									if (! (useCache && activity.cachedFileExists(cacheItem.fileName))) {
										activity.audioCacheService.setMerged(itemUri, false);
										changed = true;
									}
								}
								else {
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
										if (useCache && activity.cachedFileExists(cacheItem.fileName)) {
											activity.audioCacheService.setMerged(itemUri, true);
										}
										else {
											activity.audioCacheService.setStatus(itemUri,
													CacheItem.CacheState.NONE);
										}
										changed = true;
									}
								}
							}
						}
					}
				}
			}
			else if (currentList != null) {
				AudioCacheService cacheService = activity.audioCacheService;
			}

			return changed;
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * The list is redrawn only when the task was not cancelled and the pass reported a change.
		 */
		@Override
		protected void onPostExecute(Object result) {
			boolean changed = (Boolean)result;
			if (! isCancelled()) {
				if (changed) {
					if (activity.recyclerView != null) {
						RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	/**
	 * False with no cache service or a null or empty name; otherwise the name is resolved through
	 * getFilePath and checked on disk.
	 */
	private boolean cachedFileExists(String path) {
		return (audioCacheService != null) && (path != null) && (path.length() > 0)
				&& new File(audioCacheService.getFilePath(path)).exists();
	}

	/**
	 * Builds "title (album, artist, year)" from whichever parts are non-empty and adds the URI for
	 * remote items. Example: title "Song", album "Alb", artist "Art", no year gives "Song (Alb,
	 * Art)". With no title, the URI alone is used, remote or not.
	 */
	private String formatNowPlaying(AudioItem item) {
		String text = "";

		if (item != null) {
			String title = item.title;
			if ((title != null) && (title.length() > 0)) {
				text = title;
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean haveAlbum = ((album != null) && (album.length() > 0));
				boolean haveArtist = ((artist != null) && (artist.length() > 0));
				boolean haveYear = ((year != null) && (year.length() > 0));

				// The parentheses appear only when at least one of album, artist or year is
				// present, joined by ", " in that order.
				if (haveAlbum || haveArtist || haveYear) {
					text += " (";
					if (haveAlbum) {
						text += album;
						if (haveArtist) {
							text += ", " + artist;
						}
						if (haveYear) {
							text += ", " + year;
						}
					}
					else if (haveArtist) {
						text += artist;
						if (haveYear) {
							text += ", " + year;
						}
					}
					else if (haveYear) {
						text += year;
					}
					text += ")";
				}

				if (item.isRemote()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.uri;
				}
			}
			else if ((item.uri != null) && (item.uri.length() > 0)) {
				text = item.uri;
			}
		}

		// A non-empty result is wrapped in the listening_to string. With no title and no URI, an
		// empty string is returned so the callers' app-name fallback applies.
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Records the request, then checks the storage permission. If missing, it asks the system
	 * (after a rationale dialog when suggested), using the menu group as request code so
	 * onRequestPermissionsResult can map it back; if present, it sets the sound now and clears the
	 * pending request.
	 */
	private void setSoundWithPermission(int type, int trackIndex) {
		permissionRequestCode = type;
		pendingTrackIndex = trackIndex;

		int permissionCheck = ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				// Explain first, then request the permission if the user agrees
				showChoiceDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick (DialogInterface dialog, int which){
								// OK requests the permission with the recorded group code; Cancel
								// clears the pending request, as does dismissing the dialog.
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(
												Audioplayer_1588498648_3b3026ea62.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionRequestCode);
										break;
									default:
										permissionRequestCode = -1;
										pendingTrackIndex = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								permissionRequestCode = -1;
								pendingTrackIndex = -1;
							}
						});
			}
			else {

				// No explanation needed, we can request the permission.

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						type);
			}
		}
		else {
			// Permission already granted
			switch (type) {
				// Each menu group maps to its RingtoneManager type; an unknown group sets nothing.
				case MENUGROUP_RINGTONE:
					setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case MENUGROUP_NOTIFICATION_SOUND:
					setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case MENUGROUP_ALARM_SOUND:
					setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			permissionRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Gives the label shown in error toasts; any type other than ringtone, notification or alarm
	 * throws IllegalArgumentException, and every call here passes one of those three.
	 */
	private String getSoundTypeName(int soundType) {
		int id;
		switch (soundType) {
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
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return getString(id);
	}

	/**
	 * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
	 * a cellular radio when setting a ringtone; each failure shows a toast. Otherwise
	 * SetRingtoneService is started with the item, the playlist folder and the type.
	 */
	private void setAsRingtone(int trackIndex, int soundType) {
		if (!isExternalStorageMounted()) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
		else {
			if (playlist != null) {
				AudioItem audioItem = null;

				if (playlist.isValidIndex(trackIndex)) {
					audioItem = playlist.getItem(trackIndex);
				}
				if (audioItem != null) {
					if (audioItem.source.isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(soundType)),
										Toast.LENGTH_LONG).show();
					}
					else if ((! hasCellularRadio()) && (soundType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The same click listener serves OK and Cancel, told apart by the which argument; back or an
	 * outside tap goes to the cancel listener.
	 */
	private void showChoiceDialog(String request,
								  DialogInterface.OnClickListener clickListener,
								  DialogInterface.OnCancelListener cancelListener)
	{
		new AlertDialog.Builder(this)
				.setMessage(request)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener)
				.create().show();
	}

	/**
	 * Puts a new automatic playlist without resource arrays into the manager's static slot, then
	 * starts the EXPAND action with the resource array ids, file name and save-after-expanding
	 * flag. The result arrives as PLAYLIST_EXPANDED.
	 */
	private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_3b3026ea62.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audioplayer_1588498648_3b3026ea62_PlaylistManager.class);
		Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
		pe.key = "Audioplayer_1588498648_3b3026ea62/playlist_30";
		pe.kind = Playlist.PlaylistKind.AUTOMATIC;
        pe.shuffleMode = getEffectiveShuffleMode();
		pe.repeatMode = getEffectiveRepeatMode();
		pe.ownerClass = getClass().getName();
        // Set before startService, so the manager finds this playlist when it handles the intent.
        Audioplayer_1588498648_3b3026ea62_PlaylistManager.setCurrentPlaylist(pe.build());
		intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1588498648_3b3026ea62_track_files);
		intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1588498648_3b3026ea62_track_titles);
		intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1588498648_3b3026ea62_track_descriptions);
		intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1588498648_3b3026ea62_track_types);
		intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		// Make sure refresh indicator is visible
		showRefreshAction();
	}

	/**
	 * Passes the current playlist through the manager's static slot and starts a SAVE to the
	 * playlist file; the PLAYLIST_SAVED broadcast changes nothing here.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_3b3026ea62.PlaylistManager.action.SAVE", null,
				Audioplayer_1588498648_3b3026ea62.this, Audioplayer_1588498648_3b3026ea62_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILENAME);
        Audioplayer_1588498648_3b3026ea62_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The max age travels as a millisecond extra; 0 and 86400000 (one day) are the values passed
	 * here.
	 */
	private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_3b3026ea62.PlaylistManager.action.LOAD", null,
                Audioplayer_1588498648_3b3026ea62.this, Audioplayer_1588498648_3b3026ea62_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Null or empty text shows nothing; otherwise the single reused toast gets the new text.
	 */
	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Clears the pending lookup, then on the UI thread builds the title and Shoutcast block.
	 * Example: item "Radio" with song "Tune" gives "Radio", a blank line, then "Tune". The block
	 * is five lines (status, current and unique listeners, peak, maximum, bitrate) joined by the
	 * platform line separator.
	 */
	void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		trackInfoTask = null;
		trackInfoItem = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);

					String shoutcast = "";
					// Without usable metadata the title is the item's title alone and the
					// Shoutcast section stays empty and hidden.
					if ((metadata == null) || (metadata == StreamMetadata.empty())) {
						trackInfoTitle = item.title;
					}
					else {
						String lf = System.getProperty("line.separator");
						if (metadata.getSongTitle().length() > 0) {
							trackInfoTitle = item.title + lf + lf + metadata.getSongTitle();
						}
						else {
							trackInfoTitle = item.title;
						}

						// Any non-zero online value counts as online.
						shoutcast = getString((metadata.online != 0) ?
								R.string.metadata_status_online : R.string.metadata_status_offline);
						shoutcast += lf;
						shoutcast += getString(R.string.metadata_current_listeners,
								new Object[]{
										metadata.currentListeners,
										metadata.uniqueListeners
								});
						shoutcast += lf;
						shoutcast += getString(R.string.metadata_peak_listeners,
								new Object[]{
										metadata.peakListeners
								});
						shoutcast += lf;
						shoutcast += getString(R.string.metadata_max_listeners,
								new Object[]{
										metadata.maxListeners
								});
						shoutcast += lf;
						shoutcast += getString(R.string.metadata_bitrate, metadata.bitrate);
					}

					trackInfoShoutcast = shoutcast;
					// Tag fields are blanked because they do not apply to streams.
					trackInfoArtist = trackInfoAlbum = trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;

					showingTrackInfo = true;
					showDialog(DIALOG_SHOWING_TRACK_INFO);

					isNewHtml(item.uri);
				}});
		}
	}

	/**
	 * False for a null URI or the last URI that gave no metadata, true otherwise; while
	 * lastBadHtml is null, any non-null URI counts as new.
	 */
	private boolean isNewHtml(String uri) {
		boolean isNew = true;
		if (uri == null) {
			isNew = false;
		}
		else if (uri.equals(lastBadHtml)) {
			isNew = false;
		}
		return isNew;
	}

	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * statusText is recorded even when no title view can be found, so it can still be saved and
	 * compared.
	 */
	private void setTrackTitle(String title) {
		statusText = title;

		if (titleView == null) {
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * OFF shows the repeat icon in the inactive color, ONE_TRACK the repeat-one icon in the active
	 * color and ALL_TRACKS the repeat icon in the active color; any other value looks like OFF.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {

			switch(mode) {
				case OFF:
					indicator.setImageDrawable(getResources().
							getDrawable(R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().
							getDrawable(R.drawable.ic_repeat_one_black_24dp));
					indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().
							getDrawable(R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					indicator.setImageDrawable(getResources().
							getDrawable(R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * The saved preference wins. Since loadSavedRepeatMode falls back to OFF when no mode was
	 * saved, the playlist or service fallbacks run only when no preferences object is returned.
	 */
	private Playlist.RepeatMode getEffectiveRepeatMode() {
		Playlist.RepeatMode mode = loadSavedRepeatMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = Playlist.RepeatMode.OFF;
			}
		}
		return mode;
	}

	private Playlist.ShuffleMode getEffectiveShuffleMode() {
		Playlist.ShuffleMode mode = loadSavedShuffleMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			}
			else if (audioService != null) {
				mode = audioService.getShuffleMode();
			}
			else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	private Playlist.RepeatMode loadSavedRepeatMode() {
		SharedPreferences settings = getAudioPrefs();
		Playlist.RepeatMode mode = null;
		if (settings != null) {
			// A missing key gives OFF; a stored name is turned back into the enum with valueOf.
			String modeName = settings.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name());
			mode = Playlist.RepeatMode.valueOf(modeName);
		}
		return mode;
	}

	private Playlist.ShuffleMode loadSavedShuffleMode() {
		SharedPreferences settings = getAudioPrefs();
		Playlist.ShuffleMode mode = null;
		if (settings != null) {
			// A missing key gives SEQUENTIAL.
			String modeName = settings.getString(PREF_SHUFFLE_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
			mode = Playlist.ShuffleMode.valueOf(modeName);
		}
		return mode;
	}

	/**
	 * Applies the mode to the service and the local playlist, redraws the icon, commits the
	 * preference and shows the toast only for non-empty text.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
            playlist.repeatMode = mode;
		}
		updateRepeatIcon(mode);

		SharedPreferences settings = getAudioPrefs();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, mode.name());
				// commit writes synchronously, so a following getEffectiveRepeatMode already sees
				// the new value.
				editor.commit();
			}
		}

		if ((toastMsg != null) && (toastMsg.length() > 0)) {
			showToast(toastMsg);
		}
	}

	private void updateShuffleIcon(Playlist.ShuffleMode mode) {
		ImageButton indicator = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
				// SEQUENTIAL and unknown modes reset the shuffle drawable in the inactive color;
				// SHUFFLE only recolors whatever drawable is present.
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().
							getDrawable(R.drawable.ic_shuffle_black_24dp));
					indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
				case SHUFFLE:
					indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					indicator.setImageDrawable(getResources().
							getDrawable(R.drawable.ic_shuffle_black_24dp));
					indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
			}

		}
	}

	/**
	 * Turning shuffle on reorders the local playlist, then the service's playlist only when there
	 * is no local playlist or hasSameOrder reports a different order, so an already matching order
	 * is not shuffled again. The mode is then drawn, committed to preferences and announced when
	 * text is given.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastMsg) {
		if (playlist != null) {
            playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
			}
		}

		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				if (playlist != null ? ! audioPlaylist.hasSameOrder(playlist) : true) {
                    audioPlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(mode);

		SharedPreferences settings = getAudioPrefs();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREF_SHUFFLE_MODE, mode.name());
				editor.commit();
			}
		}

		if ((toastMsg != null) && (toastMsg.length() > 0)) {
			showToast(toastMsg);
		}
	}

	private void setCurrentTimeText(String text) {
		// Views are looked up on first use and cached; a missing view makes the call do nothing.
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Before API 23 (M) write-settings access is treated as granted; from M on,
	 * Settings.System.canWrite decides.
	 */
	private boolean canWriteSettings() {
		boolean status = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			status = Settings.System.canWrite(this);
		}
		else {
			status = true;
		}
		return status;
	}

	/**
	 * OK opens the system write-settings screen for this package with REQUEST_WRITE_SETTINGS,
	 * whose result reaches onActivityResult; Cancel or dismissal drops the recorded request.
	 */
	private void requestWriteSettingsPermission(final int type, final int trackIndex) {
		// Save request
		permissionRequestCode = type;
		pendingTrackIndex = trackIndex;

		// Show permission needed dialog (which will lead to a system settings dialog)
		showChoiceDialog(getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick (DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent(
									Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:com.mivorio.dev625086.app643414"));
							startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
							break;
						default:
							permissionRequestCode = -1;
							pendingTrackIndex = -1;
							break;
					}
				}
			},
			new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					permissionRequestCode = -1;
					pendingTrackIndex = -1;
				}
			});
	}

	private boolean hasCellularRadio() {
		// True unless the telephony service reports PHONE_TYPE_NONE; a missing telephony manager
		// also counts as having a radio.
		boolean has = true;

		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				has = false;
			}
		}

		return has;
	}

	/**
	 * A text color of -1 asks the toolbar theme for the active color, keeping the previous one
	 * when the theme attribute is absent. The inactive color is the theme's accent, falling back
	 * to the active color. Transport buttons and times get the active color, shuffle and repeat
	 * the inactive one.
	 */
	private void applyToolbarColors(int text) {
	    // Active color
		if (text == -1) {
			// Try to get a matching color from the toolbar theme
			int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				activeColor = ThemeUtils.getToolbarColor(ThemeUtils.getThemedContext(this, themeId));
			}
		}
		else {
			activeColor = text;
		}

		// Inactive color
		inactiveColor = activeColor;
		// The theme is resolved again here because the active-color branch may have used the text
		// argument instead.
		int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (themeId != 0) {
            inactiveColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeId), activeColor);
        }

        ImageView ivPlay = (ImageView)findViewById(R.id.play);
        if (ivPlay != null) {
            ivPlay.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView ivPause = (ImageView)findViewById(R.id.pause);
        if (ivPause != null) {
            ivPause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tvTitle = (TextView)findViewById(R.id.track_title);
        if (tvTitle != null) {
            tvTitle.setTextColor(activeColor);
        }
        TextView tvCurrent = (TextView)findViewById(R.id.time_current);
        if (tvCurrent != null) {
            tvCurrent.setTextColor(activeColor);
        }
        ImageView ivPrev = (ImageView)findViewById(R.id.prev);
        if (ivPrev != null) {
            ivPrev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView ivNext = (ImageView)findViewById(R.id.next);
        if (ivNext != null) {
            ivNext.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView ivShuffle = (ImageView)findViewById(R.id.indicator_shuffle);
        if (ivShuffle != null) {
            ivShuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView ivRepeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (ivRepeat != null) {
            ivRepeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tvTotal = (TextView)findViewById(R.id.time_total);
        if (tvTotal != null) {
            tvTotal.setTextColor(activeColor);
        }
	}

    // Music player service connection
    private ServiceConnection playerConnection = new ServiceConnection() {
        // Stores the service, redraws the controls and resumes blinking if this playlist is
        // paused. It then reconciles playlists: an empty service receives ours, a service holding
        // the same playlist gives its object to the activity and adapter, and finally any pending
        // autoplay starts.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService) ((LocalBinder) service).serviceReference.get();
            serviceBound = true;
            refreshPlayerUi();
            if ((audioService != null) && isPlayingThisPlaylist() &&
                    (audioService.getState() == AudioService.PlaybackState.Paused)) {
                if (blinker != null) {
                    blinker.start();
                }
            }

            if ((playlist != null) && (audioService != null)) {
                Playlist svcPlaylist = audioService.getPlaylist();
                // A service with no playlist or an empty one receives this screen's playlist with
                // autostart off.
                if ((svcPlaylist == null) || (svcPlaylist.size() == 0)) {
                    // Give service our playlist
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                }
                else {
                    // Adopting the service's own object means cursor moves in the service and on
                    // screen affect one list.
                    if (playlist.isSamePlaylist(svcPlaylist)) {
                        playlist = svcPlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(svcPlaylist);
                        }
                    }
                }

				// An explicit autoplay track takes precedence over playFirstOnLoad, and both are
				// cleared once used.
				if (autoPlayTrack >= 0) {
					// Start playback at the indicated track
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
                    playFirstOnLoad = false;
				}
				else if (playFirstOnLoad) {
					// Start playback in the current context
					playTrack(0);
					playFirstOnLoad = false;
				}
            }

            // Show playlist mode
            updateShuffleIcon(getEffectiveShuffleMode());
            // Icons are redrawn after the connection because the effective modes can now come from
            // the service.
            updateRepeatIcon(getEffectiveRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((LocalBinder) service).serviceReference.get();
            cacheBound = true;

            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.prefetch("Audioplayer_1588498648_3b3026ea62_cache.dat");
            cacheTask = new CacheSyncTask();
            cacheTask.activity = Audioplayer_1588498648_3b3026ea62.this;
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            loader = null;
        }
    };

    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        // Each tick flips the current-time text's visibility; stopBlinking stops the timer and
        // makes the text visible again.
        @Override
        public void run() {
            if (currentTimeView != null) {
                int visibility;
                if (timeBlinkVisible) {
                    visibility = View.VISIBLE;
                }
                else {
                    visibility = View.INVISIBLE;
                }
                currentTimeView.setVisibility(visibility);
                timeBlinkVisible = !timeBlinkVisible;
            }
        }});

    private Runnable progressUpdater = new Runnable() {
        // Updates the seek bar and time once, then reschedules itself 1000 ms later while the
        // service is playing; a position of -1 shows "0:00".
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.format(seekPosition));
                    }
                    else {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }};

    /**
     * Installs the adapter or gives it the new playlist, restores the saved scroll, then handles
     * pending autoplay only when both a playlist and a service exist.
     */
    void refreshList() {
        if (recyclerView == null) {
            return;
        }

        // Set adapter, if necessary
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1588498648_3b3026ea62));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restore scroll position
        restoreListPosition();

		if ((playlist != null) && (audioService != null)) {
			if (autoPlayTrack >= 0) {
				// Start playback at the requested track once the list is set up
				boolean playlistInService = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && (! playlistInService))) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else {
				// Without a pending start there is nothing more to do.
				if (! playFirstOnLoad) {
					return;
				}
				// Start playback in the current context
				boolean playlistInService = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && (! playlistInService))) {
					playTrack(0);
				}
			}
			playFirstOnLoad = false;
		}
    }

    /**
     * Saves the first fully visible row, 0 when none, plus the playlist's playback state and
     * current index into the activity's own preferences; restoreListPosition reads back listIndex.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            // A missing value scrolls to row 0.
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private SharedPreferences getAudioPrefs() {
        // A private preferences file holding the shuffle and repeat mode names.
        return getSharedPreferences("com.mivorio.dev625086.app643414.AudioActivity", Context.MODE_PRIVATE);
    }

    private boolean isPlayingThisPlaylist() {
        // False when either the service or the playlist is missing; otherwise isSamePlaylist
        // decides.
        boolean playingThis = false;
        if ((audioService != null) && (playlist != null)) {
            playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return playingThis;
    }

    /**
     * Brings a newly loaded or expanded playlist into line with the service, then makes it the
     * service's playlist, unless the service holds an unrelated one.
     */
    private void mergePlaylist(Playlist pl) {
        if ((audioService != null) && (pl != null)) {
            AudioService svc = audioService;
            Playlist svcPlaylist = svc.getPlaylist();
            if (svcPlaylist != null) {
                // Runs only when the service already holds a playlist. If the service holds none,
                // the code below skips this block and simply hands the new list to the service.
                // If the service's list does not match the current one and is also a different
                // playlist, the method returns early. The new list is then never given to the
                // service, and whatever the service is playing stays untouched.
                if (! svcPlaylist.isEqualTo(playlist)) {
                    // A different list of the same playlist is merged; an unrelated playlist stops
                    // the merge here.
                    if (! svcPlaylist.isSamePlaylist(pl)) {
                        return;
                    }

                    // Keep the service's current track selected in the new playlist
                    int nowPlayingIndex = svcPlaylist.getCurrentIndex();
                    // Example: the service's list has cursor 5 but its item 5 is not the service's
                    // current item; the current item is searched in the new list by item, then by
                    // URI, and if it sits at 7 the new cursor becomes 7. Not found gives -1, which
                    // leaves the cursor as it was.
                    if ((nowPlayingIndex == -1) || (! AudioItem.areSame(svcPlaylist.getItem(nowPlayingIndex),
                            svc.getCurrentItem()))) {
                        AudioItem svcItem = svc.getCurrentItem();
                        if (svcItem != null) {
                            nowPlayingIndex = pl.indexOf(svcItem);
                            if (nowPlayingIndex == -1) {
                                nowPlayingIndex = pl.indexOfUri(svcItem.uri);
                            }
                        }
                        else {
                            nowPlayingIndex = -1;
                        }
                    }
                    if (pl.isValidIndex(nowPlayingIndex)) {
                        pl.setCurrentIndex(nowPlayingIndex);
                    }
                }
                // The new list takes over the service's playback state.
                pl.playbackState = svc.getState();
            }
            // From here on the service plays from this same object. startIndex is cleared so
            // the handover does not resume at an old offset.
            svc.setPlaylist(pl);
            // Cleared after each handover, as elsewhere before play intents.
            svc.startIndex = 0;
        }
    }

	/**
	 * Moves the cursor, gets the row item from the adapter and, when both the item and a service
	 * exist, hands over the playlist and sends a play intent with the index; an unbound service is
	 * bound with the same intent.
	 */
	private void playTrack(int trackIndex) {
		// Set new playlist position
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		// Start/advance play
		PlaylistAdapter adapt = (PlaylistAdapter)recyclerView.getAdapter();
		// The item comes from the adapter, so with no adapter or an index it does not resolve,
		// nothing is played.
		AudioItem audioItem = null;
		if (adapt != null) {
			audioItem = (AudioItem)adapt.getItem(trackIndex);
		}

		if ((audioItem != null) && (audioService != null)) {
            // Update audio service
			audioService.setPlaylist(playlist);
			// startIndex and autostart are reset before the play intent so the service starts from
			// the index in the intent.
			audioService.startIndex = 0;
			audioService.setAutoStart(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1588498648_3b3026ea62.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", trackIndex);
			startService(intent);

			// Nulling the title view makes the next update find the view again.
			titleView = null;
			if (! serviceBound) {
				cacheBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				refreshPlayerUi();
			}
		}
	}

	private void updatePlayPauseButtons(boolean active) {
		// The pause button shows only while active and the service holds this playlist; every
		// other case shows play.
		boolean show = (active && isPlayingThisPlaylist());

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

    private void stopBlinking() {
        // Does nothing until the current-time view has been looked up.
        if ((blinker != null) && (currentTimeView != null)) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void showRefreshAction() {
        // With the menu item present the wheel starts now; otherwise the request waits in
        // progressWhenReady for onCreateOptionsMenu.
        if (refreshItem != null) {
            // Start progress immediately
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            progressWhenReady = false;
        }
        else {
            // Start progress once the menu item exists
            progressWhenReady = true;
        }
    }

    private void hideRefreshAction() {
        // Hide refresh action
        if (refreshItem != null) {
            // Collapses the action view and drops any request still waiting for the menu.
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        progressWhenReady = false;
    }

    /**
     * When the service holds this playlist the seek bar is enabled and, once prepared, gets
     * duration, position, times and title, plus a first progress tick; user drags seek the
     * service. Otherwise everything resets to zero, the title shows no_track and the list is
     * redrawn.
     */
    private void refreshPlayerUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());

                    // The service's text replaces the title only when no view is cached, no text
                    // was set, or the no_track placeholder shows, so an error message already in a
                    // cached view survives.
                    if ((titleView == null) || (statusText == null) ||
                            statusText.equals(getString(R.string.no_track))) {

                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int seekPosition = audioService.getPosition();
                    String formatted;
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        formatted = TimeFormatter.format(seekPosition);
                    }
                    else {
                        seekBar.setProgress(0);
                        formatted = "0:00";
                    }
                    setCurrentTimeText(formatted);

                    int totalTime = audioService.getDuration();
                    // A duration of -1 shows "0:00".
                    if (totalTime != -1) {
                        formatted = TimeFormatter.format(totalTime);
                    }
                    else {
                        formatted = "0:00";
                    }
                    setTotalTimeText(formatted);

                    if (audioService.isPlaying()) {
                        // The first progress tick comes 1000 ms later; progressUpdater then
                        // reschedules itself while playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                // A drag while another playlist plays only updates the time label
                                // and does not seek.
                                if (isPlayingThisPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTimeText(TimeFormatter.format(progress));
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // Play or pause is chosen from the service's playing state, not from the last
                // broadcast.
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);

                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");

                setTrackTitle(getString(R.string.no_track));

                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
