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
import android.support.v4.view.MenuItemCompat;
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
 * The activity is its own click listener for the transport controls. The list adapter is built
 * with this activity as both its row click listener and its row context menu listener, so row taps
 * arrive in onItemClick and row menus in onCreateItemContextMenu.
 */
public class Audioplayer_1588498648_6b78cb65b5 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {
    /**
     * Context menu group ids. Each menu item is added with the row's playlist index as its item
     * id, so onContextItemSelected switches on the group and uses getItemId() as the track index.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_GET_TRACK_INFO = 6;
    private static final int MENU_GROUP_PREPARE_AND_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_RESUME = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_RESTART = 18;
    private static final int MENU_GROUP_CACHE_DELETE_FILE = 19;
    /**
     * Request codes for ringtone, notification and alarm sound. They are passed to
     * ActivityCompat.requestPermissions, kept in pendingRequestType, and mapped back to
     * RingtoneManager types in requestRingtonePermission and onRequestPermissionsResult. Their
     * values overlap the menu group ids numerically but are a separate set of codes.
     */
    private static final int REQUEST_SET_RINGTONE = 1;
    private static final int REQUEST_SET_NOTIFICATION_SOUND = 2;
    private static final int REQUEST_SET_ALARM_SOUND = 3;
    /**
     * Keys in the player preferences file. Each holds an enum name() and is read back with
     * valueOf, so a renamed enum constant would make an older stored value throw when it is read.
     */
    private static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";
    /**
     * Ids for the managed dialogs created in onCreateDialog and refreshed in onPrepareDialog each
     * time showDialog is called.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * File name given to the playlist manager for every save, load and expand request, so all
     * three act on the same stored playlist.
     */
    private static final String SAVED_FILENAME = "Audioplayer_1588498648_6b78cb65b5_playlist.json";
    /**
     * Maximum playlist age passed to a load request: 86400000 ms = 24 × 60 × 60 × 1000, one day.
     * onCreate passes 0 instead while track info is being shown or was pending.
     */
    private static final long PLAYLIST_AGE_MILLISECS = 86400000L;
    private static final String PREF_KEY_ROOT = "Audioplayer_1588498648_6b78cb65b5";
    /**
     * Worked value: the key is "Audioplayer_1588498648_6b78cb65b5/playlist_39". The same key goes
     * into the playlist built in onCreate and the one built in startExpandPlaylist.
     */
    private static final String PLAYLIST_PRIMARY_KEY = PREF_KEY_ROOT + "/playlist_" + 39;
    /**
     * Cache files passed to the cache service on each connection: the first is selected, the
     * second is prefetched.
     */
    private static final String CACHE_FILENAME = "audio_cache.dat";
    private static final String PLAYER_CACHE_FILENAME = "Audioplayer_1588498648_6b78cb65b5_cache.dat";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev625086.app643414.extra.PLAYLIST_ID";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate. STATE_PLAYABLE holds
     * playlistExpandable, and STATE_GET_TRACK_INFO holds the pending AudioItem as a Parcelable.
     */
    private static final String STATE_STATUS_TEXT = "StatusText";
    private static final String STATE_PROGRESS = "StartProgressWhenActionReady";
    private static final String STATE_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYABLE = "PlaylistIsExpandable";
    private static final String STATE_GET_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * Extras read from the launching intent. Only the auto-play track index is kept; the
     * notification flag is read and its value discarded.
     */
    private static final String EXTRA_AUTOPLAY_TRACK = "AutoPlayTrack";
    private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";

    private static boolean sharedMode = true;
    /**
     * Static, so shared by every instance; isParentReachable asks it whether the "material" theme
     * is active.
     */
    private static MivorioActivity.ThemeChecker sharedDefaults = new MivorioActivity.ThemeChecker();

