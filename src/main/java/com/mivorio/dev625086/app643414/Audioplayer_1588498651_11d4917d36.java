/*
 * Runs an audio playlist screen: it lists one playlist's tracks in a RecyclerView, drives playback
 * through a bound AudioService, and keeps per-track download records in line through a bound
 * AudioCacheService. The playlist is either built at once from resource arrays or, when
 * expandable, loaded, expanded and saved by the Audioplayer_1588498651_11d4917d36_PlaylistManager
 * service. That service hands its result back through its static current playlist and answers with
 * local broadcasts caught by PlaylistManagerReceiver. Playback state, position and now-playing
 * text arrive through AudioServiceReceiver and are acted on only while the service plays this
 * activity's playlist. onStart binds both services and registers the receivers, and onStop saves
 * the playlist, cancels the cache sync and undoes those binds and registrations.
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
import android.content.res.Resources;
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

public class Audioplayer_1588498651_11d4917d36 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {
    /**
     * Passed to AppIdentity.getAppName to build the fallback share text when a track yields no
     * text of its own.
     */
    int appId = -1;
    /**
     * The three PERM_ codes are used both as permission request codes and as selectors in
     * requestStorageAndSet. They travel through pendingRequestCode while a settings or permission
     * prompt is open.
     */
    private static final int PERM_READ_EXTERNAL_SETRINGTONE = 1;
    private static final int PERM_READ_EXTERNAL_SETNOTIFICATION = 2;
    private static final int PERM_READ_EXTERNAL_SETALARM = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult matches on it to resume
     * a pending ringtone request.
     */
    private static final int RC_WRITE_SETTINGS = 50;
    /**
     * Dialog ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Sent as the maximum playlist age to the manager's LOAD action from onCreate and onRestart;
     * onCreate sends 0 instead when track info state has to be restored.
     */
    private static final long DEFAULT_PLAYLIST_AGE = 86400000L; // 1 day
    /**
     * Name of the shared preferences file that holds repeat and shuffle modes through prefs(). The
     * scroll keys go to getPreferences instead, which is a different file.
     */
    private static final String PREFS_ACTIVITY_NAME = "com.mivorio.dev625086.app643414.AudioActivity";
    /**
     * Both mode keys store an enum name() and are read back with valueOf, so a stored name that
     * matches no constant makes the read throw.
     */
    private static final String KEY_REPEAT_MODE = "REPEAT_MODE";
    private static final String KEY_SHUFFLE_MODE = "PLAYLIST_MODE";
    /**
     * List scroll index, playback state and current track index, written by saveScroll into the
     * activity's own preferences.
     */
    private static final String KEY_LIST_INDEX = "listIndex";
    private static final String KEY_PLAYER_STATE = "playerState";
    private static final String KEY_CURRENT_TRACK = "currentTrack";

    /**
     * Keys for onSaveInstanceState. onCreate reads each one back so that the track info dialog,
     * pending permission steps and refresh progress survive recreation.
     */
    private static final String SAVED_DESCRIPTION = "TrackInfoDescription";
    private static final String SAVED_TITLE = "TrackInfoTitle";
    private static final String SAVED_ALBUM = "TrackInfoAlbum";
    private static final String SAVED_ARTIST = "TrackInfoArtist";
    private static final String SAVED_YEAR = "TrackInfoYear";
    private static final String SAVED_SHOUTCAST = "TrackInfoShoutcast";
    private static final String SAVED_SHOWING = "ShowingTrackInfo";
    private static final String SAVED_GETTING = "GettingTrackInfo";
    private static final String SAVED_SCROLL_Y = "TrackInfoScrollY";
    private static final String SAVED_STATUS_TEXT = "StatusText";
    private static final String SAVED_LAST_BAD7_HTML = "LastBad7Html";
    private static final String SAVED_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String SAVED_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String SAVED_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String SAVED_PENDING_REQUEST_CODE = "PendingRequestCode";
    private static final String SAVED_PENDING_TRACK_INDEX = "PendingTrackIndex";

    private static boolean firstRun = true;
    private int toolbarColor;
    /**
     * Shared across instances; isParentReachable asks it whether the current theme is the material
     * one.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    private String currentTitle;
    /**
     * Set in playerConnection.onServiceConnected and cleared in onDestroy. It is null before the
     * first bind completes, so callers check it first.
     */
    private AudioService audioService;
    /**
     * Set in cacheConnection.onServiceConnected. While null, the context menu actions fall back to
     * sending intents to AudioCacheService.
     */
    private AudioCacheService cacheService;
    private AudioCacheApi cacheApi;
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver serviceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Created each time the cache service connects and cancelled in onStop. Its background work
     * reads this activity's fields through its activity reference.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * True while the track info dialog is meant to be on screen. The dialog's OK and cancel
     * handlers clear it, and it is saved so the dialog content can be rebuilt after recreation.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * These fields hold the content of the track info dialog. They are written when an info task
     * finishes, read by onPrepareDialog, and saved with the instance state.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. Non-null while the progress dialog is up; it is parcelled
     * into the saved state so a recreated activity restarts the fetch.
     */
    AudioItem pendingInfoItem;
    /**
     * Running info task. It is cancelled when the progress dialog is cancelled and in onDestroy,
     * and cleared when a result arrives.
     */
    TrackInfoTask infoTask;
    /**
     * Uri of the last live stream that returned no metadata, so isNewHtml skips querying it again.
     * It is written from the stream task's listener, hence volatile.
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist comes from the manager service rather than straight from resource
     * arrays. When true, onStop saves the playlist and onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * When true and the service is idle or paused on another playlist, refreshList and
     * onServiceConnected start track 0.
     */
    private boolean refreshPending;
    private boolean retainingInstance;
    /**
     * Set when a refresh should show progress but the refresh menu item does not exist yet.
     * onCreateOptionsMenu replays startRefresh once the item is there.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu item whose action view shows refresh progress. It is null before the menu is
     * built and when the item has been removed.
     */
    private MenuItem refreshItem;
    private Playlist playlist;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Holds the result of bindService for the cache service, so onStop unbinds only after a bind
     * that succeeded.
     */
    private boolean cacheBound;

    /**
     * Request code and track index carried across the write-settings screen and the permission
     * prompt. The value -1 means no request is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Single toast reused by showToast.
     */
    private Toast toast = null;
    /**
     * ARGB colours for the play controls (iconColor) and for the shuffle and repeat indicators
     * (indicatorColor). applyColors replaces both once theme or swatch colours are known.
     */
    private int iconColor = 0xDFFFFFFF;
    private int indicatorColor = 0xDFFFFFFF;
    /**
     * serviceBinding is true between bindService and onServiceConnected. onStart checks both flags
     * so it never binds twice, and onStop unbinds if either is set.
     */
    private boolean serviceBound, serviceBinding;
    /**
     * Feature switches. They decide which context menu entries onCreateItemContextMenu adds and
     * whether onContextItemSelected acts on them.
     */
    private boolean ringtoneEnabled = true, notificationEnabled = true, alarmEnabled = true;
    private boolean shareEnabled = false;
    /**
     * When true, the share action is shown as an always-visible toolbar icon; otherwise
     * onCreateOptionsMenu removes it.
     */
    private boolean showShareAction = false;
    /**
     * Blink phase read and flipped by blinkTimer's runnable on every tick.
     */
    private boolean blinkVisible;
    /**
     * Created while the activity is constructed, so it posts to the main thread. Info task
     * callbacks use it to touch views and dialogs.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index from the AutoPlayTrack extra, or -1. It is used once, by whichever of
     * refreshList or onServiceConnected first has both a playlist and the service, and is then
     * reset to -1.
     */
    private int autoPlayTrack = -1;

    // Toggles the visibility of the current time while blinking
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // The view is shown when blinkVisible was true and hidden otherwise, and then the flag
            // flips, so successive ticks alternate. Ticks that come before the view has been
            // looked up change nothing.
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    private static String eventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Builds the share text, for example title "Song", no artist, album "B", year "Y" gives "Song
     * (B, Y)". The item's uri is appended when isRemote() is true. With no title, only the uri
     * is used. A non-empty result is wrapped in the listening_to string; an empty one, as for a
     * null item, is returned as is.
     */
    private String listeningTo(AudioItem item) {
        String listeningTo = "";
        if (item != null) {
            String track = item.title;
            if (track != null && track.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parenthesised part is added only when at least one of artist, album and year
                // is non-empty. Parts follow the order artist, album, year, joined by ", ".
                if (hasArtist || hasAlbum || hasYear) {
                    track += " (";
                    // Example: artist "A" with no album and year "Y" gives "Song (A, Y)". Album
                    // "B" alone gives "Song (B)".
                    if (hasArtist) {
                        track += artist;
                        if (hasAlbum) {
                            track += ", " + album;
                        }
                        if (hasYear) {
                            track += ", " + year;
                        }
                    } else if (hasAlbum) {
                        track += album;
                        if (hasYear) {
                            track += ", " + year;
                        }
                    } else if (hasYear) {
                        track += year;
                    }
                    track += ")";
                }
                listeningTo = track;
                // For remote items the uri is appended after a space, for example "Song (B) "
                // followed by the uri.
                if (item.isRemote()) {
                    if (listeningTo.length() > 0) listeningTo += " ";
                    listeningTo += item.uri;
                }
            } else {
                // Without a title, the text falls back to the uri alone. It stays empty when the
                // uri is also empty or null.
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    listeningTo = item.uri;
                }
            }
        }
        // Only non-empty text is wrapped in the listening_to string, so callers can test for
        // length 0 and supply their own fallback.
        listeningTo = listeningTo.length() > 0 ? getString(R.string.listening_to, listeningTo) : "";
        return listeningTo;
    }


    /**
     * The view is looked up lazily and cached. When the layout lacks the view, the call does
     * nothing.
     */
    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    private void setTrackTitle(String trackTitle) {
        // currentTitle is stored even when the view is missing. It is saved with the instance
        // state and compared against the no_track string to decide whether a real title is
        // showing.
        currentTitle = trackTitle;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(trackTitle);
        }
    }

    private void setPlaying(boolean playing) {
        // The pause button shows only when playing is true and the service is on this playlist. A
        // service playing some other playlist therefore leaves the play button visible here.
        boolean showPauseButton = playing && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The pending code and index are stored first, because the asynchronous replies read them
     * rather than these arguments. With permission already granted the action runs at once;
     * otherwise the reply comes to onRequestPermissionsResult.
     */
    private void requestStorageAndSet(final int requestCode, final int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED) {
            // If an explanation is needed, display with listener for OK, cancel.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Audioplayer_1588498651_11d4917d36.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // showConfirm gives the same listener to both buttons, so which tells OK from
                // Cancel. Either Cancel or dismissal clears the pending request.
                showConfirm(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Request the permission.
                                        ActivityCompat.requestPermissions(Audioplayer_1588498651_11d4917d36.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                }
                );
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Each PERM_ code maps to a RingtoneManager type. Any other code runs nothing, but the
            // pending fields are still cleared.
            switch (requestCode) {
                case PERM_READ_EXTERNAL_SETRINGTONE:
                    setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERM_READ_EXTERNAL_SETNOTIFICATION:
                    setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERM_READ_EXTERNAL_SETALARM:
                    setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void setRingtone(int trackIndex, int type) {
        // Checks run in a fixed order: storage mounted, playlist present, valid index, item
        // present, not a live stream, and telephony present for the ringtone type. Each failure
        // shows a toast and stops.
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex)) item = playlist.getItem(trackIndex);
                if (item != null) {
                    if (item.source.isLiveStream()) {
                        Toast.makeText(Audioplayer_1588498651_11d4917d36.this, getString(R.string.unable_to_set_live_stream, typeLabel(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the ringtone type needs telephony. Notification and alarm sounds are
                    // still set on devices without a phone radio.
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Audioplayer_1588498651_11d4917d36.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The actual work runs in SetRingtoneService, which gets the item, the
                    // playlist folder and the RingtoneManager type. Its RINGTONE_SET and ERROR
                    // broadcasts go to SetRingtoneReceiver.
                    Intent setRingtone = new Intent(Audioplayer_1588498651_11d4917d36.this, SetRingtoneService.class);
                    setRingtone.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_ITEM", item);
                    setRingtone.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    setRingtone.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(setRingtone);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    private String typeLabel(int type) {
        // Only the three RingtoneManager types used by setRingtone have labels; any other value
        // throws IllegalArgumentException.
        switch(type) {
            case RingtoneManager.TYPE_RINGTONE: //1
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION: //2
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM: //4
                return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1588498651_11d4917d36_activity_title);

        // The music controls layout is inflated into the stub. setInflatedId(-1), which is
        // View.NO_ID, lets the inflated root keep the id from its own layout, so the findViewById
        // calls below can reach its buttons.
        ViewStub music_controls_stub = (ViewStub) findViewById(R.id.music_controls);
        if (music_controls_stub != null) {
            music_controls_stub.setLayoutResource(R.layout.music_controls);
            music_controls_stub.setInflatedId(-1);
            if (music_controls_stub.inflate() == null) {
                music_controls_stub.setVisibility(View.GONE);
            }
        }
        // The play and pause buttons are cached here, and setPlaying later toggles their
        // visibility through these fields.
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
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }
        ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }
        // The list is expected in the layout; refreshList, onClick and other handlers later use
        // this field.
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
        boolean hasTrackInfoState;
        // hasTrackInfoState is true when the dialog was showing or an info fetch was pending.
        // Either way, onCreate then asks for a playlist load with maximum age 0.
        if (savedInstanceState != null) {
            hasTrackInfoState = savedInstanceState.getBoolean(SAVED_SHOWING);
            showingTrackInfo = hasTrackInfoState;
            lastBadHtml = savedInstanceState.getString(SAVED_LAST_BAD7_HTML);
            pendingRequestCode = savedInstanceState.getInt(SAVED_PENDING_REQUEST_CODE, -1);
            pendingTrackIndex = savedInstanceState.getInt(SAVED_PENDING_TRACK_INDEX, -1);
            pendingInfoItem = (AudioItem) savedInstanceState.getParcelable(SAVED_GETTING);
            if (pendingInfoItem != null) {
                hasTrackInfoState = true;
            }
            trackInfoTitle = savedInstanceState.getString(SAVED_TITLE);
            trackInfoAlbum = savedInstanceState.getString(SAVED_ALBUM);
            trackInfoArtist = savedInstanceState.getString(SAVED_ARTIST);
            trackInfoYear = savedInstanceState.getString(SAVED_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(SAVED_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(SAVED_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(SAVED_SCROLL_Y, 0);
            currentTitle = savedInstanceState.getString(SAVED_STATUS_TEXT);
            if (currentTitle != null) {
                setTrackTitle(currentTitle);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(SAVED_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(SAVED_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(SAVED_PLAYLIST_IS_EXPANDABLE);
        } else {
            hasTrackInfoState = false;
        }
        // A notification can pass AutoPlayTrack; the track plays once both the playlist and the
        // service are available.
        Intent activityIntent = getIntent();
        if (activityIntent != null) {
            autoPlayTrack = activityIntent.getIntExtra("AutoPlayTrack", -1);
            activityIntent.getBooleanExtra("fromNotification", false);
        }
        refreshPending = false;
        // When the manager is idle, onCreate chooses a path. Expandable playlists are requested
        // with LOAD and arrive later through PlaylistManagerReceiver. Other playlists are built
        // here, at once, from the four resource arrays.
        if (!Audioplayer_1588498651_11d4917d36_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1588498651_11d4917d36_track_types,
                    R.array.Audioplayer_1588498651_11d4917d36_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis = DEFAULT_PLAYLIST_AGE;
                if (showingTrackInfo || hasTrackInfoState) {
                    maxAgeMillis = 0; // always load the playlist
                }
                loadPlaylist(maxAgeMillis);
            } else {
                // The expander key matches the one used in expandPlaylist, so both paths describe
                // the same playlist. The modes come from preferences first, through shuffleMode()
                // and repeatMode().
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1588498651_11d4917d36/playlist_43";
                expander = expander.withResources(this,
                        R.array.Audioplayer_1588498651_11d4917d36_track_files,
                        R.array.Audioplayer_1588498651_11d4917d36_track_titles,
                        R.array.Audioplayer_1588498651_11d4917d36_track_descriptions,
                        R.array.Audioplayer_1588498651_11d4917d36_track_types
                );
                expander.kind =(Playlist.PlaylistKind.AUTOMATIC);
                expander.shuffleMode = (shuffleMode());
                expander.repeatMode = (repeatMode());
                expander.ownerClass = getClass().getName();
                Playlist p = expander.build();

                playlist = p;
                refreshList();
            }
        } else {
            // While the manager is still busy from an earlier instance, only a fresh launch
            // recomputes expandability; a restored instance keeps its saved flag. An expansion in
            // progress turns the refresh progress back on.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1588498651_11d4917d36_track_types,
                        R.array.Audioplayer_1588498651_11d4917d36_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1588498651_11d4917d36_PlaylistManager.isExpanding(this)) {
                startRefresh();
            }
        }
        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // The value -1 takes the theme path in applyColors, because no toolbar swatch is known
        // yet.
        applyColors(-1);
    }

    /**
     * OK and Cancel share one click listener, and the cancel listener handles dismissal by back
     * press or outside touch.
     */
    private void showConfirm(String message, DialogInterface.OnClickListener action, DialogInterface.OnCancelListener cancelAction) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, action)
                .setNegativeButton(android.R.string.cancel, action)
                .setOnCancelListener(cancelAction)
                .create().show();
    }

    /**
     * Stores the pending request, then lets the user open the system write-settings page for this
     * package. The outcome returns to onActivityResult with RC_WRITE_SETTINGS.
     */
    private void requestWriteSettings(final int requestCode, final int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showConfirm(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                writeSettingsIntent.setData(Uri.parse("package:com.mivorio.dev625086.app643414"));
                                startActivityForResult(writeSettingsIntent, RC_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    private boolean canWriteSettings() {
        // Settings.System.canWrite exists only from Android M on; earlier versions get true with
        // no check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    private boolean hasTelephony() {
        // A missing TelephonyManager counts as having telephony; only an explicit PHONE_TYPE_NONE
        // returns false.
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return mgr == null || mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    // -1 resolves the color from the toolbar theme
    private void applyColors(int color) {
        // Because -1 is the sentinel, a colour whose int value is -1 takes the theme path too. If
        // the theme attribute is 0 on that path, iconColor keeps its previous value.
        if (color == -1) {
            int theme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                Context themeContext = ThemeUtils.getThemedContext(this, theme);
                color = ThemeUtils.getToolbarColor(themeContext);
                iconColor = color;
            }
        } else {
            iconColor = color;
        }
        // Indicators start with the icon colour and switch to the theme accent when a toolbar
        // theme exists. getAccentColor receives iconColor, presumably as the fallback.
        indicatorColor = iconColor;
        int theme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            indicatorColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, theme), iconColor);
        }
        // Play, pause, prev and next, the title and both time texts get iconColor. The shuffle and
        // repeat indicators get indicatorColor.
        ImageView button = (ImageView) findViewById(R.id.play);
        if (button != null) {
            button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView) findViewById(R.id.pause);
        if (button != null) {
            button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(iconColor);
        }
        TextView current = (TextView) findViewById(R.id.time_current);
        if (current != null) {
            current.setTextColor(iconColor);
        }
        button = (ImageView) findViewById(R.id.prev);
        if (button != null) {
            button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView) findViewById(R.id.next);
        if (button != null) {
            button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        TextView total = (TextView) findViewById(R.id.time_total);
        if (total != null) {
            total.setTextColor(iconColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int swatch, int primaryColor) {
        // A swatch of -1 leaves the control bar background alone; the primary colour is applied
        // either way.
        if (swatch != -1) {
            toolbarColor = swatch;
            LinearLayout controlBar = (LinearLayout) findViewById(R.id.music_controls);
            if (controlBar != null) {
                controlBar.setBackgroundColor(toolbarColor);
            }
        }
        applyColors(primaryColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent is reachable only when the theme checker reports the material theme.
        boolean isMaterial = themeChecker.isTheme(this, "material");
        return isMaterial;
    }

    @Override
    public String[] getParentClassNamesArray() {
        Resources res = getResources();
        String[] parentClassNames = res.getStringArray(R.array.activity_000_classes);
        return parentClassNames;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1588498651_11d4917d36_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    private boolean hasCachedFile(String path) {
        // True only when the cache service is bound, the name is non-empty, and a file exists at
        // the path the service gives for it.
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getFilePath(path)).exists();
    }

    /**
     * Background pass that brings the cache service's per-track records in line with the playlist
     * and the player's current state. The activity field must be set before execute, and the
     * Boolean result tells onPostExecute whether the list needs redrawing.
     */
    final class CacheSyncTask extends AsyncTask {

        Audioplayer_1588498651_11d4917d36 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Fields are copied into locals once, so the loop works on one playlist and one
            // service even if the activity replaces them meanwhile.
            Playlist playlist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean updated = false;
            if (playlist != null && activity.cacheService != null) {
                boolean keep = CacheSettings.isCacheEnabled();
                boolean fetch = CacheSettings.isAutoDownload();
                if (audioService != null) {
                    // playing says whether the service runs this very playlist. When it does not,
                    // currentItem is the placeholder from AudioItem.empty(), which the loop then
                    // compares against.
                    boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem = playing ? audioService.getCurrentItem() : AudioItem.empty();
                    int size = playlist.size();
                    for (int i = 0; i < size; i++) {
                        if (isCancelled()) break;
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            boolean currentTrack = item.isSameTrack(currentItem);
                            // For downloaded tracks, the merged flag follows the file. A merged
                            // entry becomes unmerged when caching is off or its file is gone. A
                            // DOWNLOADED, unmerged entry is merged if kept and present, and reset
                            // to NONE otherwise.
                            if (activity.cacheService.isDownloaded(url)) {
                                CacheItem ci = activity.cacheService.getItem(url);
                                if (ci.merged) {
                                    if (!(keep && activity.hasCachedFile(ci.fileName))) {
                                        activity.cacheService.setMerged(url, false);
                                        updated = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keep && activity.hasCachedFile(ci.fileName)) {
                                        activity.cacheService.setMerged(url, true);
                                    } else {
                                        activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                                CacheItem.CacheState state = ci.state;
                                // QUEUED entries are queued for download only when auto download
                                // is on and the item is remote and not a live stream. PLAYING or
                                // STREAMING entries that are not this playlist's current track
                                // become STOPPED.
                                if (fetch && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.source.isLiveStream()) {
                                        activity.cacheService.queueDownload(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!playing || !currentTrack) {
                                        activity.cacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                        updated = true;
                                    }
                                }
                            }
                            // This step runs whether or not the track is downloaded. The current
                            // track's status follows the service: STREAMING or PLAYING while
                            // playing, PAUSED while paused, and no change otherwise.
                            if (playing && currentTrack) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        activity.cacheService.setStatus(url, CacheItem.CacheState.STREAMING);
                                        updated = true;
                                    } else {
                                        activity.cacheService.setStatus(url, CacheItem.CacheState.PLAYING);
                                        updated = true;
                                    }
                                } else if (audioService.isPaused()) {
                                    activity.cacheService.setStatus(url, CacheItem.CacheState.PAUSED);
                                    updated = true;
                                }
                            }
                        }
                    }
                } else {
                    // With no player service bound, only the merged and downloaded reconciliation
                    // above is repeated.
                    int size = playlist.size();
                    for (int i = 0; i < size; i++) {
                        if (isCancelled()) break;
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            // Without the audio service all we can do is update the merged state
                            if (activity.cacheService.isDownloaded(url)) {
                                CacheItem ci = activity.cacheService.getItem(url);
                                if (ci.merged) {
                                    if (!(keep && activity.hasCachedFile(ci.fileName))) {
                                        activity.cacheService.setMerged(url, false);
                                        updated = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keep && activity.hasCachedFile(ci.fileName)) {
                                        activity.cacheService.setMerged(url, true);
                                    } else {
                                        activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            // True when at least one record was changed, so the adapter is redrawn once rather
            // than per track.
            return updated;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object r) {
            Boolean updated = (Boolean) r;
            // The cancel check is repeated because onStop can cancel the task after the background
            // work has returned.
            if (!isCancelled() && updated && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    protected void expandPlaylist() {
        // Sends an EXPAND request with the resource array ids, the playlist file name and a
        // request to save after expanding. The reply comes back as PLAYLIST_EXPANDED or ERROR to
        // PlaylistManagerReceiver.
        Intent integer_PlaylistManager = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498651_11d4917d36.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1588498651_11d4917d36_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1588498651_11d4917d36/playlist_43";
        expander.kind = Playlist.PlaylistKind.AUTOMATIC;
        expander.shuffleMode = shuffleMode();
        expander.repeatMode = repeatMode();
        expander.ownerClass = getClass().getName();
        // The manager reads its starting playlist from this static slot. That playlist carries
        // key, kind, modes and owner class; the arrays travel as extras.
        Audioplayer_1588498651_11d4917d36_PlaylistManager.setCurrentPlaylist(expander.build());
        integer_PlaylistManager.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1588498651_11d4917d36_track_files);
        integer_PlaylistManager.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1588498651_11d4917d36_track_titles);
        integer_PlaylistManager.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588498651_11d4917d36_track_descriptions);
        integer_PlaylistManager.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1588498651_11d4917d36_track_types);
        integer_PlaylistManager.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498651_11d4917d36_playlist.json");
        integer_PlaylistManager.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(integer_PlaylistManager);
        // Shows refresh progress now, or when the menu appears. The EXPANDED and ERROR_EXPANDING
        // replies stop it.
        startRefresh();
    }

    private void savePlaylistFile() {
        // The manager saves whatever playlist sits in its static slot, so the slot is filled just
        // before the SAVE intent is sent.
        Intent integer_PlaylistManager = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498651_11d4917d36.PlaylistManager.action.SAVE", null, this, Audioplayer_1588498651_11d4917d36_PlaylistManager.class);
        integer_PlaylistManager.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498651_11d4917d36_playlist.json");
        Audioplayer_1588498651_11d4917d36_PlaylistManager.setCurrentPlaylist(playlist);
        startService(integer_PlaylistManager);
    }

    private void loadPlaylist(long maxAgeMillis) {
        // The manager answers PLAYLIST_LOADED when the file exists and is younger than
        // maxAgeMillis. Otherwise it answers PLAYLIST_NOT_LOADED, and the receiver then calls
        // expandPlaylist. A maximum age of 0 is what onCreate sends when track info must be
        // restored.
        Intent integer_PlaylistManager = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498651_11d4917d36.PlaylistManager.action.LOAD", null, this, Audioplayer_1588498651_11d4917d36_PlaylistManager.class);
        integer_PlaylistManager.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498651_11d4917d36_playlist.json");
        integer_PlaylistManager.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(integer_PlaylistManager);
    }

    private void startRefresh() {
        boolean startWhenReady;
        // Without a menu item yet, startProgressWhenReady records the request so
        // onCreateOptionsMenu can replay it.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startWhenReady = false;
        } else {
            startWhenReady = true;
        }
        startProgressWhenReady = startWhenReady;
    }

    private void stopRefresh() {
        // Also clears a request still waiting for the menu, so progress does not start later.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    protected void refreshList() {
        // The list is bound to the playlist here. Afterwards, a pending auto-play or refresh may
        // start playback, but only once the service is bound.
        if (recyclerView == null) {
            return;
        }
        // The activity acts as both click and context menu listener for the new adapter. Later
        // calls keep that adapter and only swap its playlist.
        if (recyclerView.getAdapter() == null) {
            // First read of the playlist
            recyclerView.setAdapter(new PlaylistAdapter(this,this,this,playlist,R.layout.audio_list_row_audioplayer_1588498651_11d4917d36));
        } else {
            // List is being updated
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Scrolls back to the row saved by saveScroll, which runs in onPause and before a refresh.
        restoreScroll();
        if (playlist != null && audioService != null) {
            boolean onCurrentPlaylist;
            // Start playing if they clicked on the track notification
            // in the notification tray.
            if (autoPlayTrack >= 0) {
                onCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // The condition reads as: the service is stopped, or it is paused on a different
                // playlist. && binds tighter than ||.
                if (audioService.isStopped() || audioService.isPaused() && !onCurrentPlaylist) {
                    playTrack(autoPlayTrack);
                }
                // The extra is used once, whether or not playback started, so a later refresh does
                // not replay it.
                autoPlayTrack = -1;
            } else if (refreshPending) {
                onCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped() || audioService.isPaused() && !onCurrentPlaylist) {
                    playTrack(0);
                }
            } else {
                // Neither auto-play nor refresh is pending, so the method ends here.
                return;
            }
            refreshPending = false;
        }
    }

    /**
     * The item id carries the track index and the group id selects the action. Groups 6, 1, 2, 3
     * and 4 come from onCreateItemContextMenu. Groups not listed here go to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int trackIndex = item.getItemId();
        if (trackIndex == -1) return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            // Group 6 opens the progress dialog; onPrepareDialog for DIALOG_GETTING_TRACK_INFO
            // then starts the fetch for pendingInfoItem.
            case 6: {
                if (playlist != null) {
                    AudioItem ai = playlist.getItem(trackIndex);
                    if (ai != null) {
                        pendingInfoItem = ai;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }

                break;
            }
            // Groups 1 to 3 run the same chain. Without write-settings access they go through the
            // settings page first, then the storage permission, then setRingtone with the matching
            // type.
            case 1: {
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestStorageAndSet(PERM_READ_EXTERNAL_SETRINGTONE, trackIndex);
                    } else {
                        requestWriteSettings(PERM_READ_EXTERNAL_SETRINGTONE, trackIndex);
                    }
                }

                break;
            }
            case 2: {
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStorageAndSet(PERM_READ_EXTERNAL_SETNOTIFICATION, trackIndex);
                    } else {
                        requestWriteSettings(PERM_READ_EXTERNAL_SETNOTIFICATION, trackIndex);
                    }
                }

                break;
            }
            case 3: {
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStorageAndSet(PERM_READ_EXTERNAL_SETALARM, trackIndex);
                    } else {
                        requestWriteSettings(PERM_READ_EXTERNAL_SETALARM, trackIndex);
                    }
                }

                break;
            }
            case 4: {
                // The shared text comes from listeningTo, falling back to the listening_to string
                // with the app name; it is sent as a plain text ACTION_SEND.
                if (shareEnabled) {
                    String title = "";
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(trackIndex);
                        if (ai != null) {
                            title = listeningTo(ai);
                            if (title.length() == 0) {
                                title = getString(R.string.listening_to,
                                        AppIdentity.getAppName(this, appId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, title);
                        } else {
                            Toast.makeText(Audioplayer_1588498651_11d4917d36.this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Audioplayer_1588498651_11d4917d36.this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            }
            // Group 11 handles remote tracks that are not live streams. It builds a PLAY intent
            // for this track and wraps it, together with a pending intent that reloads the
            // playlist file, as the autoplay intent of a cache download.
            case 11: {
                if (playlist != null) {
                    AudioItem ai = playlist.getItem(trackIndex);
                    if (ai != null) {
                        if (ai.isRemote() && !ai.source.isLiveStream()) {
                            int requestCode = IdGenerator.next();
                            Playlist pl = playlist;
                            String trackTitle = ai.title;
                            Intent playIntent = new Intent("com.mivorio.dev625086.app643414.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", trackIndex);
                            playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                            if (pl != null)
                                playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_ID", pl.ownerClass);
                            playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1588498651_11d4917d36_PlaylistManager.getActionPrefix());
                            if (trackTitle != null && !trackTitle.isEmpty())
                                playIntent.putExtra("com.mivorio.dev625086.app643414.extra.TITLE", trackTitle);
                            Intent loadIntent = Audioplayer_1588498651_11d4917d36_PlaylistManager.createLoadIntent(this, "Audioplayer_1588498651_11d4917d36_playlist.json");
                            int loadCode = IdGenerator.next();
                            // Each PendingIntent gets a fresh IdGenerator request code.
                            // PendingIntents that differ only in extras would otherwise match each
                            // other and reuse the first one.
                            PendingIntent playlistLoadIntent = PendingIntent.getService(this, loadCode, loadIntent, 0);
                            playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_LOAD_INTENT", playlistLoadIntent);
                            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (pendingIntent != null) {
                                // A bound cache service gets the download directly. Without one, a
                                // DOWNLOAD intent with AUTOPLAY true starts the service instead.
                                if (cacheService != null) {
                                    cacheService.startDownload(ai.uri, false, true, pendingIntent);
                                } else {
                                    Intent download = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    download.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", ai.uri);
                                    download.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", true);
                                    download.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(download);
                                }
                                eventName();
                                getActivityTitleForAnalytics();
                                AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498651_11d4917d36");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                break;
            }
            // Group 12 downloads without playing. It uses queueDownload when the cache service is
            // bound and a DOWNLOAD intent with AUTOPLAY false when it is not.
            case 12: {
                if (playlist != null) {
                    AudioItem ai = playlist.getItem(trackIndex);
                    if (ai != null) {
                        if (ai.isRemote() && !ai.source.isLiveStream()) {
                            if (cacheService == null) {
                                Intent download = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", ai.uri);
                                download.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", false);
                                startService(download);
                            } else {
                                cacheService.queueDownload(ai.uri);
                            }
                        }
                    }
                }

                break;
            }
            case 13: {
                // Cancelling needs the bound cache service; otherwise the selection is consumed
                // and does nothing.
                if (playlist != null && cacheService != null) {
                    AudioItem ai = playlist.getItem(trackIndex);
                    if (ai != null) {
                        cacheService.cancelDownload(ai.uri);
                    }
                }

                break;
            }
            case 14:
            case 15: {
                playTrack(trackIndex);
                eventName();
                getActivityTitleForAnalytics();
                AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498651_11d4917d36");
                break;
            }
            // Groups 16 and 17 pause or stop only when the service runs this playlist and the
            // chosen track is its current one. Before the intent is sent, startIndex is reset and
            // auto start turned off.
            case 16: {
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    Intent stop = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(stop);
                }

                break;
            }
            case 17: {
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }

                break;
            }
            // Group 18 rewinds. For the track being played it seeks the player to 0 and clears the
            // cached progress. For any other track it clears only the cached progress, which needs
            // the cache service.
            case 18: {
                boolean changed = false;
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(trackIndex), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(trackIndex), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                break;
            }
            // Group 19 deletes the cached copy, either directly or through a DELETE intent when
            // the cache service is not bound.
            case 19: {
                if (playlist != null) {
                    AudioItem ai = playlist.getItem(trackIndex);
                    if (ai != null) {
                        if (cacheService == null) {
                            Intent delete = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            delete.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", ai.uri);
                            startService(delete);
                        } else {
                            cacheService.deleteCachedFile(ai.uri);
                        }
                    }
                }

                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        // Every group handled above reports the selection as consumed, including when a feature
        // flag blocked the action.
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Only the progress dialog is built here; onPrepareDialog starts the fetch each time
            // the dialog is shown.
            case DIALOG_GETTING_TRACK_INFO: {

                ProgressDialog info = new ProgressDialog(this);
                String msg = getString(R.string.getting_track_info);
                info.setMessage(msg);
                info.setIndeterminate(true);
                // Cancelling stops the task and removes the dialog, so the next showDialog builds
                // a fresh one. The nested steps run only when a task exists.
                info.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Stop downloading track info
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });

                dialog = info;
                break;
            }
            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView, because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                AlertDialog info = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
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
                        })
                        .create();

                dialog = info;
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    void showTrackInfo(final AudioItem item, StreamMetadata metadata) {
        // Called from info task callbacks, so the state is cleared at once and the view work is
        // posted to the main thread.
        infoTask = null;
        pendingInfoItem = null;
        if (handler != null) {
            final StreamMetadata md = metadata;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Remove the progress dialog
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String shoutcast = "";
                    // StreamMetadata.empty() is handled like null: only the item title is shown.
                    if (md != null && md != StreamMetadata.empty()) {
                        String eol = System.getProperty("line.separator");
                        // Example: item title "Radio" and song "Tune" give "Radio", two line
                        // separators, then "Tune". A blank song title leaves just "Radio".
                        if (md.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + eol + eol + md.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        StringBuilder sb = new StringBuilder();
                        // An online value of 0 reads as offline. The other lines show current and
                        // unique listeners, peak and maximum listeners, and bitrate, one per line.
                        sb.append(getString(md.online == 0 ? R.string.metadata_status_offline : R.string.metadata_status_online));
                        sb.append(eol);
                        sb.append(getString(R.string.metadata_current_listeners, md.currentListeners, md.uniqueListeners));
                        sb.append(eol);
                        sb.append(getString(R.string.metadata_peak_listeners, md.peakListeners));
                        sb.append(eol);
                        sb.append(getString(R.string.metadata_max_listeners, md.maxListeners));
                        sb.append(eol);
                        sb.append(getString(R.string.metadata_bitrate, md.bitrate));
                        shoutcast = sb.toString();
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcast;
                    // Streams have no artist, album or year, so those sections are hidden in
                    // onPrepareDialog.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    private boolean isNewHtml(String source) {
        // A null source counts as not new, so callers skip the stream query for it.
        boolean isNew = source != null && !source.equals(lastBadHtml);
        return isNew;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                Playlist.ShuffleMode shuffleMode = shuffleMode();
                int menuItemId;
                // Any mode other than SEQUENTIAL checks the "on" entry.
                menuItemId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = shuffleMenu.findItem(menuItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                Playlist.RepeatMode repeatMode = repeatMode();
                // OFF is preselected, so a mode without a case still checks the "off" entry.
                int menuItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem item = repeatMenu.findItem(menuItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                // Scrolls to the playlist's current track, or shows a toast when there is no
                // playlist or no current index.
                if (playlist != null && playlist.getCurrentIndex() != -1) {
                    layoutManager.scrollToPosition(playlist.getCurrentIndex());
                } else {
                    Toast.makeText(this, R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
            // Shuffle entries work without a playlist, because setShuffle stores the mode in
            // preferences. Repeat entries need a playlist and otherwise fall through to super.
            case R.id.shuffle_mode_off: {
                setShuffle(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffle(Playlist.ShuffleMode.SHUFFLE, null);
                handled = true;
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeat(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeat(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeat(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved first, so restoreScroll brings the list back to the
                // same row once the expanded playlist arrives.
                saveScroll();
                this.expandPlaylist();
                eventName();
                getActivityTitleForAnalytics();
                AnalyticsHelper.logEvent("Audio", "Refresh", "Audioplayer_1588498651_11d4917d36");
                handled = true;
                break;
            }
            case R.id.share: {
                String title = "";
                Intent shareIntent = null;
                // A prepared service supplies its now-playing text, except the no_track
                // placeholder, and the uri of a remote current item. Otherwise the playlist's
                // current item goes through listeningTo.
                if (audioService != null && audioService.isPrepared()) {
                    String currentTrackTitle = audioService.getNowPlayingText();
                    if (currentTrackTitle != null && currentTrackTitle.length() > 0 && !currentTrackTitle.equals(getString(R.string.no_track))) {
                        title = getString(R.string.listening_to, currentTrackTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (title.length() > 0) title += " ";
                        title += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem ai = playlist.getCurrentItem();
                    title = listeningTo(ai);
                }
                // A share always starts, with the listening_to string and the app name when
                // nothing else gave text.
                if (title.length() == 0) {
                    title = getString(R.string.listening_to,
                            AppIdentity.getAppName(this, appId));
                }
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, title);
                startActivity(shareIntent);
                handled = true;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(item);
    }

    private Playlist.RepeatMode repeatMode() {
        // savedRepeatMode returns a mode whenever prefs() is non-null, because its lookup defaults
        // to OFF. The playlist, service and OFF fallbacks below are reached only when prefs() is
        // null.
        Playlist.RepeatMode repeatMode = savedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                } else {
                    repeatMode = Playlist.RepeatMode.OFF;
                }
            }
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode shuffleMode() {
        // As with repeatMode, the stored value wins whenever prefs() is non-null, with SEQUENTIAL
        // as the lookup default.
        Playlist.ShuffleMode shuffleMode = savedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    shuffleMode = audioService.getShuffleMode();
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return shuffleMode;
    }

    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            // SHUFFLE only recolours the current image with iconColor. The other cases reset the
            // shuffle drawable and use indicatorColor.
            switch (mode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            // OFF and the default case use indicatorColor; ONE_TRACK switches to the repeat-one
            // drawable. ALL_TRACKS ends with the SRC_IN filter in iconColor.
            switch (mode) {
                case OFF:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void setShuffle(Playlist.ShuffleMode shuffleMode, String message) {
        // Turning shuffle on reorders the activity's playlist at once.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist svcPlaylist = null;
        if (audioService != null) {
            svcPlaylist = audioService.getPlaylist();
        }
        if (svcPlaylist != null) {
            svcPlaylist.shuffleMode = shuffleMode;
            // The service's playlist is reshuffled only when its order differs from the
            // activity's, so a playlist shared by both is not shuffled twice. With no activity
            // playlist it is always reshuffled.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !svcPlaylist.hasSameOrder(playlist) : true)) {
                svcPlaylist.shuffle();
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // commit writes synchronously, so repeatMode() and shuffleMode() see the new value
                // on their next read.
                editor.putString(KEY_SHUFFLE_MODE, shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setRepeat(Playlist.RepeatMode repeatMode, String message) {
        // The mode goes to the service, the activity playlist, the icon and preferences, so every
        // reader of repeatMode() agrees.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(KEY_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // One Toast is created and reused, so repeated taps update its text rather than adding
            // another toast each time.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item is promoted to an always-visible icon when showShareAction is set and
        // removed otherwise.
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is captured for startRefresh and stopRefresh. A progress request made
        // before the menu existed is replayed here.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefresh();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react. The manager's last status decides the action: EXPANDED
        // runs a new expansion, and SAVED reloads the file if it is under a day old.
        if (playlistExpandable) {
            AdHelper.resume();
            PlaylistStatus reason = Audioplayer_1588498651_11d4917d36_PlaylistManager.readStatus(this);
            if (reason == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (reason == PlaylistStatus.SAVED) {
                this.loadPlaylist(DEFAULT_PLAYLIST_AGE);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the first fully visible row, plus the playlist's playback state and current index.
        saveScroll();
        retainingInstance = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The pending item is written only when present, so a restore reads null otherwise and
        // starts no fetch.
        if (pendingInfoItem != null) {
            state.putParcelable(SAVED_GETTING, pendingInfoItem);
        }
        state.putString(SAVED_LAST_BAD7_HTML, lastBadHtml);
        state.putInt(SAVED_PENDING_REQUEST_CODE, pendingRequestCode);
        state.putInt(SAVED_PENDING_TRACK_INDEX, pendingTrackIndex);
        state.putBoolean(SAVED_SHOWING, showingTrackInfo);
        // The scroll position is taken from the live dialog view only while it shows. Otherwise no
        // value is written, and onCreate restores the default 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
                state.putInt(SAVED_SCROLL_Y, trackInfoScrollY);
            }
        }
        state.putString(SAVED_TITLE, trackInfoTitle);
        state.putString(SAVED_ALBUM, trackInfoAlbum);
        state.putString(SAVED_ARTIST, trackInfoArtist);
        state.putString(SAVED_YEAR, trackInfoYear);
        state.putString(SAVED_SHOUTCAST, trackInfoShoutcast);
        state.putString(SAVED_DESCRIPTION, trackInfoDescription);
        state.putBoolean(SAVED_START_PROGRESS_WHEN_ACTION_READY, startProgressWhenReady);
        state.putBoolean(SAVED_NEED_REFRESH_ACTION, needRefreshAction);
        state.putBoolean(SAVED_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        state.putString(SAVED_STATUS_TEXT, currentTitle);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Runs each time a managed dialog is shown. It copies the current trackInfo fields into
        // the reused view and, for the progress dialog, starts the right fetch.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = null;
                View heading = null;
                View line = null;
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // A null or empty title shows the track_has_no_title string instead.
                    boolean hasTitle = trackInfoTitle != null && trackInfoTitle.length() > 0;
                    String title = hasTitle ? trackInfoTitle : getString(R.string.track_has_no_title);
                    textView.setText(title);
                }
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // The artist, album, year, stream and description sections share one rule.
                // Heading, divider and text show only for a non-empty value and are GONE
                // otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                } else {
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
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                } else {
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
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                } else {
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
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
                } else {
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
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Restoring the scroll is posted, so it runs after the new text is
                            // laid out and the saved offset can be reached.
                            scrollView.post(new Runnable() {

                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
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
        } else if (id == DIALOG_GETTING_TRACK_INFO) {

            // A pending item picks one of three fetches. Live streams use StreamInfoTask, assets
            // use AssetTrackInfoTask on an opened file descriptor, and any other item uses
            // FileInfoTask with its uri.
            final AudioItem item = pendingInfoItem;
            if (item != null) {
                if (item.source.isLiveStream()) {
                    // A stream that returned no metadata last time is not queried again. Its info
                    // dialog then shows only the item's title and description.
                    if (isNewHtml(item.uri)) {
                        pendingInfoItem = item;
                        StreamInfoTask.Listener listener = new StreamInfoTask.Listener() {
                            @Override
                            public void onStreamInfo(StreamMetadata metadata) {
                                // Remember the stream so it is not queried again without metadata
                                if (metadata == null || metadata == StreamMetadata.empty()) {
                                    lastBadHtml = item.uri;
                                }
                                showTrackInfo(item, metadata);
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(listener);
                        infoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, StreamMetadata.empty());
                    return;
                }
                pendingInfoItem = item;
                TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfo(final TrackInfo info) {
                        infoTask = null;
                        pendingInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    if (info != null) {
                                        trackInfoTitle = info.title;
                                        trackInfoAlbum = info.album;
                                        trackInfoArtist = info.artist;
                                        trackInfoYear = info.year;
                                    } else {
                                        trackInfoTitle = item.title;
                                        trackInfoAlbum = "";
                                        trackInfoArtist = "";
                                        trackInfoYear = "";
                                    }
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                };
                if (item.isAsset()) {
                    AssetTrackInfoTask ti = new AssetTrackInfoTask(listener);
                    infoTask = ti;
                    try {
                        String source = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Example: folder "music" and uri "a.mp3" open "music/a.mp3" from the
                        // assets. A null or empty folder opens the uri as given.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + source : source;
                        ti.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        pendingInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showTrackInfo(item, StreamMetadata.empty());
                                }
                            });
                        }
                    }
                    return;
                }
                FileInfoTask ti = new FileInfoTask(listener);
                infoTask = ti;
                ti.execute(new String[]{item.uri});
                return;
            }
            // With no pending item, as after recreation without one, the progress dialog is simply
            // removed.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type is read again on every start.
        playerType = PodcastPreferences.getPlayerType(this);
        // The START intent both creates the player service when needed and binds to it.
        // serviceBinding blocks a second bind until the connection is made or onStop undoes it.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent startService = new Intent("com.mivorio.dev625086.app643414.audio.action.START", null, this, AudioService.class);
            startService.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
            bindService(startService, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Receivers are registered with LocalBroadcastManager only when absent. onStop unregisters
        // them and clears the fields, so each start registers exactly once.
        if (serviceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev625086.app643414.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver = new AudioServiceReceiver();
            if (serviceReceiver != null) {
                broadcastManager.registerReceiver(serviceReceiver, filter);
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
            IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.Audioplayer_1588498651_11d4917d36.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498651_11d4917d36.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498651_11d4917d36.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498651_11d4917d36.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498651_11d4917d36.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Until the service connects, this shows the idle state; onServiceConnected calls it again
        // with the real position.
        updateSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is written to its file unless the manager is already saving or
        // expanding it.
        if (playlistExpandable) {
            if (!Audioplayer_1588498651_11d4917d36_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistFile();
            }
        }
        // Cancelling the sync task keeps it from changing the list while the activity is stopped.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (serviceReceiver != null) {
            broadcastManager.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Blinking resumes from onServiceConnected after the next bind if playback is still paused.
        stopBlink();
        // Clearing the cached views makes the next start look them up again. A null seekBar also
        // ends the progressRunnable loop on its next tick.
        titleView = null;
        seekBar = null;
        stopRefresh();
    }

    @Override
    public void onDestroy() {
        // Cancels any info fetch so its callback does not post dialog work to a finished activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.play: {
                if (audioService != null) {
                    // Play hands this activity's playlist to the service and starts at the
                    // playlist's current index, or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    Intent start = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int startIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    start.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", startIndex);
                    start.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                    startService(start);
                    eventName();
                    getActivityTitleForAnalytics();
                    AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498651_11d4917d36");
                }
                break;
            }
            case R.id.pause: {
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(stop);
                }
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
                break;
            }
            case R.id.prev: {
                // When the service plays this playlist, prev and next go to the service. Otherwise
                // they only move the local playlist's current index and redraw the list.
                if (isPlayingThisPlaylist()) {
                    Intent previous = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(previous);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.next: {
                if (isPlayingThisPlaylist()) {
                    Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(next);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.indicator_shuffle: {
                Playlist.ShuffleMode shuffleMode = shuffleMode();
                String msg;
                // Tapping toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the new
                // state.
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    msg = getString(R.string.audio_shuffle_is_on);
                    setShuffle(Playlist.ShuffleMode.SHUFFLE, msg);
                } else {
                    msg = getString(R.string.audio_shuffle_is_off);
                    setShuffle(Playlist.ShuffleMode.SEQUENTIAL, msg);
                }
                break;
            }
            case R.id.indicator_repeat: {
                String msg;
                Playlist.RepeatMode repeatMode = repeatMode();
                // Taps cycle through OFF, ONE_TRACK and ALL_TRACKS, then back to OFF, with a toast
                // for each step.
                switch (repeatMode) {
                    case OFF:
                        msg = getString(R.string.repeating_current_song);
                        setRepeat(Playlist.RepeatMode.ONE_TRACK, msg);
                        break;
                    case ONE_TRACK:
                        msg = getString(R.string.repeating_all_songs);
                        setRepeat(Playlist.RepeatMode.ALL_TRACKS, msg);
                        break;
                    case ALL_TRACKS:
                        msg = getString(R.string.repeat_is_off);
                        setRepeat(Playlist.RepeatMode.OFF, msg);
                        break;
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RC_WRITE_SETTINGS:
                // Continue the pending request once the settings permission was granted
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                        requestStorageAndSet(pendingRequestCode, pendingTrackIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        // super is called for every request code, including RC_WRITE_SETTINGS.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERM_READ_EXTERNAL_SETRINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex,RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case PERM_READ_EXTERNAL_SETNOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex,RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case PERM_READ_EXTERNAL_SETALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex,RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Pending fields are cleared after every reply, granted or not, so a later request starts
        // clean.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    private void resetProgress() {
        // Sets the seek bar and the time label back to 0:00 for a stopped player.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored while the service plays another playlist, so that playlist's
            // state never shows on this screen.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.STATE");
                intent.getIntExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                // A missing or unknown state name makes valueOf throw, because the extra is used
                // without a check.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the new title, the pause button and 0:00, and stops any
                    // blinking left from a pause.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlaying(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    case Stopped: {
                        // After a stop the title is blanked, unless it already shows the no_track
                        // placeholder.
                        resetProgress();
                        setPlaying(false);
                        stopBlink();
                        if (currentTitle != null && !currentTitle.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        updateSeekBar();
                        setPlaying(true);
                        stopBlink();
                        break;
                    }
                    case Paused: {
                        setPlaying(false);
                        // While paused, the current time blinks until the player prepares, plays
                        // or stops.
                        startBlink();
                        break;
                    }
                    default:
                        break;
                }
                // Rows are redrawn after every state change, so row indicators follow the player.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED".equals(action)) {
                // Positions are in the same unit as the seek bar maximum, which updateSeekBar sets
                // from the duration. They arrive only while seekBar is cached.
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev625086.app643414.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    String curTime = TimeFormatter.format(pos);
                    setCurrentTime(curTime);
                }
            } else if ("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.NOW_PLAYING_TEXT");
                // An empty text shows the no_track placeholder. With the service stopped and a
                // real title on screen, the title is blanked instead.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && currentTitle != null && !currentTitle.equals(getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev625086.app643414.broadcast.ERROR".equals(action)) {
                // The error message replaces the title; a broadcast without a message changes
                // nothing.
                String message = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.ERROR_MESSAGE");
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

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev625086.app643414.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    // Keeps the service playlist's current track in line with the loaded playlist
    private void syncServicePlaylist(Playlist loaded) {
        // When the service holds another instance of the same playlist, the loaded copy gets the
        // service's current track. It is found by the service's index when that still points at
        // the current item, or else by the item and then by its uri.
        if (audioService != null && loaded != null) {
            Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null) {
                if (!svcPlaylist.isEqualTo(playlist)) {
                    // A service playing a different playlist keeps it: the method returns before
                    // setPlaylist.
                    if (!svcPlaylist.isSamePlaylist(loaded)) {
                        return;
                    }
                    int index = svcPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(svcPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Example: the service index is 3, but its current item sits at 5 in
                            // the loaded copy, so 5 becomes the loaded current index. When neither
                            // search matches, the index stays unset.
                            index = loaded.indexOf(currentItem);
                            if (index == -1) {
                                index = loaded.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                // The playback state is copied whenever the service has a playlist, so the rows
                // show the player's state.
                loaded.playbackState = audioService.getState();
            }
            // The service then holds the loaded instance, so it and this activity share one
            // playlist object.
            audioService.setPlaylist(loaded);
            audioService.startIndex = 0;
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev625086.app643414.Audioplayer_1588498651_11d4917d36.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // updateService is computed against the playlist being replaced, so it must come
                // before the assignment below.
                boolean updateService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // Modes are read before the loaded playlist arrives, so the user's current repeat
                // and shuffle choices override those stored in the file.
                Playlist.RepeatMode repeatmode = repeatMode();
                Playlist.ShuffleMode shufflemode = shuffleMode();

                Playlist loaded = Audioplayer_1588498651_11d4917d36_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    // Don't wipe out repeat/shuffle mode.
                    playlist.repeatMode = repeatmode;
                    playlist.shuffleMode = shufflemode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(shuffleMode());
                    updateRepeatIcon(repeatMode());
                    // The loaded playlist is handed to the manager's save action right away.
                    savePlaylistFile();
                    // The playlist has changed.
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updateSeekBar();
                    // A paused player on this playlist resumes blinking after the list is rebuilt.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlink();
                    }
                }
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498651_11d4917d36.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A missing or stale file leads to a fresh expansion.
                expandPlaylist();
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498651_11d4917d36.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Same steps as a load, without the save, since the expansion was asked to save
                // afterwards. Progress stops even when no playlist came back.
                boolean updateService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatmode = repeatMode();
                Playlist.ShuffleMode shufflemode = shuffleMode();

                Playlist loaded = Audioplayer_1588498651_11d4917d36_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    // Don't wipe out repeat/shuffle mode.
                    playlist.repeatMode = repeatmode;
                    playlist.shuffleMode = shufflemode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(shuffleMode());
                    updateRepeatIcon(repeatMode());
                    // The playlist has changed.
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                stopRefresh();
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498651_11d4917d36.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498651_11d4917d36.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // Only ERROR_EXPANDING has an effect; it stops the refresh progress. A status
                    // name that matches no constant makes valueOf throw.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefresh();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private SharedPreferences prefs() {
        // A named file, kept apart from the activity's own preferences that hold the scroll state.
        return getSharedPreferences(PREFS_ACTIVITY_NAME, Context.MODE_PRIVATE);
    }

    private Playlist.RepeatMode savedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            String modeName = prefs.getString(KEY_REPEAT_MODE, Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(modeName);
        }
        return mode;
    }

    private Playlist.ShuffleMode savedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            String modeName = prefs.getString(KEY_SHUFFLE_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(modeName);
        }
        return mode;
    }

    private void restoreScroll() {
        // Scrolls to the saved first row, defaulting to 0, in the activity-private preferences
        // that saveScroll writes.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt(KEY_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveScroll() {
        if (layoutManager != null) {
            // NO_POSITION, for an empty list or when no row is fully visible, is stored as 0, so
            // restoreScroll always gets a valid start.
            int scrollTo = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (scrollTo == RecyclerView.NO_POSITION) {
                scrollTo = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(KEY_LIST_INDEX, scrollTo);
                    if (playlist != null) {
                        editor.putString(KEY_PLAYER_STATE, playlist.playbackState.name());
                        editor.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean isPlayingThisPlaylist() {
        // True only when both exist and the service's playlist is the same playlist as this
        // activity's.
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
            return true;
        }
        return false;
    }

    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            // Updates the bar and time, then reposts itself every 1000 ms while the service plays.
            // A pause, a missing service or a cleared seekBar ends the loop.
            if (audioService != null && seekBar != null) {
                int position = audioService.getPosition();
                // A position of -1 means none is known; the label then reads 0:00.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            }
        }
    };

    private void startBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    private void stopBlink() {
        // Stopping also forces the time visible, so a stop in the hidden phase does not leave it
        // blank. Nothing happens until the view has been looked up.
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void updateSeekBar() {
        // The bar is looked up again on every call, because onStop clears the cached field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                // Once the player is prepared, the bar maximum becomes the duration, so positions
                // and seek progress share its unit. A placeholder or missing title is replaced by
                // the now-playing text.
                if (audioService.isPrepared()) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    if (titleView == null || currentTitle == null || currentTitle.equals(getString(R.string.no_track))) {
                        String title = audioService.getNowPlayingText();
                        setTrackTitle(title);
                    }
                    int position = audioService.getPosition();
                    String curTime = "0:00";
                    if (position != -1) {
                        seekBar.setProgress(position);
                        curTime = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime(curTime);
                    String totalTime = "0:00";
                    // A duration of -1 shows 0:00 as the total time.
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        totalTime = TimeFormatter.format(duration);
                    }
                    setTotalTime(totalTime);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user seek, and the player moves only while it plays
                        // this playlist. Progress set in code is ignored here.
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlayingThisPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTime(TimeFormatter.format(progress));
                            }
                        }
                    }
                });
                setPlaying(audioService.isPlaying());
            } else {
                // Idle display for no service or another playlist: the bar is disabled, times read
                // 0:00, the no_track title shows, and the rows are redrawn.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlaying(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to the service, cast the IBinder and get the service instance
            LocalBinder binder = (LocalBinder) service;
            // serviceReference.get() may yield null, so later uses check audioService.
            audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;
            // The seek bar and blink state are updated right away, now that the service is known.
            updateSeekBar();
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    startBlink();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist svcPlaylist = audioService.getPlaylist();
                // A service with no playlist or an empty one takes this activity's playlist. A
                // service holding the same playlist is adopted instead, so both share one instance
                // and its current index.
                if (svcPlaylist == null || svcPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                } else if (playlist.isSamePlaylist(svcPlaylist)) {
                    // Update the playlist
                    playlist = svcPlaylist;
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
                // A pending auto-play track plays in preference to a pending refresh, which would
                // start track 0. Both wait for a playlist here.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    refreshPending = false;
                } else if (refreshPending) {
                    playTrack(0);
                    refreshPending = false;
                }
            }
            updateShuffleIcon(shuffleMode());
            updateRepeatIcon(repeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to the service, cast the IBinder and get the service instance
            LocalBinder binder = (LocalBinder) service;
            // The file selection and prefetch come before the sync task starts, so the task reads
            // records for this activity's cache file.
            cacheService = (AudioCacheService) binder.serviceReference.get();
            cacheBound = true;
            cacheService.selectFile("audio_cache.dat");
            String filename = "Audioplayer_1588498651_11d4917d36_cache.dat";
            cacheService.prefetch(filename);
            // A new sync task starts on every connect, with this activity as its source.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1588498651_11d4917d36.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            cacheApi = null;
        }
    };

    private void playTrack(int position) {
        AudioItem item;
        if (playlist != null) {
            // The current index is set first; the item is then read from the adapter, so nothing
            // plays until the list has been bound.
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(position);
        } else {
            item = null;
        }
        if (item != null && audioService != null) {
            // The service gets this playlist and a PLAY intent for the position. titleView is
            // cleared so the next title update looks the view up again.
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoStart(false);
            Intent start = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            start.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", position);
            startService(start);

            titleView = null;
            // If the service is not yet bound, the same intent is used to bind. Otherwise the seek
            // bar is updated right away.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(start, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    // ====================================================================
    // RECYCLER VIEW INTERFACES
    @Override
    public void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) return;
        playTrack(position);
        eventName();
        getActivityTitleForAnalytics();
        AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498651_11d4917d36");
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        // called when context menu is created
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem ai = playlist.getItem(position);
            if (ai != null) {
                menu.setHeaderTitle(ai.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    // END RECYCLER VIEW INTERFACES
    // ====================================================================

}
