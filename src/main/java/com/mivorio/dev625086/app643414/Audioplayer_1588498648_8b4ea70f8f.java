/*
 * Shows a list of audio tracks with playback controls, and drives a bound AudioService for
 * playback and a bound AudioCacheService for download state. The playlist is built directly from
 * resource arrays or, when expandable, through a playlist manager service that is started with
 * LOAD, EXPAND and SAVE intents. That service answers with local broadcasts that replace the
 * activity's playlist and hand it to the audio service. onStart binds both services and registers
 * the receivers, and onStop undoes each step. The audio service's state broadcasts drive the seek
 * bar, the play/pause buttons, the title and a current-time label that blinks while paused.
 * Shuffle and repeat modes persist in shared preferences, and the long-press track menu leads to a
 * track info dialog, to a permission chain for setting sounds, to sharing and to cache actions.
 */
package com.mivorio.dev625086.app643414;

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

public class Audioplayer_1588498648_8b4ea70f8f extends MivorioActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {

    /*--------------------------------------------------------------------------------------------
     * Constants
     *------------------------------------------------------------------------------------------*/

    static final int DIALOG_TRACK_INFO = 2;
    /**
     * Cancelable progress dialog shown while a track's details load. When the details arrive it is
     * removed and DIALOG_TRACK_INFO is shown with the result.
     */
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Context menu groups.
    private static final int GROUP_SET_AS_RINGTONE = 1;
    /**
     * Group ids of the per-track context menu. onContextItemSelected switches on the group id and
     * reads the playlist position from the item id, which onCreateItemContextMenu sets to the row
     * position.
     */
    private static final int GROUP_SET_AS_NOTIFICATION_SOUND = 2;
    private static final int GROUP_SET_AS_ALARM_SOUND = 3;
    private static final int GROUP_SHARE_TRACK = 4;
    /**
     * Track info is handled apart from the other groups: selecting it only stores the track and
     * opens the progress dialog.
     */
    private static final int GROUP_TRACK_INFO = 6;
    /**
     * Groups from 11 up are cache and playback actions handled in onContextItemSelected; like the
     * others, each carries the track's playlist position as its item id.
     */
    private static final int GROUP_PLAY_AND_CACHE_TRACK = 11;
    private static final int GROUP_QUEUE_TRACK_FOR_BACKGROUND_CACHING = 12;
    private static final int GROUP_CANCEL_CACHING_TRACK = 13;
    private static final int GROUP_PLAY_TRACK = 14;
    private static final int GROUP_PLAY_TRACK_ONLINE = 15;
    private static final int GROUP_PAUSE_TRACK = 16;
    private static final int GROUP_STOP_TRACK = 17;
    private static final int GROUP_RESTART_TRACK = 18;
    private static final int GROUP_DELETE_TRACK_FROM_CACHE = 19;

    /*--------------------------------------------------------------------------------------------
     * Class fields
     *------------------------------------------------------------------------------------------*/

    private static boolean enabled = true;
    /**
     * Shared by all instances; isParentReachable asks it whether the current theme is the
     * "material" one.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    /*--------------------------------------------------------------------------------------------
     * Instance variables
     *------------------------------------------------------------------------------------------*/

    private int toolbarColor;
    /**
     * Last text given to setTrackTitle. It is saved across recreation and compared with the
     * no_track string to decide whether the title should be refreshed from the service.
     */
    private String statusText;
    /**
     * Taken from the binder in onServiceConnected and cleared in onDestroy. Nearly every playback
     * path checks it for null before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * Holds the result of bindService for the cache service until onStop unbinds or the service
     * disconnects.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Background pass that reconciles cache states with the playlist. It is started on each cache
     * connection and cancelled in onStop.
     */
    private CacheUpdateTask cacheTask;
    /**
     * Content view of the track info dialog, inflated in onCreateDialog. onPrepareDialog fills it
     * and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;

    /**
     * Vertical offset of the track info scroll view. It is saved across recreation and reapplied
     * by a posted scrollTo once the description text is set.
     */
    int trackInfoScrollY;
    /**
     * Values shown by the track info dialog, set by fillTrackInfo. A null or empty value hides
     * that field's heading, divider and text rows.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // track info
    AudioItem pendingTrack;
    /**
     * Background lookup running for pendingTrack. Cancelling the progress dialog or destroying the
     * activity cancels it.
     */
    TrackInfoTask pendingTask;
    /**
     * Uri of the last stream whose lookup came back null or empty. isDifferentFromLastFailed
     * compares against it, so a repeat request for that stream skips the network lookup; the value
     * survives recreation through the saved state.
     */
    volatile String lastFailedUrl;

    /**
     * True when the resource track lists must go through the playlist manager service. In that
     * case the playlist is loaded, expanded and saved through that service instead of being built
     * in onCreate.
     */
    private boolean playlistExpandable;
    /**
     * When set and no auto-play index is pending, a service connection or a playlist view refresh
     * plays track 0 and then clears the flag.
     */
    private boolean needsPlaylistRefresh;
    /**
     * Set when the base class retains a non-configuration instance and cleared again in onPause.
     */
    private boolean retainingConfig;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Refresh action from the options menu. It is null until the menu is created, or when the menu
     * has no refresh item; the refresh animation expands and collapses its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh animation requested before the menu existed, so that onCreateOptionsMenu
     * can start it once refreshMenuItem is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; it is set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to be on screen. It is saved so the dialog's
     * contents survive recreation, and the dialog's OK button or a cancel clears it.
     */
    boolean showingTrackInfo;

    /**
     * The activity's own playlist. It can differ from the one the audio service plays, and
     * isPlayingCurrentPlaylist compares the two.
     */
    private Playlist playlist;
    private AudioCacheApi pendingDetails;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton, pauseButton;

    /**
     * Passed to AppIdentity.getAppName when share text falls back to the app name.
     */
    int defaultIconId = -1;

    // Permission request that is waiting for the user's answer.
    private int pendingMode = -1;
    /**
     * Playlist position that pendingMode applies to. Modes 1, 2 and 3 mean ringtone, notification
     * and alarm sound, and they double as permission request codes. Both fields go back to -1 once
     * the request is answered, declined or cancelled.
     */
    private int pendingTrackIndex = -1;

    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * One Toast object that showToast reuses for every message, so a new message replaces the text
     * of the previous one.
     */
    private Toast toast = null;

    /**
     * Tint for the transport controls, the title and the time labels. applyThemeColors replaces it
     * with the theme's toolbar color or with a supplied swatch color.
     */
    private int primaryColor = -536870913;
    /**
     * Tint for inactive shuffle and repeat indicators. ThemeUtils.getAccentColor derives it from
     * primaryColor when a toolbar theme exists; otherwise it equals primaryColor.
     */
    private int accentColor = -536870913;