    /**
     * Background colour set by onToolbarSwatchReady and applied to the music controls container.
     */
    private int toolbarColor;
    /**
     * Taken from the binder's service reference in onServiceConnected and cleared only in
     * onDestroy, so it can still point at the service after a disconnect or unbind. Every use
     * checks it for null first.
     */
    private AudioService audioService;
    /**
     * serviceBinding is set before bindService, so onStart does not bind twice while a connection
     * is pending. onStop clears both flags after unbinding; onServiceConnected sets only
     * serviceBound.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * cacheBound holds the result of bindService, so a failed bind leaves it false and onStop
     * skips the unbind.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    /**
     * Cleared when the cache service disconnects.
     */
    private AudioCacheApi trackInfoLoader;
    /**
     * Uri of the last live stream whose metadata lookup returned nothing. isNewStatusText compares
     * against it, so asking again for the same stream shows an empty info dialog without a new
     * network task. It is saved under "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean changingConfig;
    /**
     * True when the resource arrays describe a playlist that goes through the playlist manager. It
     * decides whether onStop saves the playlist and whether onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next service connection or adapter refresh starts track 0. It is reset to
     * false in onCreate and after each such start.
     */
    private boolean reloadPending;
    /**
     * Records a request to show refresh progress made while refreshMenuItem did not yet exist;
     * onCreateOptionsMenu acts on it once the menu is built.
     */
    private boolean progressWhenReady;
    /**
     * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes the
     * item.
     */
    private boolean needRefreshAction;
    /**
     * The refresh menu item whose action view is expanded and collapsed to show and hide progress.
     * It is null when the menu has not been built or the item was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Track info dialog state. showTrackInfoDialog and the file or asset listeners fill these
     * fields, onPrepareDialog reads them into the dialog, and all of them survive recreation
     * through the saved state.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Last text handed to setTrackTitleText. It is kept even when no title view exists, so the
     * title can be restored after recreation and compared with the no_track string.
     */
    private String statusText;
    /**
     * View inflated by onCreateDialog for the track info dialog. onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    private Playlist playlist;
    /**
     * Background pass started on each cache service connection and cancelled in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Index handed to AppIdentity.getAppName when share text falls back to the app name.
     */
    int appNameIndex = -1;
    /**
     * Request code and row index of a ringtone-type request awaiting a permission answer; -1 means
     * none. Each permission path clears both once it finishes or is refused.
     */
    private int pendingRequestType = -1;
    private int pendingRequestIndex = -1;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new shuffle or repeat message replaces the one showing
     * instead of queueing behind it.
     */
    private Toast toast = null;
    /**
     * Starting icon tints until applyThemeColors derives them from the toolbar theme.
     */
    private int normalIconColor = -536870913;
    private int activeIconColor = -536870913;
    /**
     * Each flag gates both adding its context menu entry and acting on that entry when it is
     * selected.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationSoundAllowed = true;
    private boolean alarmSoundAllowed = true;
    private boolean shareAllowed = false;
    /**
     * When false, onCreateOptionsMenu removes the toolbar share item; when true, the item is
     * always shown as an action with the share icon.
     */
    private boolean shareMenuVisible = false;
    /**
     * The running track info task, cancelled when the progress dialog is cancelled and in
     * onDestroy.
     */
    TrackInfoTask trackInfoTaskRef;
    /**
     * Item whose info was asked for. It is saved across recreation, and onPrepareDialog reads it
     * to pick which lookup to start.
     */
    AudioItem pendingItem;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Receivers registered in onStart and unregistered and nulled in onStop; the null check in
     * onStart keeps each one registered at most once.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * Blink phase for the current time label while playback is paused. Starting from false, the
     * first tick hides the label and flips the flag to true, the next tick shows it, and so on.
     * resetTimeBlink stops the timer and forces the label visible but leaves the flag as it is.
     */
    private boolean timeBlinkOn = false;
    private BlinkTimer blinkController = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Nothing changes until the label has been looked up, which happens on the first
            // setCurrentTimeText call.
            if (currentTimeView != null) {
                if (timeBlinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeBlinkOn = !timeBlinkOn;
            }
        }
    });

    /**
     * Created while the activity is constructed, so runnables posted to it run on that thread.
     * Dialog removal and showing go through it so they run after the current callback has
     * returned.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation read once in onCreate.
     */
    private int rotation = -1;
    /**
     * Track to start as soon as both a playlist and the service exist; -1 means none. It is
     * consumed once by onServiceConnected or refreshPlaylistAdapter.
     */
    private int autoPlayTrack = -1;

    /**
     * Builds the controls, restores saved state, then either asks the playlist manager for a
     * playlist or builds it at once. The receivers and service bindings that deliver later results
     * are set up in onStart, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1588498648_6b78cb65b5_activity_title);

        // Setup music controls
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated layout keep its own root id rather than taking one from the
            // stub.
            musicControlsStub.setInflatedId(android.view.View.NO_ID);
            View res = musicControlsStub.inflate();
            // If the stub inflates to nothing, it is hidden so it takes no space.
            if (res == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        // Get UI element references
        if (playButton == null) {
            // The lookup and listener are guarded so a button reference set earlier is reused.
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
        ImageButton ib = (ImageButton) findViewById(R.id.prev);
        if (ib != null) {
            ib.setOnClickListener(this);
        }
        ib = (ImageButton) findViewById(R.id.next);
        if (ib != null) {
            ib.setOnClickListener(this);
        }
        ib = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (ib != null) {
            ib.setOnClickListener(this);
        }
        ib = (ImageButton) findViewById(R.id.indicator_repeat);
        if (ib != null) {
            ib.setOnClickListener(this);
        }
        // The recycler view is assumed to be present; setHasFixedSize tells it that adapter
        // changes never change its own size.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        // A vertical linear layout; saveListPosition and restoreListPosition read and set its
        // scroll position.
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean showingInfo = false;
        // Restores state from a previous instance. A saved pending item counts as showing info, so
        // the playlist load below asks for a fresh copy (max age 0) while the info dialog is being
        // rebuilt.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            showingInfo = showingTrackInfo;
            // Key must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingRequestType = savedInstanceState.getInt("PendingRequestType", -1);
            pendingRequestIndex = savedInstanceState.getInt("PendingRequestIndex", -1);
            // Non-null only if a track info request was still in progress when the state was
            // saved.
            pendingItem = (AudioItem) savedInstanceState.getParcelable(STATE_GET_TRACK_INFO);
            if (pendingItem != null) {
                showingInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            // Goes through setTrackTitleText so statusText is set again even if the title view is
            // missing.
            if (statusText != null) {
                setTrackTitleText(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean(STATE_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(STATE_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYABLE);
        }

        // The auto-play index is stored here and acted on later, once the service is connected or
        // the adapter is refreshed.
        Intent i = getIntent();
        if (i != null) {
            autoPlayTrack = i.getIntExtra(EXTRA_AUTOPLAY_TRACK, -1);
            i.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
        }

        // A freshly created activity does not wait for a pending reload start.
        reloadPending = false;
        // When the manager is idle, this instance decides how to get the playlist. When it is
        // already loading or expanding, its PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast will
        // deliver the playlist instead.
        if (!Audioplayer_1588498648_6b78cb65b5_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audioplayer_1588498648_6b78cb65b5_track_types,
                    R.array.Audioplayer_1588498648_6b78cb65b5_track_files);
            // Example: with track info showing, the load is sent with max age 0; otherwise it is
            // sent with PLAYLIST_AGE_MILLISECS, one day. The refresh item is kept in the menu
            // either way.
            if (playlistExpandable) {
                needRefreshAction = true;
                startPlaylistManagerLoad(showingTrackInfo || showingInfo ? 0
                        : PLAYLIST_AGE_MILLISECS);
            } else {
                // Load playlist now
                Playlist.PlaylistExpander expander =
                        new Playlist.PlaylistExpander(this);
                // The playlist is built from the four resource arrays in one step. Its modes come
                // from resolveShuffleMode and resolveRepeatMode, where saved preferences win, and
                // its owner is this class's name, which later travels as the playlist id in
                // prepare-and-play requests.
                expander.key = PLAYLIST_PRIMARY_KEY;
                Playlist.PlaylistExpander resourceExpander = expander.withResources(
                        this,
                        R.array.Audioplayer_1588498648_6b78cb65b5_track_files,
                        R.array.Audioplayer_1588498648_6b78cb65b5_track_titles,
                        R.array.Audioplayer_1588498648_6b78cb65b5_track_descriptions,
                        R.array.Audioplayer_1588498648_6b78cb65b5_track_types);
                resourceExpander.kind = Playlist.PlaylistKind.AUTOMATIC;
                // These are resolved while playlist is still null, so without saved preferences
                // the values fall through to the service or the defaults.
                resourceExpander.shuffleMode = resolveShuffleMode();
                resourceExpander.repeatMode = resolveRepeatMode();
                resourceExpander.ownerClass = getClass().getName();
                playlist = resourceExpander.build();
                refreshPlaylistAdapter();
            }
        } else {
            // On a fresh start the flags are worked out again; after recreation the restored
            // values are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Audioplayer_1588498648_6b78cb65b5_track_types,
                        R.array.Audioplayer_1588498648_6b78cb65b5_track_files);
                needRefreshAction = playlistExpandable;
            }
            // showRefreshAction may run before the menu exists, in which case it only sets
            // progressWhenReady for onCreateOptionsMenu.
            if (Audioplayer_1588498648_6b78cb65b5_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads the banner into the content ad container; onDelayedAdLoad repeats this.
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadBanner(this, adContainer);

        // getDefaultDisplay can return null, so rotation keeps -1 in that case.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // -1 tells applyThemeColors to take its colours from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Binds the playback and cache services and registers the local receivers that carry their
     * broadcasts. Until onServiceConnected runs, audioService may be null, so the final refresh
     * can show the empty "no track" state.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);

        // serviceBinding stays true until onStop, so a later onStart without an onStop in between
        // does not bind again.
        if ((!serviceBound) && (!serviceBinding)) {
            serviceBinding = true;
            Intent intent = new Intent(
                    "com.mivorio.dev625086.app643414.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            // Bound with the START action and player type 0, the same type sent with play intents.
            intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
        // bindService's result becomes cacheBound, so a failed bind is tried again on the next
        // onStart.
        if (!cacheBound) {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Registered only through LocalBroadcastManager, so only broadcasts sent inside this app
        // process reach these receivers.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter;
            intentFilter = new IntentFilter("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter;
            intentFilter = new IntentFilter("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev625086.app643414.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter;
            intentFilter = new IntentFilter("com.mivorio.dev625086.app643414.Audioplayer_1588498648_6b78cb65b5.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_6b78cb65b5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_6b78cb65b5.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_6b78cb65b5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_6b78cb65b5.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Brings the seek bar, times and buttons up to date with whatever service reference is
        // held now; onServiceConnected repeats this once the binding completes.
        refreshSeekBarAndTimes();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the list scroll position and current track state before the activity can be stopped
     * or destroyed.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        changingConfig = false;
    }

    /**
     * Only for manager-driven playlists: the manager's last status decides the action. EXPANDED
     * starts a fresh expand and SAVED asks for a load no older than a day; any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.resume();
            PlaylistStatus status =
                    Audioplayer_1588498648_6b78cb65b5_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startExpandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistManagerLoad(PLAYLIST_AGE_MILLISECS);
            }
        }
    }

    /**
     * Tears down what onStart set up. The playlist is saved first while the reference is still
     * valid, and only when the manager is neither saving nor expanding, so no second save or
     * expand is started on top of one already running.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && (!Audioplayer_1588498648_6b78cb65b5_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylistToFile();
        }
        // Cancelling the cache pass means its onPostExecute never runs after the activity stops.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // onServiceConnected starts the blink again after the next bind if playback is paused.
        resetTimeBlink();
        // A binding still in progress has already registered the connection, so it is unbound as
        // well.
        if (serviceBound || serviceBinding) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cleared so the next refresh looks up fresh views, and so progressUpdater stops reposting
        // once it finds no seek bar.
        trackTitleView = null;
        seekBar = null;
        // Collapses refresh progress; a later PLAYLIST_EXPANDED or error broadcast cannot reach
        // this instance once its receiver is gone.
        hideRefreshAction();
    }

    /**
     * Cancelling the info task stops its result from being delivered to a destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTaskRef != null) {
            trackInfoTaskRef.cancel(true);
            trackInfoTaskRef = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1588498648_6b78cb65b5_activity_title);
    }

    /**
     * Worked value: "Audio".toLowerCase() + "_event" gives "audio_event".
     */
    private static String analyticsEventName() {
        return ("Audio").toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The parent is reachable only under the "material" theme, as reported by the shared theme
     * checker.
     */
    @Override
    protected boolean isParentReachable() {
        return sharedDefaults.isTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Inflates the options menu, then removes or configures the share and refresh items from the
     * current flags. The refresh item is remembered so showRefreshAction can expand it later; if
     * progress was requested before the menu existed, it is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuVisible) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(
                            MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshAction();
            }
        } else {
            // With the refresh item gone, a later showRefreshAction has no item to expand and only
            // records progressWhenReady.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Finishes through the base class's three-argument overload with the same inflater and
        // menu.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Ticks the radio items to match the resolved modes each time the menu opens. Any shuffle mode
     * other than SEQUENTIAL ticks "on"; a repeat mode other than ONE_TRACK or ALL_TRACKS ticks
     * "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(resolveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = resolveRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the toolbar actions. Anything not marked handled, including the repeat items when
     * there is no playlist, falls through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();
        switch (id) {
            // A current index of -1 means no track is selected, which brings up a toast instead of
            // a scroll.
            case R.id.goto_current_track: {
                if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    layoutManager.scrollToPosition(playlist.getCurrentIndex());
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
            // The scroll position is saved before the expand, because refreshPlaylistAdapter
            // restores it once PLAYLIST_EXPANDED arrives.
            case R.id.refresh: {
                saveListPosition();
                startExpandPlaylist();
                // Track refresh menu item click
                analyticsEventName();
                getActivityTitleForAnalytics();
                AnalyticsHelper.logEvent("Audio", "Refresh", "Audioplayer_1588498648_6b78cb65b5");

                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            // Share text comes from the service when it is prepared, otherwise from the playlist's
            // current item, and otherwise names the app.
            case R.id.share: {
                String text = "";

                if ((audioService != null) && (audioService.isPrepared())) {
                    final String trackTitle = audioService.getNowPlayingText();

                    // Example: now-playing text "Song" gives listening_to("Song"); for a remote
                    // item with uri "u" the text becomes that string + " u". A title equal to
                    // no_track is skipped, so only the uri is added.
                    if ((trackTitle != null) && (trackTitle.length() > 0)
                            && (!trackTitle.equals(getString(R.string.no_track)))) {
                        text = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if ((currentItem != null) && (currentItem.isRemote())) {
                        if (text.length() > 0) {
                            text += " ";
                        }

                        text += currentItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    text = nowPlayingText(playlist.getCurrentItem());
                }
                // Reached when neither source gave any text, for example with no prepared service
                // and no current track.
                if (text.length() == 0) {
                    text = getString(R.string.listening_to,
                            AppIdentity.getAppName(this, appNameIndex));
                }
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);

                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = true;
                break;
            }
            // Sends the stop action to the service's own class so the service handles it in
            // onStartCommand.
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());

                    startService(intent);
                }
                handled = true;
                break;
            }
            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Writes the state that onCreate reads back. The scroll offset is read from the live dialog
     * only while info is showing; otherwise no offset is stored and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written only while a lookup is pending, so on restore a non-null value means the lookup
        // was interrupted.
        if (pendingItem != null) {
            outState.putParcelable(STATE_GET_TRACK_INFO, pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putInt("PendingRequestType", pendingRequestType);
        outState.putInt("PendingRequestIndex", pendingRequestIndex);

        outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
                }
            }
        }
        outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(STATE_PROGRESS, progressWhenReady);
        outState.putBoolean(STATE_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(STATE_PLAYABLE, playlistExpandable);
        outState.putString(STATE_STATUS_TEXT, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Marks that the instance is being kept across a configuration change; onPause clears the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        changingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Dispatches the transport controls. Play, pause and stop become service intents. Previous and
     * next go to the service only when it holds this playlist, and otherwise move the local
     * playlist's cursor. Shuffle and repeat cycle their modes with a toast.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;

        if (v != null) {
            int id = v.getId();

            // region Music controls

            if (id == R.id.play) {
                // The current local playlist is handed to the service first, so the play intent's
                // track index refers to that list. With no playlist the index sent is 0; otherwise
                // it is whatever the current index is.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;

                    intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    // Track play button click
                    analyticsEventName();
                    getActivityTitleForAnalytics();
                    AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_6b78cb65b5");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service holds this playlist it moves the track itself; otherwise only
                // the local cursor moves, and every row is redrawn to show the new current track.
                if (isPlayingThisPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if ((adapter != null)) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Two-state toggle: SEQUENTIAL goes to SHUFFLE, and any other mode goes back to
                // SEQUENTIAL.
                if (resolveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode =
                        resolveRepeatMode();

                // Cycle OFF → ONE_TRACK → ALL_TRACKS → OFF, each step with its own toast.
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

            // endregion
        }
    }

    // region Service lifecycle

    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Called once the playback service binding completes. It picks up the service, refreshes
        // the controls, restarts the paused blink, reconciles playlists, and carries out any
        // pending auto-play.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The service object comes from the binder's reference and may be null, so each use
            // below is guarded.
            LocalBinder lb = (LocalBinder) service;
            audioService = (AudioService) lb.serviceReference.get();
            serviceBound = true;

            // Runs before the playlists are reconciled, so it reflects the service's playlist as
            // it was at connection time.
            refreshSeekBarAndTimes();

            // A paused service on this playlist makes the time label blink again; onStop had
            // stopped the blink.
            if (audioService != null) {
                if ((isPlayingThisPlaylist())
                        && (audioService.getState() == AudioService.PlaybackState.Paused)) {

                    if (blinkController != null) {
                        blinkController.start();
                    }
                }
            }

            // When the service already holds a non-empty list that is the same playlist, that
            // instance is adopted so the screen and the service share one object, with one current
            // index and one shuffle order. When the service has no list, or an empty one, the
            // local list is pushed to it. A different non-empty list in the service is left alone.
            if ((playlist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                    // Adopt the service's playlist when it is the same one
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // Set our playlist in the service
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                }
                // A requested auto-play track comes before a pending reload; both are cleared so
                // neither starts twice.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    reloadPending = false;
                } else if (reloadPending) {
                    playTrackAt(0);
                    reloadPending = false;
                }
            }

            // Indicators are updated after reconciliation, because the resolved modes may fall
            // back to the playlist or the service.
            updateShuffleIcon(resolveShuffleMode());
            updateRepeatIcon(resolveRepeatMode());
        }

        // Only the bound flag changes; audioService keeps its old reference until onDestroy.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * On each cache connection, the cache files are selected and a background pass is started that
     * brings cache entries in line with the playlist and playback state.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            LocalBinder lb = (LocalBinder) service;
            cacheService = (AudioCacheService) lb.serviceReference.get();
            cacheBound = true;

            // If the binder's reference is empty, cacheService is null here and these calls fail.
            cacheService.selectFile(CACHE_FILENAME);
            cacheService.prefetch(PLAYER_CACHE_FILENAME);
            // The task holds the activity in a field set before execute, because onPreExecute
            // reads the playlist and services from it.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1588498648_6b78cb65b5.this;
            cacheSyncTask.execute();
        }

        // Also drops the info loader held for the cache connection.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            trackInfoLoader = null;
        }
    };

    /**
     * Asks the manager to save the current playlist. The playlist goes through the manager's
     * static slot rather than the intent, and it is set before the service is started.
     */
    private void savePlaylistToFile() {
        Intent intent = new Intent(
                "com.mivorio.dev625086.app643414.Audioplayer_1588498648_6b78cb65b5.PlaylistManager.action.SAVE",
                null,
                this,
                Audioplayer_1588498648_6b78cb65b5_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME",
                SAVED_FILENAME);
        Audioplayer_1588498648_6b78cb65b5_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the manager to rebuild the playlist from resource arrays and save it afterwards. A bare
     * playlist carrying the key, kind, modes and owner is put in the static slot; the array
     * resource ids travel as extras. Refresh progress is shown until PLAYLIST_EXPANDED or an
     * expand error arrives.
     */
    private void startExpandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev625086.app643414.Audioplayer_1588498648_6b78cb65b5.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audioplayer_1588498648_6b78cb65b5_PlaylistManager.class);
        // Unlike onCreate, no resources are attached here; only the ids are sent with the intent.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = PLAYLIST_PRIMARY_KEY;
        expander.kind = Playlist.PlaylistKind.AUTOMATIC;
        expander.shuffleMode = resolveShuffleMode();
        expander.repeatMode = resolveRepeatMode();
        expander.ownerClass = getClass().getName();
        Audioplayer_1588498648_6b78cb65b5_PlaylistManager.setLoadedPlaylist(expander.build());
        intent
                .putExtra(
                        "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID",
                        R.array.Audioplayer_1588498648_6b78cb65b5_track_files)
                .putExtra(
                        "com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID",
                        R.array.Audioplayer_1588498648_6b78cb65b5_track_titles)
                .putExtra(
                        "com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                        R.array.Audioplayer_1588498648_6b78cb65b5_track_descriptions)
                .putExtra(
                        "com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                        R.array.Audioplayer_1588498648_6b78cb65b5_track_types)
                .putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", SAVED_FILENAME)
                .putExtra(
                        "com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                        true);
        startService(intent);
        showRefreshAction();
    }

    /**
     * Asks the manager to load the saved file. maxAgeMilliSecs is 0 or one day, depending on the
     * caller. The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter starts
     * an expand.
     */
    private void startPlaylistManagerLoad(long maxAgeMilliSecs) {
        Intent intent = new Intent(
                "com.mivorio.dev625086.app643414.Audioplayer_1588498648_6b78cb65b5.PlaylistManager.action.LOAD",
                null,
                this,
                Audioplayer_1588498648_6b78cb65b5_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME",
                SAVED_FILENAME);
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMilliSecs);
        startService(intent);
    }

    // endregion

    // region Dialogs

    @Override
    protected Dialog onCreateDialog(int id) {
        // Creates the two managed dialogs the first time each id is shown; onPrepareDialog then
        // fills them on every show.
        Dialog dialog = null;

        switch (id) {
            // The inflated view is kept in trackInfoView for onPrepareDialog and
            // onSaveInstanceState. Closing the dialog by OK or by cancel clears showingTrackInfo,
            // so it is not shown again after recreation.
            case DIALOG_TRACK_INFO: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                builder
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });

                dialog = builder.create();
                break;
            }

            // An indeterminate progress dialog shown while a lookup runs. Cancelling it cancels
            // the task and removes the dialog, so the next showDialog builds a fresh one and
            // onPrepareDialog starts a new lookup; with no task running, cancel only dismisses it.
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTaskRef != null) {
                            trackInfoTaskRef.cancel(true);
                            trackInfoTaskRef = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });

                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    /**
     * Starts the info lookup when the progress dialog is shown, and fills the info dialog when
     * that is shown. Because onPrepareDialog runs on every showDialog, each progress dialog show
     * starts one lookup for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_GETTING_TRACK_INFO: {
                final AudioItem item = pendingItem;

                if (item != null) {
                    // Live streams use a stream metadata task; everything else is handled below as
                    // an asset or a file.
                    if (item.source.isLiveStream()) {
                        // A stream whose uri last gave no metadata skips the network and shows an
                        // info dialog with empty metadata straight away.
                        if (isNewStatusText(item.uri)) {
                            pendingItem = item;
                            StreamInfoTask.Listener notifiable = new StreamInfoTask.Listener() {
                                @Override
                                public void onStreamInfo(StreamMetadata md) {
                                    trackInfoTaskRef = null;
                                    pendingItem = null;
                                    // Empty metadata is compared by identity with the shared empty
                                    // instance. A null or empty result marks this uri, so the next
                                    // request for it is not sent.
                                    if (md == null || md == StreamMetadata.empty()) {
                                        lastBadHtml = item.uri;
                                    }
                                    showTrackInfoDialog(item, md);
                                }
                            };
                            StreamInfoTask task = new StreamInfoTask(notifiable);
                            trackInfoTaskRef = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            showTrackInfoDialog(item, StreamMetadata.empty());
                        }
                    } else {
                        pendingItem = item;
                        // The listener is built from this activity and the item. Both the asset
                        // task and the file task report to it.
                        TrackInfoTask.Listener notifiable = new Audioplayer_1588498648_6b78cb65b5$17(this, item);
                        if (item.isAsset()) {
                            AssetTrackInfoTask task =
                                    new AssetTrackInfoTask(notifiable);
                            trackInfoTaskRef = task;
                            try {
                                AssetFileDescriptor afd;
                                String fileName = item.uri;
                                // Example: folder "audio" and uri "a.mp3" open "audio/a.mp3"; a
                                // null or empty folder opens "a.mp3" as it is.
                                String audioFolder = playlist != null ? playlist.folder : null;

                                if ((audioFolder != null) && (!audioFolder.equals(""))) {
                                    fileName = audioFolder + "/" + fileName;
                                }

                                // openFd throws IOException when the asset is missing or cannot be
                                // opened as a file descriptor, which leads to the failure path
                                // below.
                                afd = getAssets().openFd(fileName);
                                task.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                // If the asset cannot be opened, the request is dropped, the
                                // progress dialog removed and the failure reported. The removal is
                                // posted, so it runs after showDialog has finished with this dialog.
                                e.printStackTrace();
                                trackInfoTaskRef = null;
                                pendingItem = null;
                                if (mainHandler != null) {
                                    mainHandler.post(new Audioplayer_1588498648_6b78cb65b5$19(this));
                                }
                            }
                        } else {
                            FileInfoTask task = new FileInfoTask(notifiable);
                            trackInfoTaskRef = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // With nothing pending, for example after the request was cancelled, the empty
                    // progress dialog is removed. The removal is posted so it runs after
                    // showDialog returns.
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    }
                }
                break;
            }

            // Fills the info dialog only while showingTrackInfo is set and its view exists. Each
            // optional field shows its heading, rule line and text together when it is non-empty,
            // and hides all three otherwise.
            case DIALOG_TRACK_INFO: {
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (titleText != null) {
                            String trackTitle;
                            // A null or empty title shows the track_has_no_title string.
                            if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                                trackTitle = trackInfoTitle;
                            } else {
                                trackTitle = getString(R.string.track_has_no_title);
                            }
                            titleText.setText(trackTitle);
                        }

                        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                        View artistLine = trackInfoView.findViewById(R.id.artist_line);
                        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                            if (artistHeading != null) {
                                artistHeading.setVisibility(View.VISIBLE);
                            }
                            if (artistLine != null) {
                                artistLine.setVisibility(View.VISIBLE);
                            }
                            if (artistText != null) {
                                artistText.setText(trackInfoArtist);
                                artistText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (artistHeading != null) {
                                artistHeading.setVisibility(View.GONE);
                            }
                            if (artistLine != null) {
                                artistLine.setVisibility(View.GONE);
                            }
                            if (artistText != null) {
                                artistText.setVisibility(View.GONE);
                            }
                        }

                        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                        View albumLine = trackInfoView.findViewById(R.id.album_line);
                        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                            if (albumHeading != null) {
                                albumHeading.setVisibility(View.VISIBLE);
                            }
                            if (albumLine != null) {
                                albumLine.setVisibility(View.VISIBLE);
                            }
                            if (albumText != null) {
                                albumText.setText(trackInfoAlbum);
                                albumText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (albumHeading != null) {
                                albumHeading.setVisibility(View.GONE);
                            }
                            if (albumLine != null) {
                                albumLine.setVisibility(View.GONE);
                            }
                            if (albumText != null) {
                                albumText.setVisibility(View.GONE);
                            }
                        }

                        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                        View yearLine = trackInfoView.findViewById(R.id.year_line);
                        TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                            if (yearHeading != null) {
                                yearHeading.setVisibility(View.VISIBLE);
                            }
                            if (yearLine != null) {
                                yearLine.setVisibility(View.VISIBLE);
                            }
                            if (yearText != null) {
                                yearText.setText(trackInfoYear);
                                yearText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (yearHeading != null) {
                                yearHeading.setVisibility(View.GONE);
                            }
                            if (yearLine != null) {
                                yearLine.setVisibility(View.GONE);
                            }
                            if (yearText != null) {
                                yearText.setVisibility(View.GONE);
                            }
                        }

                        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                            if (shoutcastHeading != null) {
                                shoutcastHeading.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastLine != null) {
                                shoutcastLine.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastText != null) {
                                shoutcastText.setText(trackInfoShoutcast);
                                shoutcastText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (shoutcastHeading != null) {
                                shoutcastHeading.setVisibility(View.GONE);
                            }
                            if (shoutcastLine != null) {
                                shoutcastLine.setVisibility(View.GONE);
                            }
                            if (shoutcastText != null) {
                                shoutcastText.setVisibility(View.GONE);
                            }
                        }

                        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                        TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                            if (descriptionHeading != null) {
                                descriptionHeading.setVisibility(View.VISIBLE);
                            }
                            if (descriptionLine != null) {
                                descriptionLine.setVisibility(View.VISIBLE);
                            }
                            if (descriptionText != null) {
                                descriptionText.setText(trackInfoDescription);
                                descriptionText.setVisibility(View.VISIBLE);

                                // The saved scroll offset is applied only when there is a
                                // description; the scroll is posted so it runs after the dialog
                                // has laid out its text.
                                final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }});
                                }
                            }
                        } else {
                            if (descriptionHeading != null) {
                                descriptionHeading.setVisibility(View.GONE);
                            }
                            if (descriptionLine != null) {
                                descriptionLine.setVisibility(View.GONE);
                            }
                            if (descriptionText != null) {
                                descriptionText.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    // endregion

    // region Private methods

    private void setShuffleMode(Playlist.ShuffleMode mode, String prompt) {
        // Applies a shuffle mode to the local playlist and to the service's playlist, updates the
        // indicator, stores the mode and toasts the prompt. Choosing SHUFFLE reorders the local
        // list.
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode ==
                    Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // The service's list is reshuffled only when there is no local list or its order differs
        // from the local one. When onServiceConnected adopted the service's instance, both are one
        // object and hasSameOrder holds, so it is not shuffled a second time.
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode ==
                    Playlist.ShuffleMode.SHUFFLE) {
                if ((playlist == null) || (!servicePlaylist.hasSameOrder(playlist))) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);

        // commit() writes synchronously, so resolveShuffleMode sees the new value straight away.
        SharedPreferences sp = getPlayerPreferences();
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString(PREFS_PLAYLIST_MODE, mode.name());
                ed.commit();
            }
        }

        // Menu callers pass a null prompt, so only the indicator button shows a toast.
        if ((prompt != null) && (prompt.length() > 0)) {
            showToast(prompt);
        }
    }

    /**
     * Sets the repeat mode in the service first, then on the local playlist, the indicator and the
     * stored preference; the toast appears only for a non-empty prompt.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String prompt) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);

        SharedPreferences sp = getPlayerPreferences();
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString(PREFS_REPEAT_MODE, mode.name());
                ed.commit();
            }
        }

        if ((prompt != null) && (prompt.length() > 0)) {
            showToast(prompt);
        }
    }

    /**
     * The saved preference wins. The playlist, the service and then SEQUENTIAL are tried only when
     * getSavedShuffleMode returns null, which happens only when no preferences object is returned.
     */
    private Playlist.ShuffleMode resolveShuffleMode() {
        Playlist.ShuffleMode modeMode = getSavedShuffleMode();
        if (modeMode == null) {
            if (playlist != null) {
                modeMode =
                        playlist.shuffleMode;
            } else if (audioService != null) {
                modeMode =
                        audioService.getShuffleMode();
            } else {
                modeMode =
                        Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return modeMode;
    }

    /**
     * Same order as resolveShuffleMode: the saved value, then the playlist, the service, and
     * finally OFF.
     */
    private Playlist.RepeatMode resolveRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Returns SEQUENTIAL when no value is stored, so the result is non-null whenever preferences
     * exist. A stored name that matches no constant makes valueOf throw IllegalArgumentException.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode modeMode = null;

        SharedPreferences sp = getPlayerPreferences();
        if (sp != null) {
            modeMode = Playlist.ShuffleMode
                    .valueOf(sp.getString(PREFS_PLAYLIST_MODE,
                            Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        return modeMode;
    }

    /**
     * Returns OFF when no value is stored; an unknown stored name throws as in
     * getSavedShuffleMode.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;

        SharedPreferences sp = getPlayerPreferences();
        if (sp != null) {
            repeatMode = Playlist.RepeatMode
                    .valueOf(sp.getString(PREFS_REPEAT_MODE,
                            Playlist.RepeatMode.OFF.name()));
        }

        return repeatMode;
    }

    /**
     * A private preferences file with a fixed name, separate from the per-activity file used for
     * the list position.
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences(
                "com.mivorio.dev625086.app643414.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Tints the shuffle indicator. SEQUENTIAL, and any other unlisted mode, set the shuffle
     * drawable with the active colour; SHUFFLE keeps the current drawable with the normal colour.
     * SRC_IN replaces every opaque pixel with the tint and keeps the icon's alpha.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode modeMode) {
        ImageButton ib = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (ib != null) {
            int intensity = 0;

            switch (modeMode) {
                case SEQUENTIAL: {
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    intensity = activeIconColor;
                    break;
                }
                case SHUFFLE: {
                    intensity = normalIconColor;
                    break;
                }
                default: {
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    intensity = activeIconColor;
                    break;
                }
            }

            ib.setColorFilter(intensity, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Repeat indicator: OFF uses the repeat drawable in the active colour, ONE_TRACK uses the
     * repeat-one drawable in the normal colour, and ALL_TRACKS uses the repeat drawable and ends
     * in the normal colour, because the tint applied after the switch is the one that stays.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);

        if (iv != null) {
            int intensity = 0;

            switch (repeatMode) {
                case OFF: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    intensity = activeIconColor;
                    break;
                }
                case ONE_TRACK: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    intensity = normalIconColor;
                    break;
                }
                case ALL_TRACKS: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    intensity = normalIconColor;
                    break;
                }
                default: {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    intensity = activeIconColor;
                    break;
                }
            }

            iv.setColorFilter(intensity, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Plays a row. The local cursor moves to trackIndex even when nothing can be played; playback
     * starts only when the adapter has an item at that index and the service is present.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(trackIndex);
        }
        // The local playlist goes to the service before the play intent, so TRACK_INDEX refers to
        // it. Auto start is turned off, leaving the intent as the trigger.
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoStart(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Clearing the title view makes the next refresh fetch the now-playing text from the
            // service again.
            trackTitleView = null;
            // Without a completed binding, the play intent is also used to bind, and
            // onServiceConnected refreshes the controls once it is bound.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            } else {
                refreshSeekBarAndTimes();
            }
        }
    }

    /**
     * Worked examples: title "Song" with artist "A" and year "1999" gives "Song (A, 1999)". With
     * only album "B" it gives "Song (B)", and with no extras just "Song". A remote item gets " "
     * plus its uri appended. An empty title falls back to the uri. With neither, an empty string is
     * returned. Any other result is wrapped in listening_to.
     */
    private String nowPlayingText(AudioItem item) {
        // An empty result tells callers to fall back to their own text, such as the app name.
        String nowPlaying = "";
        if (item != null) {
            String title = item.title;
            if ((title != null) && (title.length() > 0)) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));

                // Build the title suffix based upon the artist, album and year
                if (hasArtist || hasAlbum || hasYear) {
                    // Create the suffix part of the title
                    title += " (";

                    // With all three present the suffix keeps the order artist, album, year:
                    // "Song" becomes "Song (A, B, 1999)".
                    if (hasArtist) {
                        title += artist;

                        if (hasAlbum) {
                            title += ", " + album;
                        }

                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;

                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }

                    title += ")";
                }

                nowPlaying = title;

                if (item.isRemote()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }

                    nowPlaying += item.uri;
                }
            } else {
                // Reached only for a null or empty title; the uri is used as the whole text, so a
                // remote item does not get it added a second time.
                String uri = item.uri;

                if ((uri != null) && (uri.length() > 0)) {
                    nowPlaying = item.uri;
                }
            }
        }
        return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
    }

    /**
     * Looks the label up once and caches it; calls made before the view exists change nothing.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Same lazy lookup as the current time label, for the total time label.
     */
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * statusText is updated before the view check, so the text is kept even when there is no title
     * view.
     */
    private void setTrackTitleText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its label for toasts. Any type other than ringtone,
     * notification or alarm throws IllegalArgumentException.
     */
    private String getRingtypeLabel(int type) {
        int result = 0;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                result = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                result = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                result = R.string.alarm_sound;
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
            }
        }

        return getString(result);
    }

    /**
     * Rebuilds the seek bar, times, title and buttons from the service. The seek bar is looked up
     * again on each call, because onStop clears the field.
     */
    private void refreshSeekBarAndTimes() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The live branch runs only when the service holds this playlist. Otherwise the
            // controls are reset to a disabled, zeroed "no track" state.
            if ((audioService != null) && (isPlayingThisPlaylist())) {
                seekBar.setEnabled(true);
                // An unprepared player has no duration, so the bar stays at 0 and keeps its
                // current max.
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    String currentTimeString = "0:00";
                    // The title is taken from the service when the view has not been looked up
                    // since playTrackAt or onStop, or when no real title is showing.
                    if ((trackTitleView == null) || (statusText == null) || (statusText.equals(getString(R.string.no_track)))) {
                        setTrackTitleText(audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getPosition();
                    // A position of -1 leaves the bar at 0 and the label at "0:00"; a duration of
                    // -1 also shows "0:00".
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        currentTimeString = TimeFormatter.format(seekPosition);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTimeText(currentTimeString);
                    String totalTimeString = "0:00";
                    int endPosition = audioService.getDuration();
                    if (endPosition != -1) {
                        totalTimeString = TimeFormatter.format(endPosition);
                    }
                    setTotalTimeText(totalTimeString);

                    // While playing, progressUpdater is started and then reposts itself every
                    // second.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is replaced on each refresh. A user drag seeks the service only if
                // it still holds this playlist, but the label follows the thumb whenever a service
                // reference exists.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlayingThisPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTimeText(TimeFormatter.format(progress));
                            }
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // Buttons follow the service's playing state, limited to this playlist by
                // updatePlayPauseButtons.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Every row is redrawn so no row still shows a playing or paused state.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitleText(getString(R.string.no_track));
                resetTimeBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Attaches the playlist to the list, creating the adapter on first use, then restores the
     * scroll and runs any pending auto-play once both a playlist and the service exist.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView == null) {
            return;
        }
        // The first adapter gets this activity as its click and context menu listener; later calls
        // only swap the playlist.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                    new PlaylistAdapter(this, this, this, playlist,
                            R.layout.audio_list_row_audioplayer_1588498648_6b78cb65b5));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restores the position stored by saveListPosition, so a reloaded list opens where the
        // user left it.
        restoreListPosition();

        // With no playlist or no service, autoPlayTrack and reloadPending stay set for
        // onServiceConnected to act on.
        if ((playlist != null) && (audioService != null)) {
            boolean playSongThisList = false;
            // A track starts only when the service is stopped, or paused on a different playlist.
            // Example: a service paused on this same playlist is left paused, and the request is
            // still consumed.
            if (autoPlayTrack >= 0) {
                playSongThisList = playlist.isSamePlaylist(audioService.getPlaylist());
                if ((audioService.isStopped()) ||
                        ((audioService.isPaused()) && (!playSongThisList))) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (reloadPending) {
                // Same rule with track 0. The flag is cleared below even when nothing was started.
                playSongThisList = playlist.isSamePlaylist(audioService.getPlaylist());
                if ((audioService.isStopped()) ||
                        ((audioService.isPaused()) && (!playSongThisList))) {
                    playTrackAt(0);
                }
            } else {
                // Without a pending request there is nothing to clear.
                return;
            }

            reloadPending = false;
        }
    }

    /**
     * Stops the paused blink and makes the label visible. It does nothing until the label has been
     * looked up, and timeBlinkOn keeps its value for the next blink.
     */
    private void resetTimeBlink() {
        if ((blinkController != null) && (currentTimeView != null)) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows exactly one of play or pause, when both buttons exist.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Example: a service playing a different playlist counts as not playing here, so the play
        // button is shown.
        playing = ((playing) && (isPlayingThisPlaylist()));
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Moves the seek bar once a second. It reposts itself only while the service is playing and
     * seekBar is non-null, so pausing or onStop clearing the seek bar ends the chain.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        // A -1 position is passed on as is; ProgressBar clamps it to its minimum,
                        // and the label shows "0:00".
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Reads from the per-activity preferences file; with no stored index the list scrolls to row
     * 0.
     */
    private void restoreListPosition() {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null) {
            int index = sp.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, and also the playlist's playback state name and current
     * index, in the per-activity preferences.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            // NO_POSITION (-1), returned when no row is fully visible, is stored as 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences sp = getPreferences(MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor ed = sp.edit();
                if (ed != null) {
                    ed.putInt("listIndex", index);
                    if (playlist != null) {
                        ed.putString("playerState", playlist.playbackState.name());
                        ed.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    ed.commit();
                }
            }
        }
    }

    /**
     * True only for a non-null uri that differs from the last one that returned no stream
     * metadata. A null uri therefore takes the empty-metadata branch in onPrepareDialog.
     */
    private boolean isNewStatusText(String text) {
        return ((text != null) && (!text.equals(lastBadHtml)));
    }

    // Hands the loaded playlist to the service, keeping the service's current track where possible
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Both callers assign the new list to playlist before calling, so the equality test below
        // compares the service's list with the new list itself.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // A service playing a different playlist keeps its list untouched.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when it still points at the item the service is
                    // playing. Otherwise the item is looked up in the new list, first as an item
                    // and then by uri. Example: index 3 but the playing item now sits at 5 in the
                    // new list gives 5.
                    int servicePlaylistTrackIndex = servicePlaylist.getCurrentIndex();
                    if ((servicePlaylistTrackIndex == -1) ||
                            (!AudioItem.areSame(servicePlaylist.getItem(servicePlaylistTrackIndex),
                                    audioService.getCurrentItem()))) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            servicePlaylistTrackIndex =
                                    newPlaylist.indexOf(currentItem);
                            if (servicePlaylistTrackIndex == -1) {
                                servicePlaylistTrackIndex =
                                        newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            servicePlaylistTrackIndex = -1;
                        }
                    }
                    // An index of -1, or one outside the new list, is left unapplied, and the new
                    // list keeps its own current index.
                    if (newPlaylist.isValidIndex(servicePlaylistTrackIndex)) {
                        newPlaylist.setCurrentIndex(servicePlaylistTrackIndex);
                    }
                }
                // The new list takes the service's playback state whenever the service had a list,
                // equal or not.
                newPlaylist.playbackState = audioService.getState();
            }
            // Also reached when the service had no list, so the new list is pushed directly.
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Reconciles cache entries for every track on a background thread and reports through its
     * Boolean result whether anything changed. onPreExecute, on the main thread, copies the items
     * and the service state, so the loop reads only this snapshot and the cache service.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1588498648_6b78cb65b5 activity;
        private AudioItem[] items;
        private AudioCacheService cache;
        private boolean hasService;
        private boolean snapPlayingThisPlaylist;
        private AudioItem snapCurrentItem;
        private boolean snapPlaying;
        private boolean snapStreaming;
        private boolean snapPaused;

        /**
         * activity must be set before execute. Without a playlist, items stays null and the
         * background pass changes nothing.
         */
        @Override
        protected final void onPreExecute() {
            Playlist list = activity.playlist;
            if (list != null) {
                items = new AudioItem[list.size()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = list.getItem(i);
                }
            }
            cache = activity.cacheService;
            AudioService service = activity.audioService;
            hasService = (service != null);
            if (hasService && (list != null)) {
                snapPlayingThisPlaylist = list.isSamePlaylist(service.getPlaylist());
                // When the service is on another playlist, a placeholder item stands in as the
                // current item.
                snapCurrentItem = snapPlayingThisPlaylist
                        ? service.getCurrentItem() : AudioItem.empty();
                snapPlaying = service.isPlaying();
                snapStreaming = service.isStreaming();
                snapPaused = service.isPaused();
            }
        }

        /**
         * Nothing to undo; after cancellation onPostExecute is not called.
         */
        @Override
        protected final void onCancelled() {
        }

        /**
         * For each downloaded entry: a merged entry stays merged only if caching is enabled and
         * its file exists, and is unmerged otherwise; a DOWNLOADED entry is merged under the same
         * test or reset to NONE. With a service, queued remote non-live items are sent to download
         * when auto-download is on, stray PLAYING or STREAMING marks are set to STOPPED, and the
         * current item is marked from the snapshot.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Boolean result = false;

            if ((items != null) &&
                    (cache != null)) {
                final AudioCacheService cacheService = cache;
                boolean autoSave = CacheSettings.isCacheEnabled();
                boolean stream = CacheSettings.isAutoDownload();

                if (hasService) {
                    boolean playingThisPlaylist = snapPlayingThisPlaylist;
                    AudioItem currentItem = snapCurrentItem;
                    int count = items.length;
                    for (int i = 0;
                         (i < count); i++) {
                        // Checked for each item so cancelling from onStop ends the loop early.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = items[i];
                        if (item != null) {
                            String fromUrl = item.uri;
                            // Worked out once per item and reused for the stopped check and the
                            // current-item marking below.
                            boolean isCurrentItem = item.isSameTrack(currentItem);

                            if (cacheService.isDownloaded(fromUrl)) {
                                CacheItem ci = cacheService.getItem(fromUrl);
                                if (ci.merged) {
                                    if (!((autoSave) &&
                                            (cacheService != null) &&
                                            (ci.fileName != null) &&
                                            (ci.fileName.length() > 0) &&
                                            (new File(cacheService.getFilePath(ci.fileName)).exists()))) {
                                        cacheService.setMerged(fromUrl, false);
                                        result = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    if ((autoSave) &&
                                            (cacheService != null) &&
                                            (ci.fileName != null) &&
                                            (ci.fileName.length() > 0) &&
                                            (new File(cacheService.getFilePath(ci.fileName)).exists())) {
                                        cacheService.setMerged(fromUrl, true);
                                        result = true;
                                    } else {
                                        cacheService.setStatus(fromUrl, CacheItem.CacheState.NONE);
                                        result = true;
                                    }
                                }
                                // The state is read from the entry fetched before the merge
                                // updates above.
                                CacheItem.CacheState state = ci.state;

                                if ((stream) &&
                                        (state == CacheItem.CacheState.QUEUED)) {
                                    if ((item.isRemote()) &&
                                            (!item.source.isLiveStream())) {
                                        cacheService.queueDownload(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING) ||
                                        (state == CacheItem.CacheState.STREAMING)) {
                                    // Only the current item of this playlist may keep a PLAYING or
                                    // STREAMING mark.
                                    if ((!playingThisPlaylist) || (!isCurrentItem)) {
                                        cacheService.setStatus(fromUrl, CacheItem.CacheState.STOPPED);
                                        result = true;
                                    }
                                }
                            }
                            // The current item is marked even if it has no cached entry. Playing
                            // becomes STREAMING or PLAYING depending on the snapshot; paused
                            // becomes PAUSED; any other state leaves it unmarked.
                            if ((playingThisPlaylist) &&
                                    (isCurrentItem)) {
                                if (snapPlaying) {
                                    if (snapStreaming) {
                                        cacheService.setStatus(fromUrl, CacheItem.CacheState.STREAMING);
                                        result = true;
                                    } else {
                                        cacheService.setStatus(fromUrl, CacheItem.CacheState.PLAYING);
                                        result = true;
                                    }
                                } else if (snapPaused) {
                                    cacheService.setStatus(fromUrl, CacheItem.CacheState.PAUSED);
                                    result = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the merge reconciliation runs, and no playback marks
                    // change.
                    int count = items.length;
                    for (int i = 0;
                         (i < count); i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = items[i];
                        if (item != null) {
                            String fromUrl = item.uri;
                            if (cacheService.isDownloaded(fromUrl)) {
                                CacheItem ci = cacheService.getItem(fromUrl);
                                if (ci.merged) {
                                    if (autoSave) {
                                        if ((cacheService != null) &&
                                                (ci.fileName != null) &&
                                                (ci.fileName.length() > 0) &&
                                                (new File(cacheService.getFilePath(ci.fileName)).exists())) {
                                            // A merged entry whose file still exists is skipped,
                                            // so it is not unmerged.
                                            continue;
                                        }
                                    }
                                    cacheService.setMerged(fromUrl, false);
                                    result = true;
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    if ((autoSave) &&
                                            (cacheService != null) &&
                                            (ci.fileName != null) &&
                                            (ci.fileName.length() > 0) &&
                                            (new File(cacheService.getFilePath(ci.fileName)).exists())) {
                                        cacheService.setMerged(fromUrl, true);
                                        result = true;
                                    } else {
                                        cacheService.setStatus(fromUrl, CacheItem.CacheState.NONE);
                                        result = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (items != null) {
                    final AudioCacheService cacheService = cache;
                }
            }

            return result;
        }

        /**
         * Redraws the rows once, and only when the pass changed something and was not cancelled.
         */
        @Override
        protected final void onPostExecute(Object result) {
            boolean result2 = (boolean) (Boolean) result;

            if ((!isCancelled()) && (result2)) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Works out the normal and active tints and applies them to the controls. The normal tint is
     * used for transport icons and text, the active one for the shuffle and repeat indicators,
     * which updateShuffleIcon and updateRepeatIcon may re-tint later.
     */
    private void applyThemeColors(int toolbarTextIconColor) {
        // -1 means no colour was supplied. The toolbar theme's colour is used when the theme
        // attribute resolves, and otherwise the current value is kept.
        if (toolbarTextIconColor == -1) {
            int toolbarColorId =
                    ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);

            if (toolbarColorId != 0) {
                normalIconColor = ThemeUtils.getToolbarColor(
                        ThemeUtils.getThemedContext(this, toolbarColorId));
            }
        } else {
            normalIconColor = toolbarTextIconColor;
        }

        // The active colour starts as the normal one and becomes the theme's accent only when the
        // toolbar theme resolves, with the normal colour passed along as its fallback.
        activeIconColor = normalIconColor;
        int toolbarColorId =
                ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarColorId != 0) {
            activeIconColor = ThemeUtils.getAccentColor(
                    ThemeUtils.getThemedContext(this, toolbarColorId), normalIconColor);
        }

        ImageView iv = (ImageView) findViewById(R.id.play);
        if (iv != null) {
            iv.setColorFilter(normalIconColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.pause);
        if (iv != null) {
            iv.setColorFilter(normalIconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(normalIconColor);
        }
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(normalIconColor);
        }
        iv = (ImageView) findViewById(R.id.prev);
        if (iv != null) {
            iv.setColorFilter(normalIconColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.next);
        if (iv != null) {
            iv.setColorFilter(normalIconColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            iv.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            iv.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(normalIconColor);
        }
    }

    /**
     * Expands the refresh item's action view while a playlist expand runs. Before the menu exists,
     * it only sets progressWhenReady so onCreateOptionsMenu can show it later.
     */
    private void showRefreshAction() {
        progressWhenReady = false;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Clears the deferred request even when there is no item to collapse.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Before Android 6.0 (API 23), writing system settings needs no runtime grant, so the result
     * is always true there.
     */
    private boolean canWriteSettings() {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }

        return result;
    }

    /**
     * Records the request and asks the user to allow writing system settings. OK opens the system
     * screen for this package under request code 50, and onActivityResult then carries on to the
     * storage permission. Any other choice or a cancel clears the pending request.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int menuItemId) {
        pendingRequestType = requestCode;
        pendingRequestIndex = menuItemId;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent =
                                new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev625086.app643414"));
                        startActivityForResult(intent, 50);

                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        pendingRequestType = -1;
                        pendingRequestIndex = -1;
                        break;
                    }
                    default: {
                        pendingRequestType = -1;
                        pendingRequestIndex = -1;
                        break;
                    }
                }
            }
        };

        DialogInterface.OnCancelListener cl = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestType = -1;
                pendingRequestIndex = -1;
            }
        };
        showConfirmDialog(
            getString(R.string.write_settings_permission_request),
            listener,
            cl);
    }

    /**
     * True only when external storage is in MEDIA_MOUNTED state; a read-only mount does not count.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * False only when the telephony service reports PHONE_TYPE_NONE. A missing telephony service
     * counts as capable.
     */
    private boolean isPhoneCapable() {
        boolean result = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null) {
            int phoneType = tm.getPhoneType();
            result = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
        }
        return result;
    }

    /**
     * Checks in order: storage is mounted, a playlist exists, the index is valid, the item is not
     * a live stream, and the device can use a ringtone. Then it asks SetRingtoneService to do the
     * work. Example: on a device without telephony, a ringtone request shows a toast while
     * notification and alarm requests go ahead.
     */
    private void setRingtoneOrSound(int menuItemId, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(menuItemId)) {
                    item = playlist.getItem(menuItemId);
                }
                if (item != null) {
                    if (!item.source.isLiveStream()) {
                        if ((isPhoneCapable()) || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
                            // The item, the playlist folder and the RingtoneManager type go to the
                            // service, which reports back through the broadcasts
                            // SetRingtoneReceiver listens for.
                            Intent intent = new Intent(this, SetRingtoneService.class);

                            intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } else {
                            Toast
                                    .makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                            Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        Toast
                                .makeText(this, getString(R.string.unable_to_set_live_stream,
                                        getRingtypeLabel(ringtoneType)),
                                        Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            getRingtypeLabel(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Null or empty messages are ignored; a single Toast is reused and its text replaced.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Records the request and makes sure storage write permission is granted. When it is missing,
     * a rationale dialog may come first, and the answer arrives in onRequestPermissionsResult.
     * When it is already granted, the sound is set at once and the pending request is cleared.
     */
    private void requestRingtonePermission(final int requestCode, final int menuItemId) {
        pendingRequestType = requestCode;
        pendingRequestIndex = menuItemId;

        if (ContextCompat
                .checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingRequestType equals requestCode here, because it was set
                                // at the top of this method.
                                ActivityCompat.requestPermissions(
                                    Audioplayer_1588498648_6b78cb65b5.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingRequestType = -1;
                                pendingRequestIndex = -1;
                                break;
                            }
                            default: {
                                pendingRequestType = -1;
                                pendingRequestIndex = -1;
                                break;
                            }
                        }
                    }
                };
                DialogInterface.OnCancelListener cl = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingRequestIndex = -1;
                    }
                };
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        listener,
                        cl);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // An unknown request code sets nothing but still clears the pending request.
            switch (requestCode) {
                case REQUEST_SET_RINGTONE: {
                    setRingtoneOrSound(menuItemId, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case REQUEST_SET_NOTIFICATION_SOUND: {
                    setRingtoneOrSound(menuItemId, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case REQUEST_SET_ALARM_SOUND: {
                    setRingtoneOrSound(menuItemId, RingtoneManager.TYPE_ALARM);
                    break;
                }
                default:
                    break;
            }
            pendingRequestType = -1;
            pendingRequestIndex = -1;
        }
    }

    /**
     * True whenever the service holds the same playlist as the screen, whether or not audio is
     * playing.
     */
    private boolean isPlayingThisPlaylist() {
        return ((audioService != null) &&
                (playlist != null) &&
                (playlist.isSamePlaylist(audioService.getPlaylist())));
    }

    /**
     * Shows stream or empty metadata in the info dialog. All field updates and dialog calls are
     * posted to mainHandler, so they run on its thread after the caller returns.
     */
    void showTrackInfoDialog(final AudioItem item, final StreamMetadata md) {
        trackInfoTaskRef = null;
        pendingItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is removed before the info dialog is shown.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    String shoutcastInfo = "";
                    if ((md != null) && (md != StreamMetadata.empty())) {
                        String separator = System.getProperty("line.separator");
                        String stationName = md.getSongTitle();

                        // Example: item title "Radio" with song title "Tune" gives "Radio", two
                        // line separators, then "Tune"; an empty song title leaves just "Radio".
                        if (stationName.length() > 0) {
                            trackInfoTitle = item.title + separator + separator + md.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        String s;

                        // Any non-zero online value counts as online.
                        if (md.online != 0) {
                            s = getString(R.string.metadata_status_online);
                        } else {
                            s = getString(R.string.metadata_status_offline);
                        }
                        // The status, listeners, peak, max and bitrate lines are joined by the
                        // line separator, with none after the last.
                        shoutcastInfo = s + separator;

                        s = getString(R.string.metadata_current_listeners,
                                md.currentListeners, md.uniqueListeners);
                        shoutcastInfo += s + separator;

                        s = getString(R.string.metadata_peak_listeners,
                                md.peakListeners);
                        shoutcastInfo += s + separator;

                        s = getString(R.string.metadata_max_listeners,
                                md.maxListeners);
                        shoutcastInfo += s + separator;

                        s = getString(R.string.metadata_bitrate,
                                md.bitrate);
                        shoutcastInfo += s;
                    } else {
                        trackInfoTitle = item.title;
                    }

                    // Stream info has no album, artist or year, so those fields are cleared and
                    // their rows hidden in onPrepareDialog.
                    trackInfoShoutcast = shoutcastInfo;
                    trackInfoAlbum = "";
                    trackInfoArtist = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    // Set before showDialog, because onPrepareDialog fills the dialog only while
                    // this flag is set.
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewStatusText(item.uri);
                }
            });
        }
    }

    // endregion

    // region Inner classes

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Reflects playback broadcasts in the controls, ignoring every one sent while the service
         * holds some other playlist. STATE_CHANGED drives buttons, blink and title and then
         * redraws all rows; POSITION_CHANGED moves the bar; NOW_PLAYING_TEXT_CHANGED and ERROR set
         * the title.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED".equals(action)) {
                String stateEnumName =
                        intent.getStringExtra("com.mivorio.dev625086.app643414.extra.STATE");
                intent.getIntExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                // valueOf throws on a null or unknown state name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateEnumName);

                switch (state) {
                    // Preparing shows the pause button, stops the blink and zeroes the bar before
                    // playback begins.
                    case Preparing: {
                        if (audioService != null) {
                            String title = audioService.getNowPlayingText();

                            setTrackTitleText(title);
                        }
                        updatePlayPauseButtons(true);
                        resetTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    }
                    // The seek bar is looked up again if onStop cleared it. The title is blanked
                    // unless it already shows no_track.
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        resetTimeBlink();
                        if ((statusText != null) &&
                                (!statusText.equals(getString(R.string.no_track)))) {
                            setTrackTitleText("");
                        }
                        break;
                    }
                    // The full refresh also restarts the once-a-second progress updates.
                    case Playing: {
                        refreshSeekBarAndTimes();
                        updatePlayPauseButtons(true);
                        resetTimeBlink();
                        break;
                    }
                    // Paused shows play and starts blinking the current time.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break;
                    }
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position =
                            intent.getIntExtra("com.mivorio.dev625086.app643414.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.NOW_PLAYING_TEXT");

                // Example: an empty text shows no_track, while a real text that arrives while
                // stopped and showing a real title blanks the title instead.
                if ((s == null) || (s.length() == 0)) {
                    s = getString(R.string.no_track);
                } else {
                    if ((audioService != null) &&
                            (audioService.getState() == AudioService.PlaybackState.Stopped) &&
                            (statusText != null) &&
                            (!statusText.equals(getString(R.string.no_track)))) {
                        s = "";
                    }
                }
                setTrackTitleText(s);
            } else if ("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev625086.app643414.broadcast.ERROR".equals(action)) {
                // The error text replaces the title; a missing message leaves it as it is.
                String errorMessage = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.ERROR_MESSAGE");

                if (errorMessage != null) {
                    setTrackTitleText(errorMessage);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.mivorio.dev625086.app643414.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Applies the manager's results. LOADED and EXPANDED both adopt the manager's playlist
         * with the resolved modes, sync it into the service and refresh the list; LOADED also
         * saves and refreshes the controls. NOT_LOADED falls back to an expand, and an expand
         * error hides the progress.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_6b78cb65b5.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Worked out before playlist is replaced: true when the service has no list or the
                // old local one, so the new list is pushed to it below.
                boolean playSongThisList = (audioService != null) &&
                        ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode =
                        resolveRepeatMode();
                Playlist.ShuffleMode shuffleMode =
                        resolveShuffleMode();

                // Mode preferences were resolved above so they carry over onto the replacement
                // list.
                Playlist loadedPlaylist = Audioplayer_1588498648_6b78cb65b5_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();
                    updateShuffleIcon(resolveShuffleMode());
                    updateRepeatIcon(resolveRepeatMode());
                    // Saves the freshly loaded list straight back through the manager.
                    savePlaylistToFile();

                    if (playSongThisList) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    // Controls are refreshed only after the service has been handed the new list.
                    refreshSeekBarAndTimes();

                    if (audioService != null) {
                        if ((isPlayingThisPlaylist()) &&
                                (audioService.getState() == AudioService.PlaybackState.Paused)) {

                            if (blinkController != null) {
                                blinkController.start();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_6b78cb65b5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // Without a usable saved playlist, the list is rebuilt from resources, which also
                // saves it.
                startExpandPlaylist();
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_6b78cb65b5.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean playSongThisList = (audioService != null) &&
                        ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode =
                        resolveRepeatMode();
                Playlist.ShuffleMode shuffleMode =
                        resolveShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1588498648_6b78cb65b5_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();
                    updateShuffleIcon(resolveShuffleMode());
                    updateRepeatIcon(resolveRepeatMode());

                    if (playSongThisList) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // Progress is hidden even when the manager returned no playlist.
                hideRefreshAction();
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_6b78cb65b5.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_6b78cb65b5.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusString =
                        intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws on an unknown status name. Only an expand error changes the
                    // UI.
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    // endregion

    // region Context menu and actions

    @Override
    public final void onItemClick(int view) {
        // The int passed in is used as the row's track index; negative values are ignored.
        if (view < 0) {
            return;
        }
        playTrackAt(view);
        // Track play row click
        analyticsEventName();
        getActivityTitleForAnalytics();
        AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_6b78cb65b5");
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        AudioItem trackItem = null;
        // Item ids carry the row index so onContextItemSelected can find the track. Nothing is
        // added for an invalid index, and the info entry needs an actual item.
        if ((playlist != null) && (playlist.isValidIndex(index))) {
            trackItem = playlist.getItem(index);
            if (trackItem != null) {
                menu.setHeaderTitle(trackItem.title);
                menu.add(
                        MENU_GROUP_GET_TRACK_INFO,
                        index,
                        Menu.NONE,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony; the sound and share entries depend only on
            // their flags.
            if (ringtoneAllowed && isPhoneCapable()) {
                menu.add(
                        MENU_GROUP_RINGTONE,
                        index,
                        Menu.NONE,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundAllowed) {
                menu.add(
                        MENU_GROUP_NOTIFICATION_SOUND,
                        index,
                        Menu.NONE,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundAllowed) {
                menu.add(
                        MENU_GROUP_ALARM_SOUND,
                        index,
                        Menu.NONE,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(
                        MENU_GROUP_SHARE,
                        index,
                        Menu.NONE,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Acts on a row context menu choice, using the item id as the playlist index. An id of -1 and
     * unknown groups go to the base class; every other group returns true even if nothing
     * happened. Intents built inside the switch are started after it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        int menuItemId = item.getItemId();
        AudioItem audioItem = null;

        if (menuItemId != -1) {
            Intent intent = null;

            switch (item.getGroupId()) {
                case MENU_GROUP_GET_TRACK_INFO: {
                    if (playlist != null) {
                        audioItem = playlist.getItem(menuItemId);
                        if (audioItem != null) {
                            // Showing the progress dialog triggers onPrepareDialog, which starts
                            // the lookup for pendingItem.
                            pendingItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }

                    break;
                }

                case MENU_GROUP_RINGTONE: {
                    if (ringtoneAllowed) {
                        // The system settings grant is needed first; once it is held, the storage
                        // permission step follows.
                        if (canWriteSettings()) {
                            requestRingtonePermission(REQUEST_SET_RINGTONE, menuItemId);
                        } else {
                            requestWriteSettingsPermission(REQUEST_SET_RINGTONE, menuItemId);
                        }
                    }
                    break;
                }

                case MENU_GROUP_NOTIFICATION_SOUND: {
                    if (notificationSoundAllowed) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(
                                REQUEST_SET_NOTIFICATION_SOUND, menuItemId);
                        } else {
                            requestWriteSettingsPermission(
                                REQUEST_SET_NOTIFICATION_SOUND, menuItemId);
                        }
                    }
                    break;
                }

                case MENU_GROUP_ALARM_SOUND: {
                    if (alarmSoundAllowed) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(REQUEST_SET_ALARM_SOUND, menuItemId);
                        } else {
                            requestWriteSettingsPermission(REQUEST_SET_ALARM_SOUND, menuItemId);
                        }
                    }
                    break;
                }

                case MENU_GROUP_SHARE: {
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(menuItemId);
                            if (audioItem != null) {
                                String text = nowPlayingText(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            AppIdentity.getAppName(this, appNameIndex));
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }

                // Play and resume both start the row through playTrackAt.
                case MENU_GROUP_PLAY:
                case MENU_GROUP_RESUME: {
                    playTrackAt(menuItemId);

                    // Track play context menu click
                    analyticsEventName();
                    getActivityTitleForAnalytics();
                    AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_6b78cb65b5");
                    break;
                }

                case MENU_GROUP_PAUSE: {
                    if (audioService != null) {
                        // Pause and stop act only when the row is the current track of the
                        // playlist the service holds.
                        boolean nextTrack = ((playlist != null) &&
                                (playlist.isSamePlaylist(audioService.getPlaylist())) &&
                                (playlist.isCurrentIndex(menuItemId)));

                        if (nextTrack) {
                            audioService.startIndex = 0;
                            audioService.setAutoStart(false);

                            intent = new Intent(
                                    audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                        }
                    }
                    break;
                }

                case MENU_GROUP_STOP: {
                    if (audioService != null) {
                        boolean nextTrack = ((playlist != null) &&
                                (playlist.isSamePlaylist(audioService.getPlaylist())) &&
                                (playlist.isCurrentIndex(menuItemId)));

                        if (nextTrack) {
                            audioService.startIndex = 0;
                            audioService.setAutoStart(false);

                            intent = new Intent(
                                    audioService.getStopAction(), null, this,
                                    audioService.getClass());
                        }
                    }
                    break;
                }

                case MENU_GROUP_RESTART: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean restarted = false;
                        // Restarting the current track seeks the service to 0; another row only
                        // has its saved cache progress reset. Rows are redrawn when either
                        // happens.
                        boolean restartSameTrack = ((playlist.isSamePlaylist(audioService.getPlaylist())) &&
                                (playlist.isCurrentIndex(menuItemId)));

                        if (restartSameTrack) {
                            audioService.startIndex = 0;
                            audioService.setAutoStart(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(menuItemId), 0);
                            }
                            restarted = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(menuItemId), 0);
                            restarted = true;
                        }
                        if (restarted) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }

                // For a remote, non-live item: download it with auto-play. The service play intent
                // is wrapped in a PendingIntent that the cache service fires once the download is
                // ready.
                case MENU_GROUP_PREPARE_AND_PLAY: {

                    if (playlist != null) {
                        audioItem = playlist.getItem(menuItemId);
                        if ((audioItem != null) &&
                                (audioItem.isRemote()) &&
                                (!audioItem.source.isLiveStream())) {
                            // Each PendingIntent gets its own request code from IdGenerator, so
                            // one for another track is not matched to this one and reused.
                            int requestCode7 = IdGenerator.next();
                            Playlist currentPlaylist = playlist;
                            final String description = audioItem.title;
                            PendingIntent startIntent = null;
                            Intent dummyIntent = null;

                            Intent actionIntent = new Intent(
                                    "com.mivorio.dev625086.app643414.audio.action.PLAY",
                                    null,
                                    this,
                                    AudioService.class);
                            actionIntent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", menuItemId);
                            actionIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                // The owner class name, which onCreate and startExpandPlaylist put
                                // on the playlist, identifies which playlist to play.
                                actionIntent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.ownerClass);
                            }
                            actionIntent.putExtra(
                                    "com.mivorio.dev625086.app643414.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1588498648_6b78cb65b5_PlaylistManager.getActionPrefix());
                            if ((description != null) && (!description.isEmpty())) {
                                actionIntent.putExtra("com.mivorio.dev625086.app643414.extra.TITLE", description);
                            }

                            // A second PendingIntent wraps the manager's load intent for the saved
                            // file and is carried inside the play intent.
                            dummyIntent =
                                    Audioplayer_1588498648_6b78cb65b5_PlaylistManager.createLoadIntent(this, SAVED_FILENAME);

                            actionIntent.putExtra(
                                    "com.mivorio.dev625086.app643414.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.next(),
                                            dummyIntent, 0));
                            startIntent = PendingIntent
                                    .getService(
                                            this,
                                            requestCode7,
                                            actionIntent,
                                            0);
                            if (startIntent != null) {
                                // With the cache service bound, the download starts directly;
                                // otherwise the same request goes as a DOWNLOAD intent to the
                                // cache service.
                                if (cacheService != null) {
                                    cacheService.startDownload(
                                            audioItem.uri,
                                            false,
                                            true,
                                            startIntent);
                                } else {
                                    Intent downloadIntent = new Intent(
                                            "com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    downloadIntent.putExtra(
                                            "com.mivorio.dev625086.app643414.extra.FROM_URI",
                                            audioItem.uri);
                                    downloadIntent.putExtra(
                                            "com.mivorio.dev625086.app643414.extra.AUTOPLAY",
                                            true);
                                    downloadIntent.putExtra(
                                            "com.mivorio.dev625086.app643414.extra.AUTOPLAY_INTENT", startIntent);

                                    startService(downloadIntent);
                                }

                                analyticsEventName();
                                getActivityTitleForAnalytics();
                                AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_6b78cb65b5");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }

                case MENU_GROUP_DOWNLOAD: {
                    if (playlist != null) {
                        audioItem = playlist.getItem(menuItemId);
                        if ((audioItem != null) &&
                            (audioItem.isRemote()) &&
                            (!audioItem.source.isLiveStream())) {
                            // Without a binding, a DOWNLOAD intent with auto-play off is built and
                            // started after the switch; otherwise the download is queued directly.
                            if (cacheService == null) {
                                intent = new Intent(
                                        "com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev625086.app643414.extra.FROM_URI",
                                        audioItem.uri);
                                intent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", false);
                            } else {
                                cacheService.queueDownload(audioItem.uri);
                            }
                        }
                    }
                    break;
                }

                // Cancelling needs the bound cache service; without it nothing happens.
                case MENU_GROUP_CANCEL_DOWNLOAD: {
                    if ((playlist != null) && (cacheService != null)) {
                        audioItem = playlist.getItem(menuItemId);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                }

                // Deletion goes through a DELETE intent when unbound, or a direct call when bound.
                case MENU_GROUP_CACHE_DELETE_FILE: {
                    if (playlist != null) {
                        audioItem = playlist.getItem(menuItemId);
                        if (audioItem != null) {
                            if (cacheService == null) {
                                intent = new Intent(
                                        "com.mivorio.dev625086.app643414.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev625086.app643414.extra.FROM_URI",
                                        audioItem.uri);
                            } else {
                                cacheService.deleteCachedFile(audioItem.uri);
                            }
                        }
                    }
                    break;
                }

                // Returns straight away, so no intent is started for groups handled by the base
                // class.
                default: {
                    return super.onContextItemSelected(item);
                }
            }

            if (intent != null) {
                startService(intent);
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    // endregion

    @Override
    protected void onToolbarSwatchReady(int hue, int textIconColor) {
        // A hue of -1 leaves the controls' background as it is. The tints are recomputed either
        // way, with a -1 text colour falling back to the theme.
        if (hue != -1) {
            toolbarColor = hue;
            LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
            if (ll != null) {
                ll.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(textIconColor);
    }

    /**
     * Loads the banner again once the base class reports a delayed ad load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadBanner(this, adContainer);
    }

    /**
     * Both buttons use the same listener, which tells them apart by the which value.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Request code 50 returns from the system write-settings screen. If the grant is now held and
     * a request is pending, the storage permission step follows; otherwise the pending request is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50: {
                if (canWriteSettings()) {
                    if ((pendingRequestType != -1) &&
                            (pendingRequestIndex != -1)) {
                        requestRingtonePermission(pendingRequestType, pendingRequestIndex);
                    }
                } else {
                    pendingRequestType = -1;
                    pendingRequestIndex = -1;
                }
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A grant in the first result sets the sound for the pending row. Denials do nothing, and
     * unknown codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SET_RINGTONE: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtoneOrSound(pendingRequestIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case REQUEST_SET_NOTIFICATION_SOUND: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtoneOrSound(pendingRequestIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case REQUEST_SET_ALARM_SOUND: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtoneOrSound(pendingRequestIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Cleared on every path, so a new request must record its row again.
        pendingRequestType = -1;
        pendingRequestIndex = -1;
    }

}
