/*
 * Runs the audio player screen. It binds to AudioService for playback and to AudioCacheService for
 * download records, shows the playlist in a RecyclerView, and mirrors the service's state in the
 * play and pause buttons, the seek bar, the time labels and the title text. The playlist is built
 * straight from the track resource arrays or, when Playlist.isExpandable says so, requested from
 * the playlist manager service, whose local broadcasts PlaylistManagerReceiver turns into a new
 * adapter listing. The service bindings and all three broadcast receivers are set up in onStart
 * and released in onStop. Shuffle and repeat modes live in a private preferences file and are
 * pushed into both the local playlist and the service's playlist. Context menu entries set a track
 * as a ringtone, notification or alarm sound once the write-settings and storage permissions are
 * granted, share a track, or open a track info dialog that a background task fills in.
 */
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

public class Audioplayer_1588498636_ca716822fd extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener
{
    private static boolean firstRun = true;
    /**
     * Created once by the static initializer at the end of the class and shared by every instance;
     * isParentReachable asks it whether this activity is using the material theme.
     */
    private static MivorioActivity.ThemeChecker parentChecker;
    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy, so it can still
     * point at the service after onStop has unbound; callers check it for null before use.
     */
    private AudioService audioService;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Vertical offset of the track info dialog's scroll view. onSaveInstanceState stores it,
     * onPrepareDialog reapplies it after recreation, and loadTrackInfo resets it to 0 for every
     * newly fetched track.
     */
    int trackInfoScrollY;
    /**
     * Track whose info is being fetched while progress dialog 3 is shown. It is saved as a
     * parcelable so that onPrepareDialog can start the fetch again after recreation, and it is
     * cleared when the result arrives, when the fetch is cancelled or when the asset cannot be
     * opened.
     */
    AudioItem pendingTrackItem;
    /**
     * Background fetch behind progress dialog 3. Cancelling that dialog cancels it, onDestroy
     * cancels it, and loadTrackInfo clears it once a result is delivered.
     */
    TrackInfoTask pendingTask;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Started each time the cache service connects and cancelled in onStop, so at most one
     * reconciliation pass belongs to a started activity.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * View inflated for dialog 2. onPrepareDialog fills it, and onSaveInstanceState reads its
     * scroll position while the dialog is showing.
     */
    private View trackInfoView;
    /**
     * The six trackInfo strings hold the text of the info dialog. setTrackInfo writes them and
     * they are saved in the bundle, so a rotation redraws the same dialog without fetching again.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the info dialog should be visible. It is set when a result is shown and cleared
     * by the dialog's OK button or by cancelling the dialog.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private AudioCacheApi cacheSession;
    private AudioServiceReceiver audioServiceReceiver;

    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    /**
     * Last text put into the title view. It is kept apart from the view so it survives recreation
     * and so other code can compare it with the no_track string to tell a real title from the
     * empty state.
     */
    private String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private int toolbarColor;
    /**
     * Passed to AppIdentity.getAppName when share text falls back to the app name; nothing in this
     * class changes it from -1.
     */
    int fallbackTitleRes = -1;
    /**
     * Context menu group of a sound request that is waiting for permission: 1 ringtone, 2
     * notification, 3 alarm. pendingTrackIndex holds the row. -1 in both means nothing is pending.
     * The type also serves as the runtime permission request code, and both values are saved
     * across recreation.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerSource = PlayerType.STREAM;
    /**
     * Created once by showToast and then reused, so a new shuffle or repeat message updates the
     * same toast object instead of making another one.
     */
    private Toast toast = null;
    /**
     * Replaced in applyControlColors when a swatch color arrives, or when color -1 is passed and
     * the toolbar theme attribute resolves.
     */
    private int accentColor = -536870913;
    /**
     * Tint for the shuffle and repeat indicators in their off state. applyControlColors derives it
     * from accentColor, using the themed accent color when the toolbar theme attribute exists.
     */
    private int tintColor = -536870913;
    /**
     * serviceBinding is set when bindService is called and serviceBound when the connection
     * arrives. onStart binds only when both are false, and onStop unbinds when either is true, so
     * a binding still in progress is released as well.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Takes bindService's return value in onStart rather than waiting for the connection, so a
     * second onStart does not bind again while the first binding is pending.
     */
    private boolean cacheBound;
    /**
     * These four flags decide which sound and share entries onCreateItemContextMenu adds and which
     * groups onContextItemSelected acts on. Only these initial values are assigned in this class.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = false;
    private boolean shareMenuVisible = false;
    /**
     * True when the playlist comes from the playlist manager service rather than being built in
     * place. It decides whether onStop saves and onRestart reloads or expands the playlist, and it
     * is saved across recreation.
     */
    private boolean playlistExpandable;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so runnables posted from task callbacks touch views on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Phase of the blinking current-time label; each blinker run shows or hides the label
     * according to it and then flips it.
     */
    private boolean blinkVisible = false;
    /**
     * When true, whichever of onServiceConnected and showPlaylist first runs with both a playlist
     * and a service starts track 0 and clears the flag.
     */
    private boolean autoPlayPending;
    /**
     * URI of the last live stream whose info fetch returned no metadata; shouldFetchInfo refuses
     * to fetch that one URI again. It is saved in the bundle under LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and reset to false in onPause.
     */
    private boolean retainingConfig;
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Row index taken from the launching intent's AutoPlayTrack extra, or -1. It is consumed and
     * reset to -1 by onServiceConnected or showPlaylist, whichever first has both a playlist and a
     * service.
     */
    private int autoPlayIndex = -1;
    /**
     * A refresh animation that was asked for before the refresh menu item existed;
     * onCreateOptionsMenu starts it once the item is created. It is saved across recreation.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps its refresh item; it is true only for manager-backed
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * Refresh item found in onCreateOptionsMenu, or null when that menu has no refresh entry or
     * has not been created yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * Playback service connection. On connect it syncs the controls, adopts or hands over the
     * playlist, and runs any pending autoplay request.
     */
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName comp, IBinder boundService)
        {
            // The IBinder is cast straight to LocalBinder, so this works only for a binding inside
            // the same process.
            LocalBinder binder = (LocalBinder) boundService;
            audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;
            // Update player UI
            updatePlayer();
            // Update track indication
            if (audioService != null && isPlayingOurPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused)
            {
                startBlinking();
            }
            // When the service has no playlist or an empty one, it adopts ours with autostart off.
            // When it already holds the same playlist, the activity switches to the service's
            // instance so the rows show the service's current index and state. When it holds a
            // different playlist, it is left alone.
            if (playlist != null && audioService != null)
            {
                Playlist active = audioService.getPlaylist();
                if (active == null || active.size() == 0)
                {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                }
                else
                {
                    if (playlist.isSamePlaylist(active))
                    {
                        playlist = active;
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(active);
                        }
                    }
                }
                // Autoplay runs only after the playlist sync above, so playTrack hands the service
                // the playlist the rows were just bound to.
                if (autoPlayIndex >= 0)
                {
                    playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending)
                {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Update repeat and shuffle mode
            updateToggleIcons();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            // Only the flag is cleared; audioService keeps its last value until onDestroy.
            serviceBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName comp, IBinder boundService)
        {
            LocalBinder binder = (LocalBinder) boundService;
            // Cache service connection. Once the service reference is set, it selects the cache
            // files and starts a fresh CacheSyncTask that reads this activity's fields.
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.prefetch("Audioplayer_1588498636_ca716822fd_cache.dat");
            // A new task is made for every connection because an AsyncTask can run only once;
            // onStop cancels it.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1588498636_ca716822fd.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            cacheBound = false;
            // Drops the cache session together with the binding flag when the cache service goes
            // away.
            cacheSession = null;
        }
    };
    /**
     * Each run shows or hides the current-time label according to blinkVisible and then flips the
     * flag. startBlinking is used while our track is paused, and stopBlinking forces the label
     * visible again.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable()
    {
        @Override
        public void run()
        {
            if (timeCurrentView != null)
            {
                int vis = blinkVisible ? View.VISIBLE : View.INVISIBLE;
                timeCurrentView.setVisibility(vis);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Polls the service once a second and moves the seek bar and time label. It reposts itself
     * only while the service reports playing, so polling ends on its own after a pause or stop.
     * Once onStop has nulled seekBar, the next run does nothing and does not repost.
     */
    private Runnable progressUpdater = new Runnable()
    {

        @Override
        public void run()
        {
            if (audioService != null)
            {
                // Update seek bar
                if (seekBar != null)
                {
                    int pos = audioService.getPosition();
                    // The code treats -1 as "no position". In that case the seek bar is given -1
                    // and the label shows 0:00.
                    if (pos != -1)
                    {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    }
                    else
                    {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Always returns audio_event, the literal Audio in lower case followed by the suffix.
     */
    private static String analyticsEventName()
    {
        String value = "Audio";
        return value.toLowerCase() + "_event";
    }

    /**
     * Delegates to the shared ThemeChecker with the material theme name.
     */
    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Class names come from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1588498636_ca716822fd_activity_title);
    }

    /**
     * Builds the screen. It inflates the custom controls into the stub, wires each control button
     * to onClick, restores dialog, permission and refresh state from the bundle, then picks one of
     * three playlist paths: load from the manager, build from resources, or wait for a manager
     * that is already working. The remaining steps set up volume keys, the banner, the rotation
     * and the control colours.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Listen to service event & playlist manager broadcasts
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1588498636_ca716822fd_activity_title);
        // Load our own customized music controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            // The music_controls layout replaces the stub before the buttons are looked up, so the
            // findViewById calls below find the custom controls.
            stub.setLayoutResource(R.layout.music_controls);
            // Keep the stub's id on the inflated layout
            stub.setInflatedId(View.NO_ID);
            View layout = stub.inflate();
            if (layout == null)
            {
                stub.setVisibility(View.GONE);
            }
        }
        // On a fresh instance these fields are null. showPlaying later repeats the same lazy
        // lookup, so either code path may fill them first.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
        {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
        {
            repeatButton.setOnClickListener(this);
        }

        // setHasFixedSize tells the RecyclerView that adapter changes do not resize it, which lets
        // it skip some layout work when rows are redrawn.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Becomes true when the bundle says the info dialog was open or a track info fetch was in
        // progress; it forces a maxAge of 0 in the load request below.
        boolean saved = false;
        if (savedInstanceState != null)
        {
            // Upon rotation, re-instate any track info dialog
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            saved = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingPermissionType = savedInstanceState.getInt("PendingPermissionType", -1);
            pendingTrackIndex = savedInstanceState.getInt("PendingTrackIndex", -1);
            // A non-null item here means progress dialog 3 was showing. When it is recreated,
            // onPrepareDialog reads this item and starts the fetch again.
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null)
            {
                saved = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setStatusText(statusText);
            }
            // The restored value is only applied in onCreateOptionsMenu, once the refresh item
            // exists to carry the progress view.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        if (intent != null)
        {
            // An autoplay index of -1 means no track should start automatically.
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // Set up playlist
        boolean useExpander = Audioplayer_1588498636_ca716822fd_PlaylistManager.isLoadingOrExpanding(this);
        if (!useExpander)
        {
            playlistExpandable = Playlist.isExpandable(Audioplayer_1588498636_ca716822fd.this,
                    R.array.Audioplayer_1588498636_ca716822fd_track_types,
                    R.array.Audioplayer_1588498636_ca716822fd_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // Worked value: 24 * 3600 * 1000 = 86,400,000 ms, one day, the same figure as the
                // literal in onRestart. With the info dialog open or a fetch pending, 0 is sent
                // instead.
                long maxAge = showingTrackInfo || saved ? 0l : 24 * 3600L * 1000L;
                loadPlaylist(maxAge);
            }
            else
            {
                // Constant playlist built from the track resources
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(Audioplayer_1588498636_ca716822fd.this);
                // The key names this resource-built playlist. expandPlaylist uses the same key, so
                // both paths describe one playlist identity.
                builder.key = "Audioplayer_1588498636_ca716822fd/playlist_18";
                Playlist.PlaylistExpander resourceBuilder = builder.withResources(Audioplayer_1588498636_ca716822fd.this,
                        R.array.Audioplayer_1588498636_ca716822fd_track_files,
                        R.array.Audioplayer_1588498636_ca716822fd_track_titles,
                        R.array.Audioplayer_1588498636_ca716822fd_track_descriptions,
                        R.array.Audioplayer_1588498636_ca716822fd_track_types);
                // Shuffle and repeat come from the stored mode preferences when present, so a
                // rebuilt playlist keeps the user's choice.
                resourceBuilder.kind = Playlist.PlaylistKind.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClass = Audioplayer_1588498636_ca716822fd.this.getClass().getName();
                // The built list is shown at once; no manager round trip is needed for a constant
                // playlist.
                playlist = resourceBuilder.build();
                showPlaylist();
            }
        }
        else
        {
            // On recreation both flags were restored from the bundle, so only a fresh start works
            // them out here.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(Audioplayer_1588498636_ca716822fd.this,
                        R.array.Audioplayer_1588498636_ca716822fd_track_types,
                        R.array.Audioplayer_1588498636_ca716822fd_track_files);
                needRefreshAction = playlistExpandable;
            }
            // refreshMenuItem is still null during onCreate, so this call only sets
            // refreshInProgress, which onCreateOptionsMenu then turns into the visible animation.
            if (Audioplayer_1588498636_ca716822fd_PlaylistManager.isExpanding(this))
            {
                startRefreshProgress();
            }
        }
        // The hardware volume keys adjust the music stream while this screen is in front, even
        // when nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Banner & content ad
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadBanner(this, contentLayout);
        // Remember initial rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            lastRotation = display.getRotation();
        }
        // -1 makes applyControlColors take its colours from the toolbar theme;
        // onToolbarSwatchReady later calls it again with a swatch colour.
        applyControlColors(-1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // With shareMenuVisible false the share item is removed entirely; when it is shown, it is
        // pinned to the action bar with the black share icon.
        if (shareMenuVisible)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            MenuItem shareItemIfRoom = shareItem;
            if (shareItemIfRoom != null)
            {
                shareItemIfRoom.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItemIfRoom.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        // Manager-backed playlists keep the refresh item and remember it so the progress animation
        // can be attached to it; constant playlists lose the item.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Starts an animation that was asked for before this menu existed, for example just
            // after a rotation during an expansion.
            if (refreshInProgress)
            {
                // Re-activate progress when recreated visually
                startRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        boolean superResult = super.onCreateOptionsMenu(inflater, menu, true);
        return superResult;
    }

    /**
     * Runs each time the menu is about to show and checks the submenu entry for the current modes.
     * Any shuffle mode other than SEQUENTIAL checks shuffle_mode_on; any repeat mode other than
     * ONE_TRACK or ALL_TRACKS checks repeat_mode_off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null)
        {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null)
            {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null)
                {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null)
        {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null)
            {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (repeatMode)
                {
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
                if (checkedItem != null)
                {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Menu items handled here return true; everything else, including repeat items chosen while no
     * playlist exists, falls through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
            case R.id.refresh:
            {
                // The scroll position is saved before expanding so that showPlaylist, run when the
                // expanded list arrives, returns to the same row.
                saveListPosition();
                expandPlaylist();
                analyticsEventName();
                getActivityTitleForAnalytics();
                AnalyticsHelper.logEvent("Audio", "Refresh", "Audioplayer_1588498636_ca716822fd");
                handled = true;
                break;
            }


            case R.id.goto_current_track:
            {
                // Scrolls so the current row is visible; -1 means the playlist has no current
                // track, and a toast says so.
                if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    layoutManager.scrollToPosition(playlist.getCurrentIndex());
                }
                else
                {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }

            case R.id.shuffle_mode_on:
            {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = true;
                break;
            }

            case R.id.shuffle_mode_off:
            {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = true;
                break;
            }

            case R.id.repeat_mode_off:
            {
                // Without a playlist the repeat item is not handled here and goes to the base
                // class.
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }

            case R.id.share:
            {
                // Share text comes from the service while it has a prepared track: listening_to
                // with the now-playing text unless that text equals no_track, followed by the URI
                // of a remote item. Example: now-playing text T and remote URI U give
                // listening_to(T) followed by a space and U. With no prepared track, the
                // playlist's current item is passed through buildNowPlayingText.
                String intro = "";
                if (audioService != null && audioService.isPrepared())
                {
                    String text = audioService.getNowPlayingText();
                    if (text != null && text.length() > 0)
                    {
                        String noTrack = getString(R.string.no_track);
                        if (!text.equals(noTrack))
                        {
                            intro = getString(R.string.listening_to, text);
                        }
                    }
                    AudioItem online = audioService.getCurrentItem();
                    if (online != null && online.isRemote())
                    {
                        if (intro.length() > 0)
                        {
                            intro = intro + " ";
                        }
                        intro = intro + online.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    AudioItem current = playlist.getCurrentItem();
                    intro = buildNowPlayingText(current);
                }
                // Nothing usable was found, so the share text falls back to listening_to with the
                // app name.
                if (intro.length() == 0)
                {
                    intro = getString(R.string.listening_to, AppIdentity.getAppName(this, fallbackTitleRes));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, intro);
                startActivity(shareIntent);
                handled = true;
                break;
            }

            case R.id.stop:
            {
                if (audioService != null)
                {
                    // The stop request goes through startService with the service's own stop
                    // action and class rather than a direct method call.
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }

            default:
                handled = false;
        }
        if (!handled)
        {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Acts only for manager-backed playlists. After the activity returns from being stopped, an
     * EXPANDED status runs the expansion again and a SAVED status reloads the saved file,
     * accepting data up to 86,400,000 ms (one day) old. Any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            AdHelper.resume();
            PlaylistStatus status = Audioplayer_1588498636_ca716822fd_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saving the scroll position on every pause lets showPlaylist restore it the next time the
        // list is bound.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that the activity is being recreated for a configuration change; onPause resets
        // the flag.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The player type preference is read on every start, so a change made in another screen
        // takes effect on return.
        playerSource = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding)
        {
            // serviceBinding is set before bindService so a second onStart before the connection
            // arrives does not bind twice, and so onStop knows it must unbind.
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev625086.app643414.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if it is not running; the connection callback
            // then fills audioService.
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound)
        {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered once per start and unregistered and nulled in onStop, so the
        // null checks prevent double registration.
        if (audioServiceReceiver == null)
        {
            // These service broadcasts go through LocalBroadcastManager, so only broadcasts sent
            // inside this app process reach the receiver.
            IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev625086.app643414.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
            {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev625086.app643414.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
            {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev625086.app643414.Audioplayer_1588498636_ca716822fd.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498636_ca716822fd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498636_ca716822fd.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498636_ca716822fd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498636_ca716822fd.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
            {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // From another activity? Update player UI
        updatePlayer();
    }

    /**
     * Tears down what onStart set up and saves what must outlast the activity: the playlist is
     * saved, the sync task cancelled, both services unbound, the three receivers unregistered,
     * blinking stopped and cached views dropped.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        // Saves only when the manager is not already saving or expanding, so a save does not
        // overlap the manager's own write of the same file.
        if (playlistExpandable && !Audioplayer_1588498636_ca716822fd_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
        // Cancel sync
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinds even when the connection has not yet arrived, because bindService was already
        // called.
        if (serviceBound || serviceBinding)
        {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        stopBlinking();
        // Nulling the seek bar also stops progressUpdater, which skips its work and does not
        // repost while seekBar is null; updatePlayer looks the views up again.
        trackTitleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    /**
     * With the refresh item present, this expands its action view and leaves refreshInProgress
     * false. Without the item, it only sets refreshInProgress true, which onCreateOptionsMenu acts
     * on once the item exists. So refreshInProgress means a start still waiting for the menu.
     */
    private void startRefreshProgress()
    {
        boolean animate = true;
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            animate = false;
        }
        refreshInProgress = animate;
    }

    /**
     * Collapses the refresh action view when the item exists and clears any deferred start, so a
     * later menu recreation does not restart the animation.
     */
    private void stopRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshInProgress = false;
    }

    /**
     * Request codes are the context menu types that setSoundIfPermitted passed in, 1, 2 and 3;
     * they map to sound types 1, 2 and 4. Whatever the result, even for codes handed to the base
     * class, the pending type and index are cleared afterwards.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            // An empty result array means the request was cancelled, so grantResults[0] is read
            // only after the length check.
            case 1:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setSound(pendingTrackIndex, 1);
                }
                break;
            }

            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setSound(pendingTrackIndex, 2);
                }
                break;
            }

            case 3:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setSound(pendingTrackIndex, 4);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Request code 50 is the system write-settings screen opened by requestWriteSettings. That
     * screen returns no grant result, so canWriteSettings is asked again. When it is granted, the
     * pending type and index, which survive recreation through the bundle, are replayed through
     * setSoundIfPermitted, which goes on to check storage permission.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                // Permission was granted, retry set ringtone/alarm/notification sound...
                if (pendingPermissionType != -1 && pendingTrackIndex != -1)
                {
                    setSoundIfPermitted(pendingPermissionType, pendingTrackIndex);
                }
            }
            else
            {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Below API 23 writing system settings needs no runtime grant, so the answer is true; from API
     * 23 on, Settings.System.canWrite decides.
     */
    private boolean canWriteSettings()
    {
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            boolean allowed = Settings.System.canWrite(this);
            isGranted = allowed;
        }
        return isGranted;
    }

    /**
     * Second permission step, after write-settings. Without WRITE_EXTERNAL_STORAGE it either shows
     * a rationale dialog, whose OK requests the permission and whose Cancel or dismissal clears
     * the pending pair, or requests the permission directly; the answer comes back in
     * onRequestPermissionsResult with the type as request code. With the permission it calls
     * setSound at once.
     */
    private void setSoundIfPermitted(final int type, final int index)
    {
        // The pair is stored first because the dialog and permission callbacks run later and read
        // it from these fields.
        pendingPermissionType = type;
        pendingTrackIndex = index;
        // Check if file is there to be read...
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String text = getString(R.string.file_save_permission_request);
                showPermissionDialog(text, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                // OK
                                ActivityCompat.requestPermissions(Audioplayer_1588498636_ca716822fd.this,
                                        new String[] {
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        }, pendingPermissionType);
                                break;
                            }

                            // The empty negative case falls through into default, so Cancel clears
                            // the pending pair just as an unknown button would.
                            case DialogInterface.BUTTON_NEGATIVE:
                            {
                            }

                            default:
                            {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            }
            else
            {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
                // The request code is the type; the callback receives it back.
            }
        }
        else
        {
            // Permission has already been granted
            int setting = 0;
            // Types 1, 2 and 3 map to 1, 2 and 4, the RingtoneManager TYPE_RINGTONE,
            // TYPE_NOTIFICATION and TYPE_ALARM values that getRingtoneLabel checks. Any other type
            // calls nothing but still clears the pending pair below.
            switch (type)
            {
                case 1:
                {
                    setting = 1;
                    setSound(index, setting);
                    break;
                }

                case 2:
                {
                    setting = 2;
                    setSound(index, setting);
                    break;

                }

                case 3:
                {
                    setting = 4;
                    setSound(index, setting);
                    break;
                }
            }
            pendingPermissionType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Stores the pending pair, explains the need, and on OK opens the system Manage Write Settings
     * screen with request code 50; onActivityResult continues from there. Cancel or dismissal
     * clears the pair.
     */
    private void requestWriteSettings(final int type, final int index)
    {
        pendingPermissionType = type;
        pendingTrackIndex = index;
        String text = getString(R.string.write_settings_permission_request);
        showPermissionDialog(text, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                    {
                        // OK
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: scheme URI tells the settings screen which package's
                        // permission to show.
                        Uri uri = Uri.parse("package:com.mivorio.dev625086.app643414");
                        intent.setData(uri);
                        startActivityForResult(intent, 50);
                        break;
                    }

                    case DialogInterface.BUTTON_NEGATIVE:
                    {
                    }

                    default:
                    {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Both buttons share one click listener, which tells them apart by its which argument; the
     * cancel listener covers dismissal without a button, such as the back key.
     */
    private void showPermissionDialog(String text, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener)
    {
        // Show an explanation of why the permission is needed...
        new AlertDialog.Builder(this).setMessage(text).setPositiveButton(
                android.R.string.ok,
                listener).setNegativeButton(
                android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * A true argument is honoured only while the service plays our playlist; otherwise the play
     * button shows. Exactly one of play and pause is visible afterwards, for whichever buttons
     * exist.
     */
    private void showPlaying(boolean playing)
    {

        if (playing)
        {
            if (isPlayingOurPlaylist())
            {
                playing = true;
            }
            else
            {
                playing = false;
            }
        }
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (playing)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (playing)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the local current index first, so the row moves even when playback cannot start. If the
     * adapter has an item at that position and the service is known, the service gets our playlist
     * and a play action whose TRACK_INDEX is the position. When the service is not bound, the same
     * intent is used to bind; otherwise the controls are refreshed at once.
     */
    private void playTrack(int position)
    {
        // Set playlist current item
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }
        // Play track
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoStart(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", position);

            // Sending the play action through startService starts the service as well as binding
            // to it.
            startService(intent);

            // Clearing the view reference makes updatePlayer's title condition true, so the new
            // track's now-playing text replaces whatever title was shown.
            trackTitleView = null;
            if (!serviceBound)
            {
                serviceBinding = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updatePlayer();
            }
        }
    }

    /**
     * Stores the text even when the view cannot be found, so it is saved in the bundle and reused
     * after recreation.
     */
    private void setStatusText(String status)
    {
        statusText = status;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(status);
        }
    }

    /**
     * Looks up the total-time label lazily and caches it; nothing is shown when the layout lacks
     * it.
     */
    private void setTotalTime(String status)
    {
        if (timeTotalView == null)
        {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null)
        {
            timeTotalView.setText(status);
        }
    }

    /**
     * Same lazy lookup for the current-time label, which the blinker also uses; stopBlinking needs
     * this field to be set.
     */
    private void setCurrentTime(String status)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
        {
            timeCurrentView.setText(status);
        }
    }

    /**
     * Moves the seek bar to 0 and the label to 0:00; used when the service reports Stopped.
     */
    private void resetProgress()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Looks up the seek bar again on every call. When the service plays our playlist, it enables
     * seeking; with a prepared track it sets the maximum to the duration, fills title, position
     * and total time, and schedules progressUpdater while playing. It then installs the seek
     * listener and syncs the buttons. In every other case it disables and zeroes the controls,
     * shows no_track and redraws the rows.
     */
    private void updatePlayer()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            boolean playerValid = audioService != null && isPlayingOurPlaylist();
            if (playerValid)
            {
                // Enable seeking
                seekBar.setEnabled(true);
                // isPrepared, not isPlaying, decides here, so a prepared but paused track still
                // shows its duration and position.
                boolean playing = audioService.isPrepared();
                if (playing)
                {
                    seekBar.setMax(audioService.getDuration());
                    // Set track info unless a title other than the no-track text is already shown
                    if (trackTitleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track)))
                    {
                        setStatusText(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        String currentTime = TimeFormatter.format(position);
                        setCurrentTime(currentTime);
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        String currentTime = "0:00";
                        setCurrentTime(currentTime);
                    }
                    // Set track duration
                    int length = audioService.getDuration();

                    String totalTime =
                            length != -1 ? TimeFormatter.format(length) : "0:00";
                    setTotalTime(totalTime);
                    if (audioService.isPlaying())
                    {
                        // Start updating seek bar
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }
                // Allow position to be changed
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser)
                    {

                        // Only drags by the user seek; progress set by code arrives with fromUser
                        // false and is ignored. The label follows the drag even when the service
                        // has moved on to another playlist, but the seek is sent only for our
                        // playlist.
                        if (fromUser && audioService != null)
                        {
                            if (isPlayingOurPlaylist())
                            {
                                audioService.seekTo(position);
                            }
                            setCurrentTime(TimeFormatter.format(position));
                        }
                    }
                });
                showPlaying(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                showPlaying(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setStatusText(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Routes the control buttons. Play, pause and stop go to the service as actions; prev and next
     * move the service when it plays our playlist and otherwise only move the local current row;
     * shuffle and repeat cycle the modes and show a toast.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            switch (view.getId())
            {
                case R.id.play:
                {
                    // Before sending play, the service gets our playlist so the current index
                    // points into the same list; without a playlist the index is 0.
                    if (audioService != null)
                    {
                        // Make sure audio service playlist matches ours otherwise we
                        // can't assign the track index
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                        Intent intent =
                                new Intent(audioService.getPlayAction(), null, this,
                                        audioService.getClass());
                        int index = playlist != null ? playlist.getCurrentIndex() : 0;
                        intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", index);
                        intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        analyticsEventName();
                        getActivityTitleForAnalytics();
                        AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498636_ca716822fd");
                    }
                    break;
                }

                case R.id.pause:
                {
                    if (audioService != null)
                    {
                        Intent intent =
                                new Intent(audioService.getPauseAction(), null, this,
                                        audioService.getClass());
                        startService(intent);
                    }
                    break;
                }

                case R.id.stop:
                {
                    if (audioService != null)
                    {
                        Intent intent = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;
                }

                case R.id.prev:
                {
                    // Not playing our list, so only the local index moves and rows redraw; no
                    // playback starts.
                    if (isPlayingOurPlaylist())
                    {
                        Intent intent =
                                new Intent(audioService.getPreviousAction(), null, this,
                                        audioService.getClass());
                        startService(intent);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            playlist.previous();
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }

                case R.id.next:
                {
                    if (isPlayingOurPlaylist())
                    {
                        Intent intent =
                                new Intent(audioService.getNextAction(), null, this,
                                        audioService.getClass());
                        startService(intent);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            playlist.next(Playlist.AdvanceReason.MANUAL);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }

                case R.id.indicator_shuffle:
                {
                    // Shuffle toggles between SEQUENTIAL and SHUFFLE, and any other mode switches
                    // back to SEQUENTIAL.
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                    {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                    else
                    {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                }

                case R.id.indicator_repeat:
                {
                    // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
                    // toast naming each new mode.
                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    switch (repeatMode)
                    {
                        case OFF:
                        {
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        }

                        case ONE_TRACK:
                        {
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            return;
                        }

                        case ALL_TRACKS:
                        {
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        }

                        default:
                            break;
                    }
                    break;
                }
            }
        }
    }

    // ContextMenu
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position)
    {
        // Each entry's id is the row position and its group id encodes the action: 6 info, 1
        // ringtone, 2 notification, 3 alarm, 4 share. onContextItemSelected switches on these. The
        // info entry appears only when the row has an item, and the ringtone entry only when
        // hasTelephony is true.
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled)
            {
                if (hasTelephony())
                {
                    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled)
            {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Reads the row back from the item id and dispatches on the group id. Sound groups first check
     * write-settings, then storage, through setSoundIfPermitted or requestWriteSettings. Ids of -1
     * and unknown groups go to the base class; every handled group returns true even when its
     * checks stopped it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int index = item.getItemId();
        if (index != -1)
        {
            switch (item.getGroupId())
            {
                case 1:
                {
                    if (ringtoneEnabled)
                    {
                        if (canWriteSettings())
                        {
                            setSoundIfPermitted(1, index);
                        }
                        else
                        {
                            requestWriteSettings(1, index);
                        }
                    }
                    break;
                }

                case 2:
                {
                    if (notificationEnabled)
                    {
                        if (canWriteSettings())
                        {
                            setSoundIfPermitted(2, index);
                        }
                        else
                        {
                            requestWriteSettings(2, index);
                        }
                    }
                    break;
                }

                case 3:
                {
                    if (alarmEnabled)
                    {
                        if (canWriteSettings())
                        {
                            setSoundIfPermitted(3, index);
                        }
                        else
                        {
                            requestWriteSettings(3, index);
                        }
                    }
                    break;
                }

                case 4:
                {
                    if (shareEnabled)
                    {
                        // Share text comes from buildNowPlayingText for the chosen row, falling
                        // back to listening_to with the app name when that text is empty.
                        Intent shareIntent = null;
                        if (playlist != null)
                        {
                            AudioItem selected = playlist.getItem(index);
                            if (selected != null)
                            {
                                String text = buildNowPlayingText(selected);
                                if (text.length() == 0)
                                {
                                    text = getString(R.string.listening_to, AppIdentity.getAppName(this, fallbackTitleRes));
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                            }
                            else
                            {
                                Toast.makeText(Audioplayer_1588498636_ca716822fd.this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(Audioplayer_1588498636_ca716822fd.this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }

                case 6:
                {
                    if (playlist != null)
                    {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null)
                        {
                            // The item is parked for onPrepareDialog, which starts the fetch for
                            // dialog 3.
                            pendingTrackItem = selected;
                            showDialog(3);
                        }
                    }
                    break;
                }

                case 11:
                {
                    if (playlist != null)
                    {
                        AudioItem selected = playlist.getItem(index);
                        // Only remote tracks that are not live streams can be downloaded.
                        if (selected != null && selected.isRemote() && !selected.source.isLiveStream())
                        {
                            // A fresh request code from IdGenerator makes this PendingIntent
                            // distinct from earlier ones, whose extras would otherwise be reused
                            // for an intent with the same action and target.
                            int requestCode = IdGenerator.next();
                            Playlist newPlaylist = playlist;

                            String title = selected.title;
                            // The play intent names the row index, this playlist's id and the
                            // manager's preference prefix. It is wrapped in a PendingIntent so the
                            // cache service can fire it once the download completes.
                            Intent intent = new Intent("com.mivorio.dev625086.app643414.audio.action.PLAY", null,
                                    Audioplayer_1588498636_ca716822fd.this,
                                    AudioService.class);
                            intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", index);
                            intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                            if (newPlaylist != null)
                            {
                                intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_ID", newPlaylist.id);
                            }
                            intent.putExtra(
                                    "com.mivorio.dev625086.app643414.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1588498636_ca716822fd_PlaylistManager.getPrefsPrefix());
                            if (title != null && !title.isEmpty())
                            {
                                intent.putExtra("com.mivorio.dev625086.app643414.extra.TITLE", title);
                            }
                            // Intent to reload the playlist
                            Intent pendingLoadIntent = Audioplayer_1588498636_ca716822fd_PlaylistManager.createLoadIntent(
                                    this, "Audioplayer_1588498636_ca716822fd_playlist.json");
                            intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.next(), pendingLoadIntent, 0));
                            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
                            if (pendingIntent != null)
                            {
                                // Calls the bound cache service directly when available; otherwise
                                // starts it with a DOWNLOAD intent that carries the same URI and
                                // play request as extras.
                                if (audioCacheService != null)
                                {
                                    audioCacheService.startDownload(selected.uri, false, true, pendingIntent);
                                }
                                else
                                {
                                    Intent downloadIntent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", selected.uri);
                                    downloadIntent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY_INTENT",
                                            pendingIntent);
                                    startService(downloadIntent);
                                }
                                analyticsEventName();
                                getActivityTitleForAnalytics();
                                AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498636_ca716822fd");
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }

                case 12:
                {
                    if (playlist != null)
                    {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null && selected.isRemote() && !selected.source.isLiveStream())
                        {
                            // Queues a remote, non-live track for download without playing it,
                            // either directly or through a DOWNLOAD intent with AUTOPLAY false.
                            if (audioCacheService != null)
                            {
                                audioCacheService.queueDownload(selected.uri);
                            }
                            else
                            {
                                Intent downloadIntent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", selected.uri);
                                downloadIntent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                }

                case 13:
                {
                    // Cancelling needs the bound cache service; without it this entry does
                    // nothing.
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null)
                        {
                            audioCacheService.cancelDownload(selected.uri);
                        }
                    }
                    break;
                }

                case 18:
                {
                    // Rewinds a track. If the row is the current track of our playlist in the
                    // service, the service seeks to 0 and the cached progress is reset; otherwise
                    // only the cached progress is reset, and only when the cache service is bound.
                    // Rows are redrawn only when something changed.
                    if (audioService != null && playlist != null)
                    {
                        boolean changedQueue = false;
                        boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);
                        if (playing)
                        {
                            audioService.startIndex = 0;
                            audioService.setAutoStart(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                            changedQueue = true;
                        }
                        else
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                                changedQueue = true;
                            }
                        }
                        if (changedQueue)
                        {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }

                case 19:
                {
                    if (playlist != null)
                    {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null)
                        {
                            // Deletes the cached file directly when the cache service is bound,
                            // otherwise through a DELETE intent to that service.
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteCachedFile(selected.uri);
                            }
                            else
                            {
                                Intent downloadIntent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", selected.uri);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                }

                // Unknown groups go to the base class; the cases below still match because the
                // order of switch labels does not matter.
                default:
                {
                    return super.onContextItemSelected(item);
                }

                case 14:
                case 15:
                {
                    // Groups 14 and 15 both play the row, exactly as a tap on it does.
                    playTrack(index);
                    analyticsEventName();
                    getActivityTitleForAnalytics();
                    AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498636_ca716822fd");
                    break;
                }

                case 16:
                {
                    // Pause and stop act only when the row is the service's current track in our
                    // playlist; any other row is ignored.
                    if (audioService != null && playlist != null)
                    {
                        boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);
                        if (playing)
                        {
                            audioService.startIndex = 0;
                            audioService.setAutoStart(false);
                            Intent intent =
                                    new Intent(audioService.getPauseAction(), null, this,
                                            audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }

                case 17:
                {
                    if (audioService != null && playlist != null)
                    {
                        boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);
                        if (playing)
                        {
                            audioService.startIndex = 0;
                            audioService.setAutoStart(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
            }
        }
        else
        {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onDestroy()
    {
        // Cancelling the info fetch keeps its callback from posting dialog work for a destroyed
        // activity.
        if (pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * True only when the service is known and its playlist isSamePlaylist as ours.
     * AudioServiceReceiver ignores every broadcast while this is false, and updatePlayer and
     * showPlaying use it to decide what to show.
     */
    private boolean isPlayingOurPlaylist()
    {
        if (audioService != null)
        {
            Playlist active = audioService.getPlaylist();
            if (playlist != null && playlist.isSamePlaylist(active))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys written here must match those read in onCreate. The scroll position is read from the
     * live dialog only while it is showing; otherwise TrackInfoScrollY is not written and onCreate
     * reads its default of 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putInt("PendingPermissionType", pendingPermissionType);
        outState.putInt("PendingTrackIndex", pendingTrackIndex);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * False without a cache service or with an empty name; otherwise checks that the file at the
     * cache service's path for that name exists on disk.
     */
    private boolean hasCachedFile(String path)
    {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    private void startBlinking()
    {
        if (blinker != null)
        {
            blinker.start();
        }
    }

    /**
     * Acts only once the time label has been looked up; the label is then forced visible so a stop
     * during the hidden phase does not leave it hidden.
     */
    private void stopBlinking()
    {
        if (blinker != null && timeCurrentView != null)
        {
            blinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the file name travels in the intent; the playlist itself is handed over through the
     * manager's static setCurrentPlaylist slot before the SAVE action starts.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498636_ca716822fd.PlaylistManager.action.SAVE", null, this,
                Audioplayer_1588498636_ca716822fd_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498636_ca716822fd_playlist.json");
        Audioplayer_1588498636_ca716822fd_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void updateToggleIcons()
    {
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        showShuffleMode(shuffleMode);

        Playlist.RepeatMode repeatMode = getRepeatMode();
        showRepeatMode(repeatMode);
    }

    /**
     * OFF shows the plain icon with the off tint; ONE_TRACK shows the repeat-one icon with the
     * accent; ALL_TRACKS shows the plain icon and ends with the accent as well. Any other mode
     * sets the plain icon and off tint and returns early.
     */
    private void showRepeatMode(Playlist.RepeatMode repeatMode)
    {
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null)
        {
            int tint;
            switch (repeatMode)
            {
                case OFF:
                {
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    tint = tintColor;
                    break;
                }

                case ONE_TRACK:
                {
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    tint = accentColor;
                    break;
                }

                case ALL_TRACKS:
                {
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    tint = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
                    repeatView.setColorFilter(tint);
                    tint = accentColor;
                    break;
                }

                default:
                {
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            repeatView.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * SHUFFLE keeps the current drawable and only applies the accent tint; SEQUENTIAL resets the
     * icon and uses the off tint.
     */
    private void showShuffleMode(Playlist.ShuffleMode shuffleMode)
    {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
        {
            int tint;
            switch (shuffleMode)
            {
                case SEQUENTIAL:
                {
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    tint = tintColor;
                    break;
                }

                case SHUFFLE:
                {
                    tint = accentColor;
                    break;
                }

                default:
                {
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            shuffleButton.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The stored preference wins. getSavedShuffleMode answers SEQUENTIAL when nothing is stored,
     * so whenever the preferences object exists an unset preference reads as SEQUENTIAL instead of
     * falling through to the playlist's or the service's mode.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null)
        {
            if (playlist != null)
            {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Same order as the shuffle lookup: stored preference, then local playlist, then service, then
     * OFF. An unset preference reads as OFF.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null)
        {
            if (playlist != null)
            {
                repeatMode = playlist.repeatMode;
            }
            else if (audioService != null)
            {
                repeatMode = audioService.getRepeatMode();
            }
            else
            {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private Playlist.RepeatMode getSavedRepeatMode()
    {
        SharedPreferences prefs = getModePreferences();
        if (prefs != null)
        {
            // A stored name that is not a RepeatMode constant makes valueOf throw
            // IllegalArgumentException; setRepeatMode stores only name() values.
            return Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode()
    {
        SharedPreferences prefs = getModePreferences();
        if (prefs != null)
        {
            return Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return null;
    }

    /**
     * Applies the mode to the service and to the local playlist, updates the icon, and saves it
     * with commit, which writes synchronously so the next read sees it. Menu calls pass a null
     * message, so only the toggle button shows a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, final String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }
        showRepeatMode(repeatMode);
        SharedPreferences prefs = getModePreferences();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Turning shuffle on reorders the local playlist. The service's playlist gets the same mode
     * and is shuffled again only when its order differs from ours after that shuffle, as
     * hasSameOrder reports, so a shared list is not shuffled twice.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, final String message)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        Playlist otherPlaylist = null;
        if (audioService != null)
        {
            otherPlaylist = audioService.getPlaylist();
        }
        if (otherPlaylist != null)
        {
            otherPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
            {
                boolean match = playlist != null ? otherPlaylist.hasSameOrder(playlist) : false;
                if (!match)
                {
                    otherPlaylist.shuffle();
                }
            }
        }
        showShuffleMode(shuffleMode);
        SharedPreferences prefs = getModePreferences();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Private preferences file holding PLAYLIST_MODE and REPEAT_MODE; the list position lives
     * separately, in getPreferences.
     */
    private SharedPreferences getModePreferences()
    {
        return getSharedPreferences("com.mivorio.dev625086.app643414.AudioActivity",
                Context.MODE_PRIVATE);
    }

    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * A missing TelephonyManager counts as telephony present; otherwise any phone type other than
     * PHONE_TYPE_NONE does.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Compares the external storage state with MEDIA_MOUNTED; read-only or absent storage fails
     * the test.
     */
    private static boolean isStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Checks in turn, with a toast for each failure: storage mounted, a playlist, a valid row, not
     * a live stream, and telephony for the ringtone type. Then SetRingtoneService receives the
     * item, the playlist folder and the type, and reports back through the RINGTONE_SET or ERROR
     * broadcast registered in onStart.
     */
    private void setSound(int position, int type)
    {
        if (isStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null)
                {
                    if (!item.source.isLiveStream())
                    {
                        // Notification and alarm sounds need no telephony; only TYPE_RINGTONE
                        // requires it.
                        if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE)
                        {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        String ringtoneLabel = getRingtoneLabel(type);
                        String message = getString(R.string.unable_to_set_live_stream, ringtoneLabel);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            String ringtoneLabel = getRingtoneLabel(type);
            String message = getString(R.string.unable_to_set_no_external_storage, ringtoneLabel);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callers in this class pass only 1, 2 or 4, the three RingtoneManager types matched here; any
     * other value throws IllegalArgumentException.
     */
    private String getRingtoneLabel(int type)
    {
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
            {
                return getString(R.string.ringtone);
            }

            case RingtoneManager.TYPE_NOTIFICATION:
            {
                return getString(R.string.notification_sound);
            }

            case RingtoneManager.TYPE_ALARM:
            {
                return getString(R.string.alarm_sound);
            }

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    @Override
    public void onItemClick(int position)
    {
        // Negative positions, which the adapter may report for a row no longer bound, are ignored.
        if (position >= 0)
        {
            playTrack(position);
            analyticsEventName();
            getActivityTitleForAnalytics();
            AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498636_ca716822fd");
        }
    }

    /**
     * Asks the manager to LOAD the JSON file, passing the age limit in milliseconds.
     * PlaylistManagerReceiver handles PLAYLIST_LOADED by adopting the list and PLAYLIST_NOT_LOADED
     * by calling expandPlaylist.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498636_ca716822fd.PlaylistManager.action.LOAD", null, this,
                Audioplayer_1588498636_ca716822fd_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498636_ca716822fd_playlist.json");
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Seeds the manager's current playlist with a builder result that carries the key, kind, modes
     * and owner class but not the resource arrays, then passes the four resource array ids and the
     * file name. SAVE_AFTER_EXPANDING asks for a save afterwards. The refresh animation starts now
     * and stops on PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498636_ca716822fd.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1588498636_ca716822fd_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.key = "Audioplayer_1588498636_ca716822fd/playlist_18";
        builder.kind = Playlist.PlaylistKind.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClass = Audioplayer_1588498636_ca716822fd.this.getClass().getName();
        Audioplayer_1588498636_ca716822fd_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1588498636_ca716822fd_track_files);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1588498636_ca716822fd_track_titles);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588498636_ca716822fd_track_descriptions);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1588498636_ca716822fd_track_types);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498636_ca716822fd_playlist.json");
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    private void setTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        // Metadata counts as absent when it is null or identical to StreamMetadata.empty(); then
        // only the item title is used and the stream section is blanked.
        if (metadata == null || metadata == StreamMetadata.empty())
        {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        else
        {
            // With metadata, a non-empty song title follows a blank line. Example: title Radio and
            // song Tune give Radio, an empty line, then Tune, using the platform line separator.
            // The stream section lists online status, current and unique listeners, peak, maximum
            // and bitrate, one per line.
            String cr = System.getProperty("line.separator");
            trackInfoTitle = metadata.getSongTitle().length() > 0 ?
                    item.title + cr + cr + metadata.getSongTitle() :item.title;
            String status = getString(metadata.online != 0 ?
                    R.string.metadata_status_online :
                    R.string.metadata_status_offline);
            trackInfoShoutcast = status + cr +
                    getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + cr +
                    getString(R.string.metadata_peak_listeners, metadata.peakListeners) + cr +
                    getString(R.string.metadata_max_listeners, metadata.maxListeners) + cr +
                    getString(R.string.metadata_bitrate, metadata.bitrate);
        }
        // Artist, album and year are always blanked here, so onPrepareDialog hides those sections
        // for info built by this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.mivorio.dev625086.app643414.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles the manager's answers. LOADED and EXPANDED adopt the manager's current playlist,
     * reapply the current modes so stored preferences win over the saved file, carry the service's
     * track over through applyPlaylist, and rebind the adapter. NOT_LOADED falls back to
     * expanding. An ERROR with ERROR_EXPANDING stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev625086.app643414.Audioplayer_1588498636_ca716822fd.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Worked out against the old playlist, before it is replaced: true when the
                // service has no playlist or holds the same one, so the service is moved onto the
                // new listing only then.
                boolean playing = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newListing = Audioplayer_1588498636_ca716822fd_PlaylistManager.getCurrentPlaylist();
                if (newListing != null)
                {
                    playlist = newListing;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylist(playlist);
                    showPlaylist();
                    updateToggleIcons();
                    // A freshly loaded list is saved again.
                    savePlaylist();
                    if (playing)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    // Update seek bar
                    updatePlayer();
                    // Update track indication
                    if (audioService != null && isPlayingOurPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused)
                    {
                        startBlinking();
                    }
                }
            }
            else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498636_ca716822fd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                expandPlaylist();
            }
            else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498636_ca716822fd.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean playing = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newListing = Audioplayer_1588498636_ca716822fd_PlaylistManager.getCurrentPlaylist();
                if (newListing != null)
                {
                    playlist = newListing;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylist(playlist);
                    showPlaylist();
                    updateToggleIcons();
                    if (playing)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // The animation stops even when the manager had no playlist to give.
                stopRefreshProgress();
            }
            else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498636_ca716822fd.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498636_ca716822fd.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusStr = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS");
                if (statusStr != null)
                {
                    // The status extra must name a PlaylistStatus constant; valueOf throws
                    // otherwise.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                        {
                            stopRefreshProgress();
                            break;
                        }

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Callers have already set playlist to newListing. If the service's playlist isEqualTo it, no
     * index is carried over; if the service holds a different playlist, the method returns without
     * touching the service. Otherwise the current index is taken from the service's list when its
     * item there is the service's current item, or else looked up in newListing by item and then
     * by URI. Example: a lookup that finds the track at 5 makes 5 current; -1 leaves the index
     * unchanged.
     */
    private void applyPlaylist(Playlist newListing)
    {
        if (audioService != null && newListing != null)
        {
            // Carry the service's current track over to the new listing
            Playlist fromPlaylist = audioService.getPlaylist();
            if (fromPlaylist != null)
            {
                if (!fromPlaylist.isEqualTo(playlist))
                {
                    if (!fromPlaylist.isSamePlaylist(newListing))
                    {
                        return;
                    }
                    int fromIndex = fromPlaylist.getCurrentIndex();
                    if (fromIndex == -1 || !AudioItem.areSame(fromPlaylist.getItem(fromIndex), audioService.getCurrentItem()))
                    {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null)
                        {
                            fromIndex = newListing.indexOf(serviceItem);
                            if (fromIndex == -1)
                            {
                                fromIndex = newListing.indexOfUri(serviceItem.uri);
                            }
                        }
                        else
                        {
                            fromIndex = -1;
                        }
                    }
                    if (newListing.isValidIndex(fromIndex))
                    {
                        newListing.setCurrentIndex(fromIndex);
                    }
                }
                // Copies the playback state so rows bound to the new listing show the service's
                // current state.
                newListing.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newListing);
            audioService.startIndex = 0;
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Drops every broadcast unless the service plays our playlist. STATE_CHANGED updates the
     * buttons, blinking and progress and redraws the rows; POSITION_CHANGED moves the seek bar and
     * label; NOW_PLAYING_TEXT_CHANGED sets the title; ERROR shows the error message.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isPlayingOurPlaylist())
            {
                return;
            }
            if ("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.STATE");
                intent.getIntExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant; valueOf throws on other text
                // and on null.
                switch (AudioService.PlaybackState.valueOf(state))
                {
                    case Preparing:
                        if (audioService != null)
                        {
                            setStatusText(audioService.getNowPlayingText());
                        }
                        showPlaying(true);
                        stopBlinking();
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        showPlaying(false);
                        stopBlinking();
                        // On Stopped a real title is blanked, while a no_track title is left as it
                        // is.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        {
                            setStatusText("");
                        }
                        break;
                    case Playing:
                        updatePlayer();
                        showPlaying(true);
                        stopBlinking();
                        break;
                    case Paused:
                        showPlaying(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev625086.app643414.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
                return;
            }
            if ("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows no_track. Non-empty text is blanked while the
                // service is stopped and a real title is showing, which matches the Stopped branch
                // above.
                if (text != null && text.length() != 0)
                {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track)))
                    {
                        text = "";
                    }
                }
                else
                {
                    text = getString(R.string.no_track);
                }
                setStatusText(text);
                return;
            }
            if (!"com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev625086.app643414.broadcast.ERROR".equals(action))
            {
                String error = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.ERROR_MESSAGE");
                if (error != null)
                {
                    setStatusText(error);
                }
            }
        }
    }

    /**
     * Puts any of album, artist and year in parentheses after the title, separated by commas, as
     * in "Song (Album, Artist, Year)" or "Song (Artist)". When the item shows its url, the url
     * follows after a space. With no title, the url alone is used. A non-empty result is wrapped in
     * the listening_to string; an empty one is returned as "".
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String intro = "";
        if (item != null)
        {
            String title = item.title;
            if (title != null && title.length() > 0)
            {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveAlbum || haveArtist || haveYear)
                {
                    String details = title + " (";
                    if (haveAlbum)
                    {
                        details = details + album;
                        if (haveArtist)
                        {
                            details = details + ", " + artist;
                        }
                        if (haveYear)
                        {
                            details = details + ", " + year;
                        }
                    }
                    else if (!haveArtist)
                    {
                        if (haveYear)
                        {
                            details = details + year;
                        }
                    }
                    else
                    {
                        details = details + artist;
                        if (haveYear)
                        {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                // Remote items add their URI after a space. Example: Song by Artist at URI U gives
                // listening_to with Song (Artist) U.
                boolean showUri = item.isRemote();
                intro = showUri ?
                        (title.length() > 0 ? title + " " : title) + item.uri : title;
            }
            else
            {
                String url = item.uri;
                if (url != null && url.length() > 0)
                {
                    intro = item.uri;
                }
            }
        }
        return intro.length() > 0 ? getString(R.string.listening_to, intro) : "";
    }

    /**
     * Background pass that reconciles each playlist row's cache record with the files on disk and
     * the player's state. It returns whether any record changed, so onPostExecute redraws the
     * rows. It reads the activity's playlist and services once, when the pass starts.
     */
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * Must be set before execute, since doInBackground reads the activity's fields through it.
         */
        Audioplayer_1588498636_ca716822fd activity;

        @Override
        protected void onCancelled()
        {
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // Keep cache in line with playlist
            boolean pendingSave = false;
            Playlist playlist = activity.playlist;
            AudioCacheService cacheService = activity.audioCacheService;
            AudioService playerService = activity.audioService;
            if (playlist != null && cacheService != null)
            {
                // doPrune is read from CacheSettings.isCacheEnabled and decides whether a record's
                // file may stay merged; doQueue is read from isAutoDownload and decides whether
                // QUEUED records are queued again.
                boolean doPrune = CacheSettings.isCacheEnabled();
                boolean doQueue = CacheSettings.isAutoDownload();
                if (playerService != null)
                {
                    // When the service holds another playlist, rows are compared with
                    // AudioItem.empty(), and the playing flag keeps them out of the state sync
                    // below.
                    boolean playing = playlist.isSamePlaylist(playerService.getPlaylist());
                    AudioItem playerItem = playing ? playerService.getCurrentItem() : AudioItem.empty();
                    int sourceCount = playlist.size();
                    for (int index = 0; index < sourceCount && !isCancelled(); index++)
                    {
                        AudioItem item = playlist.getItem(index);
                        if (item != null)
                        {
                            String uri = item.uri;
                            boolean isPlaying = item.isSameTrack(playerItem);
                            if (cacheService.isDownloaded(uri))
                            {
                                CacheItem cachedItem = cacheService.getItem(uri);
                                // A merged record stays merged only when caching is enabled and
                                // its file exists; otherwise it is unmerged. A DOWNLOADED record
                                // becomes merged under the same test, or is reset to NONE.
                                if (cachedItem.merged)
                                {
                                    if (!(doPrune && activity.hasCachedFile(cachedItem.fileName)))
                                    {
                                        cacheService.setMerged(uri, false);
                                        pendingSave = true;
                                    }
                                }
                                else if (cachedItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    // Resync cache status
                                    if (doPrune && activity.hasCachedFile(cachedItem.fileName))
                                    {
                                        cacheService.setMerged(uri, true);
                                    }
                                    else
                                    {
                                        cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    pendingSave = true;
                                }
                                CacheItem.CacheState cacheState = cachedItem.state;
                                // With auto-download on, QUEUED remote tracks that are not live
                                // streams are queued again, which resumes downloads after a
                                // restart.
                                if (doQueue && cacheState == CacheItem.CacheState.QUEUED)
                                {
                                    if (item.isRemote() && !item.source.isLiveStream())
                                    {
                                        cacheService.queueDownload(item.uri);
                                    }
                                }
                                else if ((cacheState == CacheItem.CacheState.PLAYING ||
                                        cacheState == CacheItem.CacheState.STREAMING) && (!playing || !isPlaying))
                                {
                                    cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    pendingSave = true;
                                }
                            }
                            // Sync internal state
                            if (playing && isPlaying)
                            {
                                CacheItem.CacheState newState;
                                if (playerService.isPlaying())
                                {
                                    if (playerService.isStreaming())
                                    {
                                        newState = CacheItem.CacheState.STREAMING;
                                    }
                                    else
                                    {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                }
                                else
                                {
                                    if (!playerService.isPaused())
                                    {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                cacheService.setStatus(uri, newState);
                                pendingSave = true;
                            }
                        }
                    }
                }
                else
                {
                    // Without a player service only the merged and downloaded reconciliation runs;
                    // no playing state is touched.
                    int sourceCount = playlist.size();
                    for (int index = 0; index < sourceCount && !isCancelled(); index++)
                    {
                        AudioItem item = playlist.getItem(index);
                        if (item != null)
                        {
                            String uri = item.uri;
                            if (cacheService.isDownloaded(uri))
                            {
                                CacheItem cachedItem = cacheService.getItem(uri);
                                if (cachedItem.merged)
                                {
                                    if (doPrune && activity.hasCachedFile(cachedItem.fileName))
                                    {
                                        continue;
                                    }
                                    cacheService.setMerged(uri, false);
                                }
                                else
                                {
                                    if (cachedItem.state != CacheItem.CacheState.DOWNLOADED)
                                    {
                                        continue;
                                    }
                                    // Resync cache status
                                    if (doPrune && activity.hasCachedFile(cachedItem.fileName))
                                    {
                                        cacheService.setMerged(uri, true);
                                    }
                                    else
                                    {
                                        cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                pendingSave = true;
                            }
                        }
                    }
                }
            }
            else if (playlist != null)
            {
                AudioCacheService service = cacheService;
            }
            return pendingSave;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // The result is the Boolean from doInBackground; rows are redrawn only when a record
            // changed and the task was not cancelled.
            Boolean needsRefresh = (Boolean) result;
            if (!isCancelled() && needsRefresh && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * False for null or for the URI last marked bad. Only one bad URI is remembered, so after a
     * second stream fails, the first one is fetched again.
     */
    private boolean shouldFetchInfo(String url)
    {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * A colour of -1 means derive it from the toolbar theme; when that attribute is missing,
     * accentColor keeps its old value. The tint starts equal to the accent and, when the attribute
     * exists, becomes the themed accent. Play, pause, prev, next, the title and both time labels
     * get the accent; shuffle and repeat get the tint.
     */
    private void applyControlColors(int color)
    {
        if (color == -1)
        {
            int attr = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (attr != 0)
            {
                color = ThemeUtils.getToolbarColor(ThemeUtils.getThemedContext(this, attr));
                accentColor = color;
            }
        }
        else
        {
            accentColor = color;
        }
        tintColor = accentColor;
        int attr = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (attr != 0)
        {
            tintColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, attr), accentColor);
        }
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null)
        {
            playView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null)
        {
            pauseView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackView = (TextView) findViewById(R.id.track_title);
        if (trackView != null)
        {
            trackView.setTextColor(accentColor);
        }
        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
        {
            currentTimeView.setTextColor(accentColor);
        }
        ImageView prevView = (ImageView) findViewById(R.id.prev);
        if (prevView != null)
        {
            prevView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nexView = (ImageView) findViewById(R.id.next);
        if (nexView != null)
        {
            nexView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null)
        {
            shuffleView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null)
        {
            repeatView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
        {
            totalTimeView.setTextColor(accentColor);
        }
    }

    /**
     * Id 2 builds the info dialog and keeps its inflated view for onPrepareDialog and
     * onSaveInstanceState; OK and cancel both clear showingTrackInfo. Id 3 builds the
     * indeterminate progress dialog, whose cancel stops the fetch. Other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case 2:
            {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(
                        android.R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface arg0)
                    {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            }

            case 3:
            {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener()
                {

                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // The dialog is removed only while a fetch task exists; otherwise a cancel
                        // just closes it in the usual way.
                        if (pendingTask != null)
                        {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }

            default:
            {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    /**
     * Runs on every showDialog call. Id 2 fills the info dialog from the trackInfo fields, and id
     * 3 starts the fetch for pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id)
        {
            case 2:
            {
                // Each of the artist, album, year, stream and description sections shows its
                // heading, rule and text only when its string is non-empty; otherwise all three
                // views are hidden.
                if (showingTrackInfo && trackInfoView != null)
                {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null)
                    {
                        // An empty or missing title falls back to track_has_no_title.
                        String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle : getString(R.string.track_has_no_title);
                        titleView.setText(title);
                    }
                    View headingView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // Restore the previous scroll position, e.g. after rotation
                            final ScrollView a = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (a != null)
                            {
                                // Posted so the scroll happens after the description has been laid
                                // out; before layout the scroll view would have no content height
                                // to scroll into.
                                a.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        a.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        if (headingView != null)
                        {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null)
                        {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }

            // Live streams use StreamInfoTask unless their URI is the last one marked bad, which
            // gets empty metadata at once. Other tracks use AssetTrackInfoTask for assets or
            // FileInfoTask for files. With no parked item the dialog is removed.
            case 3:
            {
                final AudioItem item = pendingTrackItem;
                if (item != null)
                {
                    if (item.source.isLiveStream())
                    {
                        boolean proceed = shouldFetchInfo(item.uri);
                        if (proceed)
                        {
                            pendingTrackItem = item;
                            StreamInfoTask.Listener callback = new StreamInfoTask.Listener()
                            {
                                @Override
                                public void onStreamInfo(StreamMetadata metadata)
                                {
                                    // A missing result marks this URI bad, so reopening its info
                                    // does not fetch again; the empty result is still shown.
                                    if (metadata == null || metadata == StreamMetadata.empty())
                                    {
                                        lastBadHtml = item.uri;
                                    }
                                    loadTrackInfo(item, metadata);
                                }
                            };
                            StreamInfoTask task = new StreamInfoTask(callback);
                            pendingTask = task;
                            task.execute(new String[] {item.uri});
                        }
                        else
                        {
                            loadTrackInfo(item, StreamMetadata.empty());
                        }
                    }
                    else
                    {
                        pendingTrackItem = item;
                        TrackInfoTask.Listener callback = new TrackInfoListener(this, item);
                        if (item.isAsset())
                        {
                            AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
                            pendingTask = task;
                            try
                            {
                                String url = item.uri;
                                String path;
                                String folder = playlist != null ? playlist.folder : null;
                                // Example: folder music and URI a.mp3 open the asset music/a.mp3;
                                // an empty folder uses the URI alone.
                                if (folder != null && !"".equals(folder))
                                {
                                    path = folder + "/" + url;
                                }
                                else
                                {
                                    path = url;
                                }
                                AssetFileDescriptor assetFd = getAssets().openFd(path);
                                AssetFileDescriptor[] input = new AssetFileDescriptor[] {assetFd};
                                task.execute(input);
                            }
                            catch (IOException ignored)
                            {
                                ignored.printStackTrace();
                                pendingTask = null;
                                pendingTrackItem = null;
                                if (handler != null)
                                {
                                    handler.post(new TrackInfoErrorToast(this));
                                }
                            }
                        }
                        else
                        {
                            FileInfoTask task = new FileInfoTask(callback);
                            pendingTask = task;
                            task.execute(new String[] {item.uri});
                        }
                    }
                }
                else
                {
                    if (handler != null)
                    {
                        // Removal is deferred through the handler rather than done while
                        // showDialog is still preparing this dialog.
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // We don't know what to get, just close
                                removeDialog(3);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Called from the fetch callbacks. It clears the pending state at once, then on the main
     * thread replaces the progress dialog with the info dialog, filled fresh and scrolled to the
     * top.
     */
    void loadTrackInfo(final AudioItem item, final StreamMetadata metadata)
    {
        pendingTask = null;
        pendingTrackItem = null;
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    removeDialog(3);
                    setTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    shouldFetchInfo(item.uri);
                }
            });
        }
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Loads the banner again into the same layout as onCreate once the delayed ad load fires.
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadBanner(this, contentLayout);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Creates the adapter on the first call and later passes the playlist into the existing
     * adapter, then restores the scroll position. With both playlist and service known, an
     * autoplay request starts only if the service is stopped, or paused on another playlist, so a
     * track of this playlist that is playing or paused is left alone. The request is consumed
     * either way.
     */
    private void showPlaylist()
    {
        if (recyclerView == null)
        {
            return;
        }
        if (recyclerView.getAdapter() == null)
        {
            RecyclerView.Adapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1588498636_ca716822fd);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null)
        {
            if (autoPlayIndex >= 0)
            {
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !playing))
                {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            }
            else if (autoPlayPending)
            {
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !playing))
                {
                    playTrack(0);
                }
            }
            else
            {
                // Without an autoplay request, the flag reset below is skipped.
                return;
            }
            autoPlayPending = false;
        }
    }

    private void restoreListPosition()
    {
        // getPreferences uses a file private to this activity; a missing listIndex scrolls to row
        // 0.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    @Override
    protected void onToolbarSwatchReady(int color, int textColor)
    {
        // A colour of -1 leaves the controls' background unchanged, but the text colour is still
        // applied.
        if (color != -1)
        {
            toolbarColor = color;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null)
            {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyControlColors(textColor);
    }

    private void saveListPosition()
    {
        if (layoutManager != null)
        {
            // -1 means no row is completely visible, for example an empty list or a row taller
            // than the screen, and is stored as 0.
            int firstIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstIndex == -1)
            {
                firstIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", firstIndex);
                    if (playlist != null)
                    {
                        // Playback state and current index are stored next to the scroll position
                        // in the same commit.
                        editor.putString("playerState", playlist.playbackState.name());
                        int currentIndex = playlist.getCurrentIndex();
                        editor.putInt("currentTrack", currentIndex);
                    }
                    editor.commit();
                }
            }
        }
    }

    static
    {
        parentChecker = new MivorioActivity.ThemeChecker();
    }
}