    /**
     * True between onServiceConnected and an unbind or a disconnect.
     */
    private boolean serviceBound = false;
    /**
     * Set once bindService has been called and cleared when onStop unbinds. Together with
     * serviceBound it prevents a second bind and tells onStop whether it must unbind.
     */
    private boolean bindRequested = false;

    /**
     * Feature switches that decide which items the track context menu offers and whether their
     * selections act. With shareAllowed false the share entry is not added.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = false;
    private boolean shareMenuEnabled = false; // Whether to add item to menu.

    /**
     * Flipped on every blink tick; it decides whether the next tick shows or hides the
     * current-time label.
     */
    private boolean timeBlinkVisible = false;
    /**
     * Created with the activity on the main thread, so runnables that task callbacks post here run
     * on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Rotation of the default display, read once in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Track index from the AutoPlayTrack intent extra, or -1. It is played once both a playlist
     * and the service are available, and then reset to -1.
     */
    private int autoPlayTrack = -1;

    private ServiceConnection audioConnection = new ServiceConnection() {
        // On connect, takes the service from the LocalBinder, refreshes the controls and
        // reconciles playlists. If the service holds a non-empty playlist that is the same one,
        // the activity adopts the service's instance; if the service holds none, it receives the
        // activity's.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries the service through serviceReference, and the cast relies on the
            // service running in this process.
            audioService = (AudioService) ((LocalBinder) service).serviceReference.get();
            serviceBound = true;
            // Make sure the indicators and controls are updated, e.g. after a rotation.
            updateSeekBarState();
            // A paused session of this playlist starts the time blink, as the Paused state
            // broadcast would.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }

            if (playlist != null && audioService != null) {
                // See if we have to load the new playlist (if it has changed).
                Playlist newPlaylist = audioService.getPlaylist();
                if (newPlaylist != null && newPlaylist.size() != 0) {
                    // Same playlist: adopt the service's instance so the current index and state
                    // match the player. A different non-empty playlist stays with the service
                    // untouched.
                    if (playlist.isSamePlaylist(newPlaylist)) {
                        playlist = newPlaylist;
                        // Resetting startIndex and turning auto start off happen before any
                        // playTrackAt below, which sends its own explicit play intent.
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(newPlaylist);
                        }
                    }
                } else {
                    // The service has no playlist, or an empty one, so it is given the activity's.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                }
                // A pending auto-play index wins over the refresh flag. Both are consumed here so
                // they fire only once.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    needsPlaylistRefresh = false;
                } else if (needsPlaylistRefresh) {
                    playTrackAt(0);
                    needsPlaylistRefresh = false;
                }
            }
            // Indicators are redrawn last because the mode getters can fall back to the playlist
            // or the service, both of which were just settled.
            updateModeIndicators();
        }

        // Runs when the service connection is lost. bindRequested stays true, so onStart does not
        // bind again and onStop still unbinds.
        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    /**
     * On connect, points the cache service at its data files and starts a CacheUpdateTask that
     * reconciles download states with the playlist.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((LocalBinder) service).serviceReference.get();
            cacheBound = true;
            // Both file calls run on the main thread before the background task begins reading
            // cache entries.
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.prefetch("Audioplayer_1588498648_8b4ea70f8f_cache.dat");
            cacheTask = new CacheUpdateTask();
            // The task reads the playlist and both services through this field from its background
            // thread.
            cacheTask.activity = Audioplayer_1588498648_8b4ea70f8f.this;
            cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // The cached details reference is dropped together with the binding.
            cacheBound = false;
            pendingDetails = null;
        }
    };

    /**
     * Tick body for the paused-time blink; each run flips the current-time label between visible
     * and invisible. resetCurrentTimeBlink stops it and forces the label visible.
     */
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (timeBlinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    /**
     * Runnable that is periodically called to update the SeekBar with the audio's current progress.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Nothing happens without a bound service or a seek bar; onStop clears seekBar, which
            // ends the loop.
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getPosition();
                    // A position of -1 means the service has none: the bar gets -1 and the label
                    // shows 0:00.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }

                    // Reschedules itself every 1000 ms only while playing, so after a pause or
                    // stop the loop ends at the next tick; updateSeekBarState starts it again.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1588498648_8b4ea70f8f_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * The parent screen counts as reachable only under the material theme.
     */
    @Override
    protected boolean isParentReachable() {
        return themeChecker.isTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Does not call super, so the base class's handling of this hint is skipped.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*--------------------------------------------------------------------------------------------
     * Code
     *------------------------------------------------------------------------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // True when restored state shows that track info was open or still loading. It makes the
        // playlist load below use a maximum age of 0.
        boolean pendingTrackInfo;

        // Base setup runs first. The controls are then wired and the saved state restored, and the
        // playlist is either built from resources or requested from the manager.
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1588498648_8b4ea70f8f_activity_title);

        // The controls stub is inflated with the music_controls layout. NO_ID lets the inflated
        // root keep the id its own layout gives it rather than take the stub's id.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            View musicControls = viewStub.inflate();
            if (musicControls == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // Play and pause are cached in fields because updatePlayPauseButtons swaps their
        // visibility; the other controls only need a listener. Every click is routed to onClick.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // The recycler must exist in the layout; unlike the controls, it is not null-checked.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        // Helps with performance because it won't have to recalculate anything.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Restores the dialog, permission, title and menu state that onSaveInstanceState wrote,
        // using exactly the same keys.
        if (savedInstanceState != null) {
            // Restore the track info dialog state.
            pendingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = pendingTrackInfo;
            lastFailedUrl = savedInstanceState.getString("LastBad7Html");
            pendingMode = savedInstanceState.getInt("PendingMode", -1);
            pendingTrackIndex = savedInstanceState.getInt("PendingTrackIndex", -1);
            // A saved pending track means its details were still loading, which counts as track
            // info in progress.
            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                pendingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The restored title is shown at once, before the service connects.
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            pendingTrackInfo = false;
        }

        // AutoPlayTrack chooses a track that starts once the playlist and the service are both
        // ready.
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        needsPlaylistRefresh = false;
        // While the playlist manager is already loading, this instance waits for its broadcast and
        // does not start another load.
        boolean isLoading = Audioplayer_1588498648_8b4ea70f8f_PlaylistManager.isLoading(this);
        if (!isLoading) {
            // Expandable playlists go through the manager service; all others are built
            // synchronously from the resource arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588498648_8b4ea70f8f_track_types, R.array.Audioplayer_1588498648_8b4ea70f8f_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis;
                // With track info open or loading, the age limit sent with the LOAD intent is 0.
                // Otherwise it is one day, 24 × 60 × 60 × 1000 = 86,400,000 ms.
                if (showingTrackInfo || pendingTrackInfo) {
                    maxAgeMillis = 0L;
                } else {
                    maxAgeMillis = 86400000L; // One day.
                }
                loadPlaylist(maxAgeMillis);
            } else {
                // Create playlist from simple arrays.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // Same key and owner class as in expandPlaylist, so both paths describe the
                // playlist the same way.
                expander.key = "Audioplayer_1588498648_8b4ea70f8f/playlist_22";
                Playlist.PlaylistExpander resourceExpander = expander.withResources(this, R.array.Audioplayer_1588498648_8b4ea70f8f_track_files,
                        R.array.Audioplayer_1588498648_8b4ea70f8f_track_titles,
                        R.array.Audioplayer_1588498648_8b4ea70f8f_track_descriptions,
                        R.array.Audioplayer_1588498648_8b4ea70f8f_track_types);
                resourceExpander.kind = Playlist.PlaylistKind.AUTOMATIC;
                // Shuffle and repeat come from preferences first, so a rebuilt playlist keeps the
                // user's last choice.
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.ownerClass = getClass().getName();
                playlist = resourceExpander.build();
                // audioService is still null on a fresh instance because binding happens in
                // onStart, so any auto-play waits for onServiceConnected.
                refreshPlaylistView();
            }
        } else {
            // On a fresh start while the manager is busy, the refresh flag is derived now, since
            // there is no saved state to carry it.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588498648_8b4ea70f8f_track_types, R.array.Audioplayer_1588498648_8b4ea70f8f_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Shows the refresh spinner during an expansion. Before the menu exists, this only
            // sets startProgressWhenReady.
            if (Audioplayer_1588498648_8b4ea70f8f_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // While this activity is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadBanner(this, layout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 means no swatch color, so the colors come from the theme.
        applyThemeColors(-1);
    }

    /**
     * Called with swatch colors for the toolbar. A background of -1 leaves the controls'
     * background unchanged. The controls color is passed on, and there -1 again means "use the
     * theme".
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int controlsColor) {
        if (backgroundColor != -1) {
            this.toolbarColor = backgroundColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.toolbarColor);
            }
        }

        applyThemeColors(controlsColor);
    }

    /**
     * Tints play, pause, prev, next, the title and both time labels with primaryColor, and the
     * shuffle and repeat indicators with accentColor. updateShuffleIndicator and
     * updateRepeatIndicator later recolor the indicators to show which modes are active.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            // No swatch color, so get primary color based on current theme.
            int themeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            // An attribute id of 0 means the theme defines no toolbar theme, so primaryColor keeps
            // its previous value.
            if (themeResId != 0) {
                primaryColor = ThemeUtils.getToolbarColor(ThemeUtils.getThemedContext(this, themeResId));
            }
        } else {
            primaryColor = color;
        }
        // The accent defaults to the primary color and is derived only when a toolbar theme
        // exists.
        accentColor = primaryColor;
        int themeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResId), primaryColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }

        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
    }

    /**
     * Asks the playlist manager service to build the playlist from the four resource arrays and
     * save it to the JSON file. The result arrives as a PLAYLIST_EXPANDED or ERROR broadcast,
     * which PlaylistManagerReceiver handles.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1588498648_8b4ea70f8f_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1588498648_8b4ea70f8f/playlist_22";
        expander.kind = Playlist.PlaylistKind.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClass = getClass().getName();

        // Advise the Playlist Manager of the new playlist so it can look it up while expanding.
        Audioplayer_1588498648_8b4ea70f8f_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1588498648_8b4ea70f8f_track_files);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1588498648_8b4ea70f8f_track_titles);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588498648_8b4ea70f8f_track_descriptions);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1588498648_8b4ea70f8f_track_types);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498648_8b4ea70f8f_playlist.json");
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        // The spinner starts right after the request; PLAYLIST_EXPANDED or an ERROR_EXPANDING
        // status stops it.
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Binds the playlist to the recycler, creating the adapter the first time, and scrolls to the
     * saved row. When the service is bound, it can also start playback for a pending auto-play
     * index or a requested refresh.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1588498648_8b4ea70f8f);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // The row index comes from the activity preferences that saveScrollPosition writes.
        restoreScrollPosition();

        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Playback starts only when the service is stopped, or paused on another playlist;
                // a track already playing, or this playlist paused, is left alone. The auto-play
                // index is consumed even when nothing starts.
                if (audioService.isStopped() || (audioService.isPaused() && !isPlayingPlaylist)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With no request pending, the method stops here and needsPlaylistRefresh stays as
                // it is.
                if (!needsPlaylistRefresh) {
                    return;
                }
                boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlayingPlaylist)) {
                    playTrackAt(0);
                }
            }
            needsPlaylistRefresh = false;
        }
    }

    /**
     * Inflates the options menu and removes the share and refresh items unless each is enabled.
     * The refresh item is kept in refreshMenuItem so the spinner can run on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Starts a spinner that was requested before the menu existed.
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Handles share, jump to current track, refresh, the shuffle and repeat submenu choices, and
     * stop. Any item not handled here goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.share:
                String nowPlayingText = "";
                String textToShare;

                // Share text prefers the service's now-playing text, unless it is the no_track
                // placeholder, followed by the uri for remote items. Without a prepared service it
                // uses the playlist's current item, and with neither it names the app.
                if ((audioService != null) && audioService.isPrepared()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0
                            && !nowPlaying.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, nowPlaying);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // For example, a current item with title, artist and year gives "title
                    // (artist, year)" wrapped in the listening_to string.
                    nowPlayingText = buildListeningText(playlist.getCurrentItem());
                }

                if (nowPlayingText.length() == 0) {
                    textToShare = getString(R.string.listening_to, AppIdentity.getAppName(this, defaultIconId));
                } else {
                    textToShare = nowPlayingText;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                startActivity(shareIntent);
                result = true;
                break;
            case R.id.goto_current_track:
                if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // Scrolls the list to the current track's position, or explains by toast that
                    // there is none.
                    layoutManager.scrollToPosition(playlist.getCurrentIndex());
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before the expanded playlist replaces the list.
                saveScrollPosition();
                expandPlaylist();
                analyticsEventName();
                getActivityTitleForAnalytics();
                AnalyticsHelper.logEvent("Audio", "Refresh", "Audioplayer_1588498648_8b4ea70f8f");
                result = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                result = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                result = true;
                break;
            case R.id.repeat_mode_off:
                // Repeat choices need a playlist; without one, result stays false and the base
                // class gets the item.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    // Stop is sent to the service as an intent action, not made as a direct call.
                    startService(new Intent(audioService.getStopAction(), null, Audioplayer_1588498648_8b4ea70f8f.this, audioService.getClass()));
                }
                result = true;
                break;
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * True only when the service is bound and plays a playlist that isSamePlaylist matches with
     * this activity's. When it is false, state broadcasts and user seeks are ignored.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * For DIALOG_TRACK_INFO, copies the trackInfo fields into the dialog view. For
     * DIALOG_GETTING_TRACK_INFO, starts the background lookup for pendingTrack, picked by the
     * track's source, and each path ends with the progress dialog removed on the handler.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;

                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    String text = trackInfoTitle;
                    // An empty title shows the track_has_no_title placeholder rather than a blank
                    // line.
                    if (text == null || text.length() <= 0) {
                        text = getString(R.string.track_has_no_title);
                    }
                    textView.setText(text);
                }

                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream info and description all follow one rule: heading,
                // divider and text are visible with the value when it is non-empty, and all three
                // are GONE otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // Try to maintain scroll position, including after changes in screen orientation.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting runs the scroll after the current pass, once the new
                            // description text is in place, so the saved offset is applied to the
                            // filled view.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // The track is kept in a final local for the callbacks, which can run after
            // pendingTrack has been cleared.
            final AudioItem track = pendingTrack;
            if (track != null) {
                // Live streams get stream metadata through StreamInfoTask, unless the same uri
                // failed last time. Files get their details from an asset descriptor or from their
                // url.
                if (track.source.isLiveStream()) {
                    // Netradio stream, try to get metadata.
                    if (isDifferentFromLastFailed(track.uri)) {
                        pendingTrack = track;
                        StreamInfoTask.Listener responseListener = new StreamInfoTask.Listener() {
                            public void onStreamInfo(StreamMetadata metadata) {
                                Audioplayer_1588498648_8b4ea70f8f.this.showTrackInfo(track, metadata);
                            }
                        };
                        StreamInfoTask getter = new StreamInfoTask(responseListener);
                        pendingTask = getter;
                        getter.execute(new String[]{track.uri});
                    } else {
                        // Same as the last failed url, so only show the stream's own info.
                        showTrackInfo(track, StreamMetadata.empty());
                    }
                } else {
                    // Internal or online audio file.
                    pendingTrack = track;
                    // TrackInfoLoadCallback receives the result for both asset files and online
                    // files.
                    TrackInfoTask.Listener listener = new TrackInfoLoadCallback(this, track);
                    if (track.isAsset()) {
                        AssetTrackInfoTask task = new AssetTrackInfoTask(listener);
                        pendingTask = task;
                        try {
                            String filename = track.uri;
                            String audioFolder = playlist != null ? playlist.folder : null;
                            // Asset tracks live under the playlist's folder when one is set. For
                            // example, folder "music" and uri "a.mp3" open "music/a.mp3".
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                filename = audioFolder + "/" + filename;
                            }
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        fillTrackInfo(track, null);
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    } else {
                        // Online file url.
                        FileInfoTask task = new FileInfoTask(listener);
                        pendingTask = task;
                        task.execute(new String[]{track.uri});
                    }
                }
            } else {
                // With no pending track there is nothing to fetch, so the progress dialog is
                // removed on the next handler turn.
                if (handler != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
            }
        }
    }

    /**
     * Finishes a lookup. It clears the pending state at once, then on the main thread swaps the
     * progress dialog for the filled track info dialog. A null or empty result records the uri in
     * lastFailedUrl, so the next request for that stream skips the lookup.
     */
    void showTrackInfo(final AudioItem track, final StreamMetadata metadata) {
        pendingTask = null;
        pendingTrack = null;
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    fillTrackInfo(track, metadata);
                    trackInfoScrollY = 0; // Always start at top.

                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    if (metadata == null || metadata == StreamMetadata.empty()) {
                        lastFailedUrl = track.uri;
                    }
                }
            });
        }
    }

    /**
     * Sets the dialog fields from the track and from optional stream metadata. Artist, album and
     * year are cleared here whatever the input.
     */
    private void fillTrackInfo(AudioItem track, StreamMetadata metadata) {
        String shoutcastInfo;

        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title, the title is the track title, a blank line and then the song, for
            // example "Radio X", "", "Song Y" on three lines.
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = track.title
                        + lineSeparator
                        + lineSeparator
                        + metadata.getSongTitle();
            } else {
                trackInfoTitle = track.title;
            }
            // Stream info lists the online status, current and unique listeners, peak, maximum and
            // bitrate on separate lines, using formatted string resources.
            shoutcastInfo = getString(metadata.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            shoutcastInfo += lineSeparator;
            shoutcastInfo += getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners);
            shoutcastInfo += lineSeparator;
            shoutcastInfo += getString(R.string.metadata_peak_listeners, metadata.peakListeners);
            shoutcastInfo += lineSeparator;
            shoutcastInfo += getString(R.string.metadata_max_listeners, metadata.maxListeners);
            shoutcastInfo += lineSeparator;
            shoutcastInfo += getString(R.string.metadata_bitrate, metadata.bitrate);
        } else {
            trackInfoTitle = track.title;
            shoutcastInfo = "";
        }

        trackInfoShoutcast = shoutcastInfo;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.description;
    }

    /**
     * Returns false for a null url, so a null stream uri never starts a lookup.
     */
    private boolean isDifferentFromLastFailed(String url) {
        return (url != null)
                && (!url.equals(lastFailedUrl));
    }

    /**
     * Shuffle on is tinted with primaryColor; off and any other mode use accentColor. Only the off
     * cases reset the icon drawable.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton imageView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the activity's playlist and to the service's, saves it under
     * PLAYLIST_MODE and shows an optional toast. Turning shuffle on always reshuffles the
     * activity's playlist.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist serviceVersion;
        if (audioService != null) {
            serviceVersion = audioService.getPlaylist();
        } else {
            serviceVersion = null;
        }
        if (serviceVersion != null) {
            serviceVersion.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's copy is reshuffled only when its order differs from the
                // activity's, so an instance whose order already matches, including the same
                // object, is not shuffled again.
                if (playlist == null || !serviceVersion.hasSameOrder(playlist)) {
                    serviceVersion.shuffle();
                }
            }
        }

        updateShuffleIndicator(shuffleMode);

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Use name() instead of ordinal() so changing the enum values won't break things.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, before the method goes on to the toast.
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * OFF uses the plain repeat icon in accentColor and ONE_TRACK the repeat-one icon. ALL_TRACKS
     * uses the plain icon, and both active modes end up tinted with primaryColor.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Same pattern as setShuffleMode, except that the service takes the mode through setRepeatMode
     * and the value is stored under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIndicator(repeatMode);

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Use name() instead of ordinal() so changing the enum values won't break things.
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Redraws both indicators from the resolved modes, which prefer the saved preferences.
     */
    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * OK and Cancel share one listener, which tells them apart by its "which" argument. Back or a
     * touch outside the dialog goes to cancelListener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Storage step of setting a track as a sound. It records the mode and position, then asks for
     * WRITE_EXTERNAL_STORAGE, explaining first when the system suggests a rationale. When the
     * permission is already granted it runs setTrackAsSound at once. The mode is the request code,
     * so onRequestPermissionsResult maps 1, 2 and 3 back to ringtone, notification and alarm.
     */
    private void requestStoragePermission(int mode, int position) {
        pendingMode = mode;
        pendingTrackIndex = position;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1588498648_8b4ea70f8f.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingMode);
                                        return;
                                    default:
                                        pendingMode = -1;
                                        pendingTrackIndex = -1;
                                        return;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingMode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, mode);
            return;
        }
        // The permission is already granted, so the action runs now and the pending request is
        // cleared; modes other than 1 to 3 do nothing.
        switch (mode) {
            case 1:
                setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingMode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Write-settings step, used when the app may not modify system settings. It explains why, then
     * opens the system screen for this package with request code 50, and onActivityResult
     * continues with the storage step once access is granted.
     */
    private void requestWriteSettingsPermission(int mode, int position) {
        pendingMode = mode;
        pendingTrackIndex = position;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                intent.setData(Uri.parse("package:com.mivorio.dev625086.app643414"));
                                startActivityForResult(intent, 50);
                                return;
                            }
                            default:
                                pendingMode = -1;
                                pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingMode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Before API 23 there is no separate write-settings grant, so it reports true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Handles the return from the write-settings screen (code 50). If access is now granted and a
     * request is pending, it continues to the storage step; otherwise the pending request is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingMode != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingMode, pendingTrackIndex);
                }
            } else {
                pendingMode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request codes 1 to 3 are the sound modes, and a grant runs setTrackAsSound for the
     * remembered position. The pending state is cleared in every case, denial included.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingMode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Dispatches the transport buttons and the two mode indicators by view id.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands the activity's playlist to the service and starts it at the
                    // playlist's current index, or at 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    analyticsEventName();
                    getActivityTitleForAnalytics();
                    AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_8b4ea70f8f");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Prev and next go through the service only while it plays this playlist.
                // Otherwise they just move the selection in the local playlist and redraw the
                // list.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // A tap on the shuffle indicator toggles between the two modes and toasts the new
                // state.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // A tap on the repeat indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to
                // OFF, toasting each step.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Looks up and caches the total-time label on first use; without that view the call does
     * nothing.
     */
    private void setTotalTime(String s) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(s);
        }
    }

    private void setCurrentTime(String s) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }

    /**
     * Records the text in statusText even when no title view exists, so it is still saved and
     * restored with the instance state.
     */
    private void setTrackTitle(String s) {
        statusText = s;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(s);
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as the age
     * limit. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the
     * second one triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1588498648_8b4ea70f8f_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498648_8b4ea70f8f_playlist.json");
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the two managed dialogs. The track info view is inflated here but filled in
     * onPrepareDialog, so its OK and cancel handlers only clear showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // User can cancel this!
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling stops the running lookup and forgets the track. The dialog is
                        // also removed, so the next showDialog creates a new one.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingTrack = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Reloads the banner into the same container that onCreate uses.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any running lookup and drops the service reference; unbinding has already happened
     * in onStop.
     */
    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrack = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Each time the activity leaves the foreground, saves the list position, the playback state
     * and the current track.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingConfig = false;
    }

    /**
     * On return from the stopped state, refreshes an expandable playlist according to the
     * manager's stored status: EXPANDED re-runs the expansion, and SAVED reloads the file with a
     * one-day limit.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.resume();
            PlaylistStatus status = Audioplayer_1588498648_8b4ea70f8f_PlaylistManager.readStatus(this);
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves what onCreate reads back, under the same keys. The scroll offset is taken from the
     * live dialog and written only while that dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastFailedUrl);
        outState.putInt("PendingMode", pendingMode);
        outState.putInt("PendingTrackIndex", pendingTrackIndex);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with a START action and player type 0 unless a bind is already in
     * place, binds the cache service and registers the three local receivers; onStop undoes each
     * step. updateSeekBarState runs last, so the controls reflect whatever is known before the
     * connection arrives.
     */
    @Override
    public void onStart() {
        super.onStart();
        streamType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev625086.app643414.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // cacheBound takes the return value of bindService, so a bind that fails is tried
            // again on the next onStart.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev625086.app643414.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev625086.app643414.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        updateSeekBarState();
    }

    /**
     * Saves an expandable playlist unless the manager is busy. It then cancels the cache task,
     * unbinds both services, unregisters the receivers and stops the spinner. titleView and
     * seekBar are cleared so the next start looks them up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1588498648_8b4ea70f8f_PlaylistManager.isBusy(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        resetCurrentTimeBlink();
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        titleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev625086.app643414.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Background pass that reconciles each playlist item's cache entry with the files on disk and
     * with the player's state, then redraws the list if anything changed. It reads activity fields
     * through "activity", which the cache connection sets before calling execute.
     */
    final class CacheUpdateTask extends AsyncTask<Object, Object, Object> {
        Audioplayer_1588498648_8b4ea70f8f activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean updated = false;
            Playlist currentPlaylist = activity.playlist;
            AudioCacheService cacheService = activity.audioCacheService;
            AudioService playerService = activity.audioService;

            if ((currentPlaylist != null) && (cacheService != null)) {
                // Both settings are read once per pass. The first decides whether downloaded files
                // that still exist are kept as merged, and the second re-queues entries in the
                // QUEUED state.
                boolean autoRemoveMissing = CacheSettings.isCacheEnabled();
                boolean autoQueuePending = CacheSettings.isAutoDownload();
                if (playerService != null) {
                    // gettingState is true when the service plays this playlist. sameItem matters
                    // only together with it, because otherwise the comparison is made against
                    // AudioItem.empty().
                    boolean gettingState = currentPlaylist.isSamePlaylist(playerService.getPlaylist());
                    AudioItem currentItem = gettingState ? playerService.getCurrentItem() : AudioItem.empty();

                    int numItems = currentPlaylist.size();
                    for (int i = 0; i < numItems && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        String url = item.uri;
                        boolean sameItem = item.isSameTrack(currentItem);

                        if (cacheService.isDownloaded(url)) {
                            CacheItem cacheItem = cacheService.getItem(url);

                            // A merged entry survives only when isCacheEnabled() is on and
                            // its downloaded file still exists; otherwise the merged flag is
                            // cleared. With that setting off, every merged entry is cleared.
                            if (cacheItem.merged) {
                                if (!(autoRemoveMissing && activity.downloadFileExists(cacheItem.fileName))) {
                                    // Clear invalid merged state.
                                    cacheService.setMerged(url, false);
                                    updated = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (autoRemoveMissing && activity.downloadFileExists(cacheItem.fileName)) {
                                    cacheService.setMerged(url, true);
                                } else {
                                    cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                }
                                updated = true;
                            }

                            // state comes from the cacheItem fetched before the updates above, so
                            // a NONE or merged flag just written is not seen in this step.
                            CacheItem.CacheState state = cacheItem.state;
                            // With auto download on, QUEUED entries for remote, non-live items are
                            // queued again. PLAYING or STREAMING marks on anything but the
                            // service's current item are downgraded to STOPPED.
                            if (autoQueuePending && state == CacheItem.CacheState.QUEUED) {
                                if (item.isRemote() && !item.source.isLiveStream()) {
                                    cacheService.queueDownload(item.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                    && (!gettingState || !sameItem)) {
                                // Track should not be marked as playing.
                                cacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                updated = true;
                            }
                        }

                        // Mark current audio item's state (playing, streaming, paused).
                        if (gettingState && sameItem) {
                            CacheItem.CacheState newState;
                            if (playerService.isPlaying()) {
                                if (playerService.isStreaming()) {
                                    newState = CacheItem.CacheState.STREAMING;
                                } else {
                                    newState = CacheItem.CacheState.PLAYING;
                                }
                            } else {
                                // An item that is neither playing nor paused keeps its entry as it
                                // is, and the loop moves on.
                                if (!playerService.isPaused()) {
                                    continue;
                                }
                                newState = CacheItem.CacheState.PAUSED;
                            }
                            cacheService.setStatus(url, newState);
                            updated = true;
                        }
                    }
                } else {
                    // Do this even if service isn't running, so downloaded items won't be stuck in a wrong state.
                    int numItems = currentPlaylist.size();
                    for (int i = 0; i < numItems && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String url = item.uri;
                        if (cacheService.isDownloaded(url)) {
                            CacheItem cacheItem = cacheService.getItem(url);
                            // Without the service, only the merged and downloaded reconciliation
                            // runs. Entries left untouched skip the update flag through continue.
                            if (cacheItem.merged) {
                                if (autoRemoveMissing && activity.downloadFileExists(cacheItem.fileName)) {
                                    continue;
                                }
                                cacheService.setMerged(url, false);
                            } else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (autoRemoveMissing && activity.downloadFileExists(cacheItem.fileName)) {
                                    cacheService.setMerged(url, true);
                                } else {
                                    cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                }
                            }
                            updated = true;
                        }
                    }
                }
            } else if (currentPlaylist != null) {
                AudioCacheService service = cacheService;
            }

            // The boolean is boxed for onPostExecute, which casts it back to Boolean.
            return updated;
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean updated = (Boolean) result;
            // The redraw runs on the main thread, and only for an uncancelled pass that changed
            // something.
            if (!isCancelled() && updated && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * False without a bound cache service or with an empty path. Otherwise it checks the full path
     * that the cache service gives for the file name.
     */
    private boolean downloadFileExists(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    /**
     * A row tap plays that track; negative positions are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }

        playTrackAt(position);

        analyticsEventName();
        getActivityTitleForAnalytics();
        AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_8b4ea70f8f");
    }

    /**
     * True when the device has a phone radio, or when no telephony manager can be obtained.
     */
    private boolean ringtoneAvailable() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds the long-press menu for a valid row. It holds a header with the track title and a
     * track info item, then ringtone (on phone-capable devices only), notification, alarm and
     * share items according to the feature switches. Every item id is the row position.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem track = playlist.getItem(position);
            if (track != null) {
                menu.setHeaderTitle(track.title);
                menu.add(GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && ringtoneAvailable()) {
                menu.add(GROUP_SET_AS_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(GROUP_SET_AS_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(GROUP_SET_AS_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(GROUP_SHARE_TRACK, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Before the menu shows, checks the submenu entries that match the current shuffle and repeat
     * modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int id = (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem subMenuItem = subMenu.findItem(id);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }

        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu subMenu = repeatModeItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem subMenuItem = subMenu.findItem(id);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds share text from the title and a parenthesised list of whichever of artist, album and
     * year are present, then the uri for remote tracks, all wrapped in listening_to. For example,
     * title "T", album "A", year "Y" and no artist give "T (A, Y)". Without a title the uri alone
     * is used, and an empty result returns "" so callers fall back to the app name.
     */
    private String buildListeningText(AudioItem track) {
        String text = "";
        if (track != null) {
            String trackTitle = track.title;
            if (trackTitle != null && trackTitle.length() > 0) {
                String trackArtist = track.artist;
                String trackAlbum = track.album;
                String trackYear = track.year;
                boolean hasArtist = (trackArtist != null && trackArtist.length() > 0);
                boolean hasAlbum = (trackAlbum != null && trackAlbum.length() > 0);
                boolean hasYear = (trackYear != null && trackYear.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    text = trackTitle;
                    text += " (";
                    if (hasArtist) {
                        text += trackArtist;
                        if (hasAlbum) {
                            text += ", " + trackAlbum;
                        }
                        if (hasYear) {
                            text += ", " + trackYear;
                        }
                    } else {
                        if (hasAlbum) {
                            text += trackAlbum;
                            if (hasYear) {
                                text += ", " + trackYear;
                            }
                        } else {
                            if (hasYear) {
                                text += trackYear;
                            }
                        }
                    }
                    text += ")";
                } else {
                    text = trackTitle;
                }

                if (track.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += track.uri;
                }
            } else {
                String trackFile = track.uri;
                if ((trackFile != null) && (trackFile.length() > 0)) {
                    text = track.uri;
                }
            }
        }
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Reuses one Toast; null or empty text shows nothing.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * Copies the service's current track position into the given playlist and hands it to the service.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                // If the service's playlist equals the activity's current one, only the playback
                // state is copied. If it is a different playlist altogether, the method returns
                // and the service keeps its own.
                if (!currentPlaylist.isEqualTo(playlist)) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index while it still points at the track being played;
                    // otherwise the new playlist is searched for that track, first as an item and
                    // then by uri. For example, a track played from index 3 that sits at index 5
                    // in the new list gives 5.
                    int newIndex = currentPlaylist.getCurrentIndex();
                    if (newIndex == -1 || !AudioItem.areSame(currentPlaylist.getItem(newIndex), audioService.getCurrentItem())) {
                        // Restore selection to the track that was being played before.
                        AudioItem oldTrack = audioService.getCurrentItem();
                        if (oldTrack != null) {
                            newIndex = newPlaylist.indexOf(oldTrack);
                            if (newIndex == -1) {
                                // Fall back to the track's filename only.
                                newIndex = newPlaylist.indexOfUri(oldTrack.uri);
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // An index that was not found (-1) leaves the new playlist's own current index
                    // in place.
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
                    }
                }
                // The new playlist takes the service's playback state before it is handed over.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Handles the playlist manager's broadcasts. LOADED and EXPANDED install the manager's current
     * playlist, NOT_LOADED falls back to expansion, SAVED is ignored, and ERROR stops the spinner
     * when the expansion failed.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before playlist is replaced: the service gets the new instance only if
                // it has no playlist or plays the old version of this one.
                boolean updateService = (audioService != null)
                        && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSamePlaylist(playlist)));

                // The modes are read before the swap, so the new instance keeps the user's choice.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1588498648_8b4ea70f8f_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;

                    // Copy repeat and shuffle to the new instance.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    refreshPlaylistView();

                    // So view will show shuffle / repeat icons correctly...
                    updateModeIndicators();

                    // The loaded playlist is written back through the manager's SAVE action.
                    savePlaylist();

                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    updateSeekBarState();

                    // A paused session of the new playlist gets its time blink back.
                    if ((audioService != null) && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Get this first before replacing activity's instance.
                boolean updateService = (audioService != null)
                        && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSamePlaylist(playlist)));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist expandedPlaylist = Audioplayer_1588498648_8b4ea70f8f_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;

                    // Copy repeat and shuffle to the new instance.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    refreshPlaylistView();

                    // So view will show shuffle / repeat icons correctly...
                    updateModeIndicators();

                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // The spinner stops even when the manager had no playlist to give.
                stopRefreshAnimation();
            } else if (!"com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches this point. The status extra names a
                // PlaylistStatus constant, and valueOf throws IllegalArgumentException for an
                // unknown name; only ERROR_EXPANDING changes the UI.
                String status = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus s = PlaylistStatus.valueOf(status);
                    switch (s) {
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
     * The item id carries the row position and the group id the action. Track info opens the
     * progress dialog, whose onPrepareDialog starts the lookup; the sound items start the
     * permission chain; the rest act on the cache or the audio service. Unknown groups go to the
     * base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            int groupId = item.getGroupId();
            if (groupId == GROUP_TRACK_INFO) {
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        pendingTrack = track;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
            } else {
                boolean logPlay = false;
                switch (groupId) {
                    case GROUP_SET_AS_RINGTONE:
                        if (ringtoneAllowed) {
                            // When settings are writable, the storage step runs directly;
                            // otherwise the write-settings screen comes first.
                            if (canWriteSettings()) {
                                requestStoragePermission(1, position);
                            } else {
                                requestWriteSettingsPermission(1, position);
                            }
                        }
                        break;
                    case GROUP_SET_AS_NOTIFICATION_SOUND:
                        if (notificationAllowed) {
                            if (canWriteSettings()) {
                                requestStoragePermission(2, position);
                            } else {
                                requestWriteSettingsPermission(2, position);
                            }
                        }
                        break;
                    case GROUP_SET_AS_ALARM_SOUND:
                        if (alarmAllowed) {
                            if (canWriteSettings()) {
                                requestStoragePermission(3, position);
                            } else {
                                requestWriteSettingsPermission(3, position);
                            }
                        }
                        break;
                    case GROUP_SHARE_TRACK:
                        if (shareAllowed) {
                            Intent shareIntent = null;
                            if (playlist != null) {
                                AudioItem track = playlist.getItem(position);
                                if (track != null) {
                                    // Create share intent with track's name!
                                    String messageToShare = buildListeningText(track);
                                    if (messageToShare.length() == 0) {
                                        messageToShare = getString(R.string.listening_to, AppIdentity.getAppName(this, defaultIconId));
                                    }
                                    shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, messageToShare);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                            if (shareIntent != null) {
                                startActivity(shareIntent);
                            }
                        }
                        break;
                    case GROUP_PLAY_AND_CACHE_TRACK:
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(position);
                            if ((track != null) && track.isRemote() && !track.source.isLiveStream()) {
                                // Play the track when it's done downloading/caching.
                                int cacheRequestId = IdGenerator.next();
                                Playlist thisPlaylist = playlist;
                                String title = track.title;
                                Intent audioIntent = new Intent("com.mivorio.dev625086.app643414.audio.action.PLAY", null, this, AudioService.class);
                                audioIntent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", position);
                                audioIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                                if (thisPlaylist != null) {
                                    audioIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_ID", thisPlaylist.id);
                                }
                                audioIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1588498648_8b4ea70f8f_PlaylistManager.getActionPrefix());
                                if ((title != null) && !title.isEmpty()) {
                                    audioIntent.putExtra("com.mivorio.dev625086.app643414.extra.TITLE", title);
                                }

                                // The play intent also carries the playlist id, the manager prefix
                                // and a PendingIntent for the manager's load action on the same
                                // JSON file.
                                Intent loadPlaylistIntent = Audioplayer_1588498648_8b4ea70f8f_PlaylistManager.buildLoadIntent(this,
                                        "Audioplayer_1588498648_8b4ea70f8f_playlist.json");
                                audioIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, IdGenerator.next(), loadPlaylistIntent, 0));

                                PendingIntent playAudioHandler = PendingIntent.getService(this, cacheRequestId, audioIntent, 0);

                                if (playAudioHandler != null) {
                                    // With the cache service bound, the download starts directly.
                                    // Otherwise a DOWNLOAD intent with AUTOPLAY set carries the
                                    // same play PendingIntent.
                                    if (audioCacheService != null) {
                                        audioCacheService.startDownload(
                                                track.uri,
                                                false,
                                                true,
                                                playAudioHandler);
                                    } else {
                                        Intent cacheIntent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", track.uri);
                                        cacheIntent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", true);
                                        cacheIntent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY_INTENT", playAudioHandler);
                                        startService(cacheIntent);
                                    }
                                    logPlay = true;
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    case GROUP_QUEUE_TRACK_FOR_BACKGROUND_CACHING:
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(position);
                            if ((track != null) && track.isRemote() && !track.source.isLiveStream()) {
                                // Queues a background download without autoplay, by a direct call
                                // when the cache service is bound and by an intent otherwise.
                                if (audioCacheService == null) {
                                    Intent cacheIntent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", track.uri);
                                    cacheIntent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", false);
                                    startService(cacheIntent);
                                } else {
                                    audioCacheService.queueDownload(track.uri);
                                }
                            }
                        }
                        break;
                    case GROUP_CANCEL_CACHING_TRACK:
                        if (playlist != null && audioCacheService != null) {
                            AudioItem track = playlist.getItem(position);
                            if (track != null) {
                                audioCacheService.cancelDownload(track.uri);
                            }
                        }
                        break;
                    case GROUP_DELETE_TRACK_FROM_CACHE:
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(position);
                            if (track != null) {
                                if (audioCacheService == null) {
                                    Intent cacheIntent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", track.uri);
                                    startService(cacheIntent);
                                } else {
                                    audioCacheService.deleteCachedFile(track.uri);
                                }
                            }
                        }
                        break;
                    case GROUP_PLAY_TRACK:
                    case GROUP_PLAY_TRACK_ONLINE:
                        playTrackAt(position);
                        logPlay = true;
                        break;
                    case GROUP_PAUSE_TRACK:
                        // Pause and stop act only on the track the service is currently playing
                        // from this playlist.
                        if (audioService != null && playlist != null
                                && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.startIndex = 0;
                            audioService.setAutoStart(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                        break;
                    case GROUP_STOP_TRACK:
                        if (audioService != null && playlist != null
                                && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.startIndex = 0;
                            audioService.setAutoStart(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                        break;
                    case GROUP_RESTART_TRACK:
                        if (audioService != null && playlist != null) {
                            // Restart seeks the playing track to 0 and resets its saved progress.
                            // For any other track only the saved progress is reset, which needs
                            // the cache service.
                            boolean refreshView = false;
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                                audioService.startIndex = 0;
                                audioService.setAutoStart(false);
                                audioService.seekTo(0);
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(position), 0);
                                }
                                refreshView = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                                refreshView = true;
                            }
                            if (refreshView) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
                // Play analytics are logged for play-and-cache and for the two play groups.
                if (logPlay) {
                    analyticsEventName();
                    getActivityTitleForAnalytics();
                    AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_8b4ea70f8f");
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Applies the audio service's broadcasts to the controls, and drops every one of them unless
     * the service plays this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Ignore audio service events when a different playlist is being played.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.STATE");
                intent.getIntExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                // valueOf throws when the state name is missing or unknown.
                switch (AudioService.PlaybackState.valueOf(s)) {
                    // Preparing shows the pause button at once and resets the bar and time to 0
                    // before the track starts.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetCurrentTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        resetCurrentTimeBlink();

                        // When stopped, the title is cleared unless it already shows the no_track
                        // text.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing restarts the once-per-second progress loop through
                        // updateSeekBarState.
                        updateSeekBarState();
                        updatePlayPauseButtons(true);
                        resetCurrentTimeBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the list rows.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED".equals(action)) {
                // A position broadcast moves the bar and the label directly, without waiting for
                // the one-second loop.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev625086.app643414.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track label. While stopped, any title other than
                // no_track is cleared instead of replaced.
                if ((text == null) || (text.length() == 0)) {
                    text = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
            } else if (!"com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev625086.app643414.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches this point, and its message replaces the title;
                // TRACK_CHANGED has no effect here.
                String error = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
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
     * Exactly one of play and pause is visible, and pause shows only while this activity's
     * playlist is playing.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * Skipped while the time view has never been looked up; otherwise the blink stops and the
     * label is left visible.
     */
    private void resetCurrentTimeBlink() {
        if ((timeBlinker != null) && (currentTimeView != null)) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads listIndex from the activity's private preferences, defaulting to 0 when it is absent.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row (0 when there is none), plus the playlist's playback
     * state and current index, in the activity's private preferences.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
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

    /**
     * Preferences file for the shuffle and repeat modes, separate from the per-activity
     * preferences that hold the scroll position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev625086.app643414.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Prefers the saved value. loadSavedRepeatMode returns OFF when nothing is saved, so the
     * playlist and service fallbacks apply only when the preferences are unavailable.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode result = loadSavedRepeatMode();
        if (result == null) {
            if (playlist != null) {
                result = playlist.repeatMode;
            } else if (audioService != null) {
                result = audioService.getRepeatMode();
            } else {
                // Fall-back default.
                result = Playlist.RepeatMode.OFF;
            }
        }
        return result;
    }

    /**
     * valueOf throws if the stored name no longer matches an enum constant.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        final SharedPreferences prefs = getPrefs();
        return prefs != null
                ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }

    /**
     * Same resolution as getRepeatMode; SEQUENTIAL is what is returned when nothing was saved.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode result = loadSavedShuffleMode();
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                // If not playing, fall back to default.
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return result;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        final SharedPreferences prefs = getPrefs();
        return prefs != null
                ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
    }

    /**
     * Hands the activity's playlist to the manager and asks it to write the JSON file; the
     * PLAYLIST_SAVED broadcast that follows is ignored.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_8b4ea70f8f.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1588498648_8b4ea70f8f_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498648_8b4ea70f8f_playlist.json");
        Audioplayer_1588498648_8b4ea70f8f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Final step of setting a sound. It checks external storage and the position, makes sure the
     * track is not a live stream and, for ringtones, that the device can ring. It then hands the
     * track, the playlist folder and the type to SetRingtoneService, and each failure shows a
     * toast naming the sound type.
     */
    private void setTrackAsSound(int position, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem track = null;
                if (playlist.isValidIndex(position)) {
                    track = playlist.getItem(position);
                }
                if (track != null) {
                    // A live stream has no file to install as a sound.
                    if (track.source.isLiveStream()) {
                        String errorText = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType));
                        Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
                    } else if (!ringtoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        // No telephony services, so a ringtone would never play.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_ITEM", track);
                        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String errorText = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType));
            Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Read-only media does not count, because its state string differs from MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Accepts only the three RingtoneManager types used here; any other value throws.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        int labelResId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                labelResId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                labelResId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                labelResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(labelResId);
    }

    /**
     * Expands the refresh item's action view. With no menu yet, it records the request in
     * startProgressWhenReady for onCreateOptionsMenu, and a start that succeeds clears the flag.
     */
    private void startRefreshAnimation() {
        boolean wasNull = false;

        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        } else {
            wasNull = true;
        }
        startProgressWhenReady = wasNull;
    }

    /**
     * Collapses the action view and cancels any deferred start.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * The seek bar is looked up again on each call and its listener is replaced. Max and progress
     * use the units of getDuration() and getPosition().
     */
    void updateSeekBarState() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The controls are live only while the service plays this playlist; otherwise
            // everything resets to the no-track state.
            if ((audioService != null) && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is refreshed from the service when it is unknown or still
                    // no_track, which leaves other text such as an error message in place.
                    if ((titleView == null) || (statusText == null) || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    String currentTimeText;
                    int currentTime = audioService.getPosition();
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        currentTimeText = TimeFormatter.format(currentTime);
                    } else {
                        seekBar.setProgress(0);
                        currentTimeText = "0:00";
                    }
                    setCurrentTime(currentTimeText);

                    int duration = audioService.getDuration();
                    // A duration of -1 shows 0:00.
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Starts the once-per-second progress loop while playback runs.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        // Only user drags seek. setProgress calls from the loop and from
                        // broadcasts also reach this callback, but fromUser filters them out.
                        if (fromUser && audioService != null) {
                            // Only seek when the playlist in focus is the one being played.
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetCurrentTimeBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Selects the position in the playlist. If the adapter has an item there and the service is
     * bound, it hands the playlist to the service and sends a play intent for that index.
     * titleView is cleared so the next title update looks the view up again.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem selectedItem = null;
        if (adapter != null) {
            selectedItem = (AudioItem) adapter.getItem(position);
        }

        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoStart(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", position);
            startService(intent);

            titleView = null;

            // Without a binding, the same play intent is also used to bind, and bindRequested is
            // set so onStop unbinds.
            if (!serviceBound) {
                // The rest of the setup happens in onServiceConnected().
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
                return;
            }
            updateSeekBarState();
        }
    }

    /**
     * Builds "audio_event" from the lowercased category name.
     */
    private static String analyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }
}
