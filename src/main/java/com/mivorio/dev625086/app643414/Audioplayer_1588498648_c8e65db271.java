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
import android.media.MediaMetadataRetriever;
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

import com.mivorio.dev625086.app643414.Playlist.RepeatMode;
import com.mivorio.dev625086.app643414.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity is the click listener for the transport and mode buttons, and it also receives row
 * clicks and row context menu requests from the PlaylistAdapter that refreshAdapter creates with
 * this activity passed for each listener role.
 */
public class Audioplayer_1588498648_c8e65db271 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {
    private static boolean initialRefresh = true;
    /**
     * One checker shared by every instance of this activity; it is only used to ask whether the
     * "material" theme applies when deciding if the parent screen is reachable.
     */
    private static MivorioActivity.ThemeChecker featureChecker = new MivorioActivity.ThemeChecker();
    /**
     * Dialog ids for the managed dialogs. The progress dialog (3) starts the lookup in
     * onPrepareDialog, and the result dialog (2) is filled from the trackInfo fields once the
     * lookup reports back.
     */
    static final int GET_TRACK_INFO_DIALOG_ID = 3;
    protected static final int TRACK_INFO_DIALOG_ID = 2;
    /**
     * Handed to the cache service through selectFile as soon as the cache connection is
     * established, before the sync task starts reading cache records.
     */
    public static final String AUDIO_SAVED_STATE_FILE = "audio_cache.dat";
    /**
     * Used as a prefix for related names: the playlist file becomes
     * "Audioplayer_1588498648_c8e65db271_playlist.json", the prefetched cache file gets
     * "_cache.dat", and the expander key gets "/playlist_29".
     */
    public static final String AUDIO_FOLDER = "Audioplayer_1588498648_c8e65db271";
    public static final String AUDIO_PLAYLIST_FILE = AUDIO_FOLDER + "_playlist.json";
    /**
     * These codes serve both as runtime permission request codes and as pendingRequestCode values;
     * applyWithStoragePermission and onRequestPermissionsResult each map them to a RingtoneManager
     * type.
     */
    public static final int REQUEST_SET_RINGTONE_PERMISSION = 1;
    public static final int REQUEST_SET_NOTIFICATION_SOUND_PERMISSION = 2;
    public static final int REQUEST_SET_ALARM_PERMISSION = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult matches it to resume the
     * pending sound action.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * Category for analytics events and the activity type reported to the base class;
     * getAnalyticsEvent derives "audio_event" from it.
     */
    private static final String AD_METHOD = "Audio";

    /**
     * Example: title "Song", album "A", artist "B" gives "Song (A, B)". With a shareable uri, the
     * uri is appended after a space. An empty title falls back to the uri alone. A non-empty
     * result is wrapped in the listening_to string; an empty one is returned as is.
     */
    private String buildNowPlayingText(AudioItem trackItem) {
        String desc = "";

        if (null != trackItem) {
            String s = trackItem.title;
            if (null != s && s.length() > 0) {
                String album = trackItem.album;
                String artist = trackItem.artist;
                // The third bracketed part is read from the item's year value.
                String albumArtist = trackItem.year;
                boolean hasAlbum = (null != album && album.length() > 0);
                boolean hasArtist = (null != artist && artist.length() > 0);
                boolean hasAlbumArtist = (null != albumArtist && albumArtist.length() > 0);
                // Parts are joined in the order album, artist, year with ", ", and empty parts are
                // skipped. Example: title "T", no album, artist "B", year "1999" gives "T (B,
                // 1999)"; with only a title the result is just "T".
                if (hasAlbum || hasArtist || hasAlbumArtist) {
                    desc = s + " (";

                    if (hasAlbum) {
                        desc += album;
                        if (hasArtist) {
                            desc += ", " + artist;
                        }

                        if (hasAlbumArtist) {
                            desc += ", " + albumArtist;
                        }
                    } else {
                        if (hasArtist) {
                            desc += artist;
                            if (hasAlbumArtist) {
                                desc += ", " + albumArtist;
                            }
                        } else if (hasAlbumArtist) {
                            desc += albumArtist;
                        }
                    }

                    desc += ")";
                } else {
                    desc = s;
                }

                // The uri is appended only in the titled branch, so a remote item without a title
                // shows its uri once, from the else branch below.
                if (trackItem.isRemote()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }

                    desc += trackItem.uri;
                }
            } else {
                // Untitled items fall back to the bare uri with no brackets; an item with neither
                // title nor uri leaves desc empty.
                s = trackItem.uri;
                if (null != s && s.length() > 0) {
                    desc = trackItem.uri;
                }
            }
        }

        // Returning an empty string rather than a wrapped empty one lets the share paths detect
        // the empty case and substitute the app-name text.
        return desc.length() > 0 ? getString(R.string.listening_to, desc) : "";
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Passed unchanged to AppIdentity.getAppName when building the fallback share text; nothing in
     * this class assigns it another value.
     */
    int fallbackTitleId = -1;

    /**
     * Returns "audio_event", the lowercased AD_METHOD with the "_event" suffix.
     */
    private static String getAnalyticsEvent() {
        return AD_METHOD.toLowerCase() + "_event";
    }

    /**
     * Records the request code and track first, because the rationale dialog callback and
     * onRequestPermissionsResult run later and need them to know which track and sound type to
     * apply.
     */
    private void applyWithStoragePermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        // Need WRITE_EXTERNAL_STORAGE permission
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // When the rationale dialog is shown the method returns without acting; the sound is
            // applied only after the user agrees and the permission result arrives.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user before requesting the permission
                showChoiceDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Reads pendingRequestCode at click time, so the request
                                        // carries whatever code is pending when the user confirms.
                                        ActivityCompat.requestPermissions(Audioplayer_1588498648_c8e65db271.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;

                                    // Cancel, and any other button value, clear both pending
                                    // values so a later result cannot apply a stale track index.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // fall through

                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            // Dismissing the dialog with back or an outside touch clears the
                            // pending request the same way as Cancel.
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
                return;
            }

            // No explanation needed; request the permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            // Returning here leaves the pending values set; onRequestPermissionsResult reads
            // pendingTrackIndex and then clears both.
            return;
        }

        // Permission is already held, so the sound is applied at once. Codes 1, 2 and 3 map to
        // ringtone, notification and alarm types; any other code does nothing but still clears the
        // pending state.
        switch (requestCode) {
            case REQUEST_SET_RINGTONE_PERMISSION:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case REQUEST_SET_NOTIFICATION_SOUND_PERMISSION:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case REQUEST_SET_ALARM_PERMISSION:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;

            default:
                break;
        }

        // Cleared after the immediate action so onActivityResult or a later permission result does
        // not repeat it.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Registered in onStart and unregistered in onStop for the two SetRingtoneService actions;
     * both branches currently take no action, so results are only consumed.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Ringtone set; nothing to do
            } else if ("com.mivorio.dev625086.app643414.SetRingtoneService.ERROR".equals(action)) {
                // Setting the ringtone failed; nothing to do
            }
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file, passing the file name and
     * a maximum age in milliseconds. The answer arrives as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast handled by PlaylistManagerReceiver; onCreate passes 86400000
     * (24 hours) or 0, and onRestart passes 86400000.
     */
    private void loadPlaylistFile(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_c8e65db271.PlaylistManager.action.LOAD", null,
                this, Audioplayer_1588498648_c8e65db271_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME",
                AUDIO_PLAYLIST_FILE);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Applies playlist manager results: a loaded or expanded playlist replaces the field and is
     * pushed to the service and adapter, a failed load triggers expansion, and an expansion error
     * stops the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_c8e65db271.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the field is replaced, so the comparison uses the playlist shown
                // until now; it is true when the service is bound and either has no playlist or
                // holds that same playlist.
                boolean restartPlayback = (audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist)));
                // Modes are read before replacement so the user's current choices, not those
                // stored in the loaded file, are copied onto the new playlist.
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                // The manager publishes its result through a static accessor; a null result leaves
                // the screen unchanged.
                Playlist playlist = Audioplayer_1588498648_c8e65db271_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Audioplayer_1588498648_c8e65db271.this.playlist = playlist;
                    Audioplayer_1588498648_c8e65db271.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1588498648_c8e65db271.this.playlist.shuffleMode = shuffleMode;
                    // The field already holds the new playlist here, so syncServicePlaylist
                    // compares the service copy against it and carries the current track across.
                    syncServicePlaylist(Audioplayer_1588498648_c8e65db271.this.playlist);
                    refreshAdapter();
                    updateModeIcons();
                    // Writes the freshly loaded playlist back through the manager; the expanded
                    // branch below does not save because expandPlaylist asks the manager to save
                    // after expanding.
                    savePlaylist();

                    // Only when the service held no playlist or the old one does it get the new
                    // instance, so playback of some other playlist is left alone.
                    if (restartPlayback) {
                        audioService.setPlaylist(Audioplayer_1588498648_c8e65db271.this.playlist);
                        audioService.startIndex = 0;
                    }

                    refreshPlaybackUi();

                    // A playlist arriving while the service sits paused on it restarts the
                    // elapsed-time blink that onStop stopped.
                    if (Audioplayer_1588498648_c8e65db271.this.audioService != null
                            && isPlayingThisPlaylist()
                            && Audioplayer_1588498648_c8e65db271.this.audioService.getState()
                            == AudioService.PlaybackState.Paused) {
                        // Paused -- blink the elapsed time
                        startTimeBlink();
                    }
                }
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_c8e65db271.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Attempt download and expansion
                expandPlaylist();
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_c8e65db271.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same replacement as the loaded branch, but without saving and without a playback
                // UI refresh.
                boolean restartPlayback = (audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist)));
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist playlist = Audioplayer_1588498648_c8e65db271_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Audioplayer_1588498648_c8e65db271.this.playlist = playlist;
                    Audioplayer_1588498648_c8e65db271.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1588498648_c8e65db271.this.playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(Audioplayer_1588498648_c8e65db271.this.playlist);
                    refreshAdapter();
                    updateModeIcons();

                    if (restartPlayback) {
                        audioService.setPlaylist(Audioplayer_1588498648_c8e65db271.this.playlist);
                        audioService.startIndex = 0;
                    }
                }

                // Runs even when no playlist was published, so the spinner started by
                // expandPlaylist always stops on PLAYLIST_EXPANDED.
                hideRefreshAction();
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_c8e65db271.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // ignore
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_c8e65db271.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status travels as an enum name; PlaylistStatus.valueOf throws on text that
                // names no constant. Only ERROR_EXPANDING collapses the spinner, other errors
                // leave it as is.
                String statusName =
                        intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
     * Receivers are null while unregistered; onStart registers each only when null and onStop
     * unregisters and nulls them, keeping one registration per start.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set when the playback binding connects and then read throughout; onServiceDisconnected only
     * clears serviceBound.
     */
    private AudioService audioService;
    private CacheSyncTask cacheSyncTask;
    private AudioCacheService audioCacheService;
    /**
     * Set from bindService's return value in onStart and again on connection; onStop unbinds only
     * when it is true.
     */
    private boolean cacheBound;

    /**
     * Inflated once in onCreateDialog and kept so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;
    /**
     * The trackInfo fields hold the last lookup result and are saved and restored with the
     * instance state, so the result dialog can be rebuilt after a restart.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose lookup is in progress; non-null in saved state makes onCreate treat the
     * restart as restoring track info.
     */
    AudioItem gettingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last stream whose metadata lookup failed; written by
     * AudioItemListener.onMetadataFailed and compared by isNewHtml so that stream's metadata is
     * not requested again.
     */
    volatile String lastBadHtml;

    /**
     * Playlist expansion status
     */
    private boolean playlistExpandable;
    /**
     * Track autoPlay in progress
     */
    private boolean autoPlayPending;

    private boolean configChanging;

    /**
     * The RecyclerView placed in our layout's LinearLayout
     */
    protected RecyclerView recyclerView;

    /**
     * The  {@link android.support.v7.widget.RecyclerView.LayoutManager} we are using for
     * our {@link android.support.v7.widget.RecyclerView}
     */
    protected LinearLayoutManager layoutManager;

    private MenuItem refreshItem;
    /**
     * Records a request to spin the refresh action made before the options menu existed;
     * onCreateOptionsMenu applies it once refreshItem is found.
     */
    private boolean progressPending;
    /**
     * Keeps the refresh menu entry; set for expandable playlists and restored from saved state.
     */
    private boolean needRefreshAction;
    /**
     * True while the result dialog is meant to be visible; cleared by its OK button and cancel
     * listener.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private AudioCacheApi cacheStatus;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private int toolbarColor;

    /**
     * The last text passed to setTrackTitle; receivers compare it with the no_track string to
     * decide whether to blank the title, and it is saved across restarts.
     */
    private String statusText;

    /**
     * -1 in either pending field means no sound action is waiting for a permission or settings
     * result.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    private PlayerType streamMode = PlayerType.STREAM;

    /**
     * One Toast is reused so a new message replaces the shown text instead of queuing another
     * toast.
     */
    private Toast toast = null;
    /**
     * Defaults only; applyThemeColors recomputes both tints in onCreate and when the toolbar
     * swatch is ready.
     */
    private int accentTint = 0xDFFFFFFF;
    private int activeTint = 0xDFFFFFFF;

    /**
     * serviceBinding marks a bind request in flight so onStart does not bind twice before the
     * connection arrives, and onStop unbinds when either flag is set.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    // Need handler for callbacks to the UI thread
    private final Handler handler = new Handler();

    /**
     * Toggled on each blink tick; the first tick hides the time because the flag starts false.
     */
    private boolean blinkVisible = false;

    private int lastRotation = -1;

    // Set this to immediately transfer focus to the playlist and autoplay the selected track
    private int autoPlayTrack = -1;

    /**
     * This screen leaves window colouring to the default handling of the base class.
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * These flags decide which sound and share entries onCreateItemContextMenu adds and whether
     * onContextItemSelected acts on groups 1 to 4; share starts off, so group 4 is neither added
     * nor handled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = false;
    private boolean shareMenuShown = false;

    /**
     * The parent screen counts as reachable only under the "material" theme.
     */
    @Override
    protected boolean isParentReachable() {
        return featureChecker.isTheme(this, "material");
    }

    /**
     * In SHUFFLE mode the current drawable is kept and tinted with the accent; SEQUENTIAL and any
     * other mode reset the shuffle icon with the active tint, so the colour alone shows the mode.
     */
    private void updateShuffleIcon(ShuffleMode shuffleMode) {
        ImageButton button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (null != button) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;

                case SHUFFLE:
                    button.setColorFilter(accentTint, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    button.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Every broadcast is dropped unless the bound service holds this playlist, so another screen's
     * playback cannot change this one. TRACK_CHANGED is registered but matches no branch.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                // This is a broadcast for some other audio activity stream
                return;
            } else if ("com.mivorio.dev625086.app643414.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.ERROR_MESSAGE");
                if (null != errorMessage) {
                    setTrackTitle(errorMessage);
                }
            } else if ("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.STATE");
                intent.getIntExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);

                // The service must send a state name; Enum.valueOf throws on null or unknown text.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                if (AudioService.PlaybackState.Stopped == state) {
                    // Stopped resets the seek bar and time to zero, shows the play button, and
                    // forces the time label visible before the title check below.
                    resetSeekBar();

                    /**
                     * Playback stopped; set button to Play state
                     */
                    updatePlayButtons(false);

                    // Control blinking
                    stopTimeBlink();

                    // Clear the track title (unless we are stopped due to an error preparing
                    // or playing the track
                    if (null != statusText && !statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle("");
                    }
                } else if (AudioService.PlaybackState.Playing == state) {
                    /**
                     * Notify of currently playing track title
                     */
                    refreshPlaybackUi();

                    /**
                     * Playing; set button to pause state
                     */
                    updatePlayButtons(true);

                    // Control blinking
                    stopTimeBlink();
                } else if (AudioService.PlaybackState.Preparing == state) {
                    /**
                     * Preparing to play -- display item selected by user
                     */
                    if (null != audioService) {
                        // While preparing, the service's now-playing text is shown at once so the
                        // chosen track is named before playback starts.
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    /**
                     * Preparing; set button to pause state
                     */
                    updatePlayButtons(true);

                    // Control blinking
                    stopTimeBlink();

                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }

                    setCurrentTime("0:00");
                } else if (AudioService.PlaybackState.Paused == state) {
                    /**
                     * Playback paused; reset button to play state
                     */
                    updatePlayButtons(false);

                    // Paused starts the elapsed-time blink; the playing, preparing and stopped
                    // states stop it.
                    startTimeBlink();
                }
                // Every state change redraws all rows so each row's play state indicator follows
                // the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))  {
                String nowPlayingText =
                        intent.getStringExtra("com.mivorio.dev625086.app643414.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track placeholder. When the service is stopped and
                // a real title is shown, the new text is blanked instead, so a stopped player does
                // not display a stale track name.
                if (null == nowPlayingText || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (null != audioService && audioService.getState() == AudioService.PlaybackState.Stopped &&
                        null != statusText && !statusText.equals(getString(R.string.no_track))) {

                    nowPlayingText = "";
                }

                setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position uses the same units as the seek bar maximum, which
                    // refreshPlaybackUi sets from the service duration; a missing extra reads as
                    // 0.
                    int seekPos = intent.getIntExtra("com.mivorio.dev625086.app643414.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTime(TimeFormatter.format(seekPos));
                }
            }
        }
    }

    /**
     * Sets the mode on the local and the service playlist, reshuffling when turning shuffle on;
     * turning it off only changes the mode and keeps the current order. The choice is persisted
     * and optionally announced.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String message) {
        if (null != playlist) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = audioService == null ? null : audioService.getPlaylist();
        if (null != servicePlaylist) {
            servicePlaylist.shuffleMode = shuffleMode;
            // The service playlist is shuffled only if its order differs from the freshly shuffled
            // local one, so when both fields hold the same instance it is not reshuffled a second
            // time.
            if (shuffleMode == ShuffleMode.SHUFFLE &&
                    (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {

                // Both playlists are not the same -- shuffle
                servicePlaylist.shuffle();
            }
        }

        // Notify user
        updateShuffleIcon(shuffleMode);

        // commit writes synchronously, so the next getShuffleMode call already reads the new
        // value.
        SharedPreferences sharedPreferences = getAppPreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (null != editor) {
                editor.putString(PLAYLIST_MODE, shuffleMode.name());
                editor.commit();
            }
        }

        // Menu selections pass null, so only the toggle button announces the change.
        if (null != message && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable; ALL_TRACKS and OFF use the plain repeat
     * drawable and differ only in tint, accent for all tracks and the active tint for off.
     */
    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);
        if (null != iv) {
            switch (repeatMode) {
                case OFF:
                    iv.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    iv.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    iv.setColorFilter(accentTint, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    iv.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    iv.setColorFilter(accentTint, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    iv.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The service is told directly so the change applies to the current track; the local playlist,
     * the icon and the stored preference follow.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (null != playlist) {
            playlist.repeatMode = repeatMode;
        }

        // Notify user
        updateRepeatIcon(repeatMode);

        SharedPreferences sharedPreferences = getAppPreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (null != editor) {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }

        if (null != message && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Both modes come from the getters, which prefer the stored preferences over playlist or
     * service values.
     */
    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * The same listener serves OK and Cancel and tells them apart by the button id; the cancel
     * listener covers dismissals without a button.
     */
    private void showChoiceDialog(String message,
                                  DialogInterface.OnClickListener mainButtonListener,
                                  DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).
                setMessage(message).
                setPositiveButton(android.R.string.ok, mainButtonListener).
                setNegativeButton(android.R.string.cancel, mainButtonListener).
                setOnCancelListener(cancelListener).create().show();
    }

    /**
     * False when the service is unbound or no playlist exists; otherwise decided by
     * Playlist.isSamePlaylist against the service's playlist.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Forces the label visible after stopping, so a blink stopped during its hidden half does not
     * leave the time invisible.
     */
    private void stopTimeBlink() {
        if ((timeBlinker != null) && (currentTimeView != null)) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startTimeBlink() {
        if (timeBlinker != null)  {
            timeBlinker.start();
        }
    }

    /**
     * The requested state counts only while the service plays this playlist. Example: playing true
     * while the service holds another playlist still shows Play and hides Pause. Exactly one of
     * the two buttons is visible.
     */
    private void updatePlayButtons(boolean playing) {
        playing = playing && isPlayingThisPlaylist();

        // Update Play button
        if (null == playButton) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (null != playButton) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // Update Pause button
        if (null == pauseButton) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the seek bar if onStop dropped the cached view, then zeroes it and the time label.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    /**
     * Callback used by the service when it is bound.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

        // Runs when the playback service connects: refreshes the UI, then reconciles playlists and
        // performs a pending autoplay.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder hands the service out through a reference; null is tolerated by the
            // checks that follow.
            audioService = (AudioService) ((LocalBinder) service).serviceReference.get();

            // Flag that the service has been bound
            serviceBound = true;

            refreshPlaybackUi();

            if (null != audioService && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                // Paused -- blink the elapsed time
                startTimeBlink();
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no or an empty playlist receives this one without auto-starting,
                // so connecting never starts playback by itself.
                if (null == servicePlaylist || servicePlaylist.size() == 0) {
                    // Service has not got an attached playlist. Send ours to it
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                } else {
                    // When the service already holds this playlist, the activity adopts the
                    // service instance so both share the current index, order and playback state,
                    // and the adapter is pointed at it.
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // Use the service's instance of our playlist
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (null != playlistAdapter) {
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // An explicit AutoPlayTrack from the launching intent wins over autoPlayPending;
                // both are cleared so autoplay happens once. This runs only when a playlist and
                // service are both present.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            updateModeIcons();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag is cleared; audioService keeps its last reference.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        // The cache file is selected and the prefetch issued before the sync task starts, so the
        // task works against the chosen cache data.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((LocalBinder) service).serviceReference.get();

            // Flag that the service has been bound
            cacheBound = true;

            audioCacheService.selectFile(AUDIO_SAVED_STATE_FILE);
            audioCacheService.prefetch(AUDIO_FOLDER + "_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            // The task reads this activity's fields from its background thread; onStop cancels it
            // and drops the reference.
            cacheSyncTask.activity = Audioplayer_1588498648_c8e65db271.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            // Clears the cache status field along with the bound flag when the cache service goes
            // away.
            cacheStatus = null;
        }
    };

    // Blinks the elapsed time while playback is paused
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick flips the time label between visible and invisible; the interval is set by
            // BlinkTimer.
            if (currentTimeView != null) {
                int visibility = blinkVisible ? View.VISIBLE : View.INVISIBLE;
                currentTimeView.setVisibility(visibility);
                blinkVisible = !blinkVisible;
            }
        }
    });

    // Create runnable to update the progress display
    private Runnable progressUpdater = new Runnable() {
        // Reposts itself every 1000 ms only while the service is playing, so polling stops on
        // pause or stop until refreshPlaybackUi posts it again. A position of -1 means not yet
        // known and shows 0:00.
        public void run() {
            if ((audioService != null) &&
                    (seekBar != null)) {
                final int progress = audioService.getPosition();
                if (progress != -1) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.format(progress));
                } else {
                    seekBar.setProgress(progress);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Creates the adapter on first use and later only swaps its playlist, keeping the view's
     * adapter instance. It then restores the scroll position and runs any pending autoplay.
     */
    private void refreshAdapter() {
        if (null == recyclerView) {
            return;
        }

        if (null == recyclerView.getAdapter()) {
            recyclerView.setAdapter(new PlaylistAdapter(this,
                    this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1588498648_c8e65db271));
        } else {
            // Adapter exists. Update its playlist instance.
            PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (null != playlistAdapter) {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        // Restored after the playlist is attached so the saved row index applies to the current
        // rows.
        restoreListPosition();

        if (playlist != null && audioService != null) {
            // Autoplay runs only when the service is stopped, or paused on another playlist, so it
            // does not take over playback of this playlist. Example: the service paused on this
            // same playlist means nothing plays, yet the autoplay flags are still cleared.
            if (autoPlayTrack >= 0) {
                boolean isPlayingThatPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isPlayingThatPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean isPlayingThatPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isPlayingThatPlaylist)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Hands a new playlist to the service while carrying over its current track and playback
     * state. If the service plays an unrelated playlist the method returns without handing
     * anything over.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Here playlist is the field; an equal service playlist needs no index transfer,
                // only the state copy below.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // Carry the service's current track over to the new playlist
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1 or out of range leaves the new playlist's own current index
                    // untouched.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playbackState = audioService.getState();
            }
            // Also reached with no service playlist at all, which simply hands the new one over.
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * These keys live in the activity's own preferences via getPreferences, separate from the
     * named file used for the modes.
     */
    private static final String LIST_FIRST_ROW_INDEX_KEY = "listIndex";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_INDEX_KEY = "currentTrack";

    /**
     * Mode keys in the named preferences file; their values are enum names written by
     * setShuffleMode and setRepeatMode.
     */
    private static final String REPEAT_MODE = "REPEAT_MODE";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

    /**
     * A private named preferences file, so the stored modes are read back by any code that opens
     * the same name.
     */
    private SharedPreferences getAppPreferences() {

        return getSharedPreferences("com.mivorio.dev625086.app643414.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The stored preference wins and defaults to SEQUENTIAL when nothing is stored. The playlist,
     * service and SEQUENTIAL fallbacks apply only when loadShuffleMode returns null, which happens
     * only without a preferences object.
     */
    private ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = loadShuffleMode();
        if (null == shuffleMode) {
            if (null != playlist) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Same order as getShuffleMode: stored preference, defaulting to OFF, then playlist, service
     * and OFF only without a preferences object.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode repeatMode = loadRepeatMode();
        if (null == repeatMode) {
            if (null != playlist) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * The stored text goes through RepeatMode.valueOf, which throws on text that names no
     * constant; the setters only ever store name() values.
     */
    private RepeatMode loadRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences sharedPreferences = getAppPreferences();
        if (sharedPreferences != null) {
            repeatMode = RepeatMode.valueOf(sharedPreferences.
                    getString(REPEAT_MODE, RepeatMode.OFF.name()));
        }

        return repeatMode;
    }

    private ShuffleMode loadShuffleMode() {
        ShuffleMode shuffleMode = null;

        SharedPreferences sharedPreferences = getAppPreferences();
        if (sharedPreferences != null) {
            shuffleMode = ShuffleMode.valueOf(sharedPreferences.
                    getString(PLAYLIST_MODE, ShuffleMode.SEQUENTIAL.name()));
        }

        return shuffleMode;
    }

    /**
     * With nothing saved the list scrolls to row 0.
     */
    private void restoreListPosition() {
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null) {
            // Back to where we left off.
            int firstVisibleRow =
                    sharedPreferences.getInt(LIST_FIRST_ROW_INDEX_KEY, 0);

            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(firstVisibleRow);
            }
        }
    }

    /**
     * Saves the first fully visible row; -1, returned when no row is completely visible such as in
     * an empty list, is stored as 0. The playlist's playback state and current index are saved
     * alongside.
     */
    private void saveListPosition() {
        // Save positions using SharedPreferences.
        if (layoutManager != null) {
            int firstVisibleRow =
                    layoutManager.findFirstCompletelyVisibleItemPosition();

            if (firstVisibleRow == -1) {
                firstVisibleRow = 0;
            }
            SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (null != editor) {
                    editor.putInt(LIST_FIRST_ROW_INDEX_KEY, firstVisibleRow);
                    if (null != playlist) {
                        editor.putString(PLAYER_STATE_KEY, playlist.playbackState.name());
                        editor.putInt(CURRENT_TRACK_INDEX_KEY, playlist.getCurrentIndex());
                    }

                    // Commit the edits.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Before Android M no runtime check exists, so writing settings counts as allowed; from M on
     * Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                Settings.System.canWrite(this): true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns from the write-settings screen. resultCode is not consulted; the permission is
        // checked again directly, and only with both pending values set does the flow continue to
        // the storage permission step.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            // Check that write settings is on
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    applyWithStoragePermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                // Access still denied, so the pending action is dropped.
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the pending action, then explains before sending the user to the system screen. OK
     * opens the write-settings page for this package with request code 50; the result returns
     * through onActivityResult.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        // Explain why the settings screen is opened before sending the user there
        showChoiceDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev625086.app643414"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // fall through

                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * Labels for toasts. Only the three RingtoneManager types used here are accepted; any other
     * value throws IllegalArgumentException.
     */
    private String getSoundTypeLabel(int ringtoneType) {
        int id;
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return getString(id);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item id is the track position (see onCreateItemContextMenu), and the group id selects
        // the action. Id -1 is left to the superclass.
        int position = item.getItemId();

        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        switch (groupId) {
            // Stores the item and shows the progress dialog; onPrepareDialog then starts the
            // lookup for gettingTrackInfoItem.
            case TRACK_INFO_MENU_GROUP:
                // Track info menu item - Get track info and display it in a dialog
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(position);
                    if (null != item1) {
                        gettingTrackInfoItem = item1;
                        showDialog(GET_TRACK_INFO_DIALOG_ID);
                    }
                }
                break;

            // Groups 1–4 are plain literals that must match the groups added in onCreateItemContextMenu.
            // Write-settings access is obtained first, then storage permission.
            case 1:
                // Write-settings access is asked first; once it is held,
                // applyWithStoragePermission either acts at once or asks for storage permission.
                if (ringtoneEnabled) {
                    // Set as ringtone
                    if (canWriteSettings()) {
                        applyWithStoragePermission(REQUEST_SET_RINGTONE_PERMISSION, position);
                    } else {
                        requestWriteSettingsPermission(REQUEST_SET_RINGTONE_PERMISSION, position);
                    }
                }
                break;

            case 2:
                if (notificationEnabled) {
                    // Set as notification sound
                    if (canWriteSettings()) {
                        applyWithStoragePermission(REQUEST_SET_NOTIFICATION_SOUND_PERMISSION, position);
                    } else {
                        requestWriteSettingsPermission(REQUEST_SET_NOTIFICATION_SOUND_PERMISSION, position);
                    }
                }
                break;

            case 3:
                if (alarmEnabled) {
                    // Set as alarm
                    if (canWriteSettings()) {
                        applyWithStoragePermission(REQUEST_SET_ALARM_PERMISSION, position);
                    } else {
                        requestWriteSettingsPermission(REQUEST_SET_ALARM_PERMISSION, position);
                    }
                }
                break;

            case 4:
                if (shareEnabled) {
                    // Share details
                    Intent shareIntent = null;
                    if (null != playlist) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (null != trackItem) {
                            // An empty result, from an item with no title and no uri, falls back
                            // to the listening_to text with the app name.
                            String nowPlayingText = buildNowPlayingText(trackItem);
                            if (nowPlayingText.length() == 0) {
                                nowPlayingText = getString(R.string.listening_to,
                                        AppIdentity.getAppName(this, fallbackTitleId));
                            }

                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;

            case DOWNLOAD_AND_PLAY_MENU_GROUP:
                if (null != playlist) {
                    AudioItem item1 = playlist.getItem(position);
                    // Only remote items that are not live streams can be downloaded; other rows do
                    // nothing here.
                    if (null != item1 && item1.isRemote() && !item1.source.isLiveStream()) {
                        // When the download completes, return this intent as the play command.
                        int requestCode = IdGenerator.next();
                        String title = item1.title;

                        // The play command the cache service fires when the download completes; it
                        // names the track index, playlist id, manager prefix and, when present,
                        // the title.
                        Intent playIntent =  new Intent("com.mivorio.dev625086.app643414.audio.action.PLAY", null,
                                this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                        // Supply the corresponding playlist ID
                        if (null != playlist) {
                            playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_ID",
                                    playlist.id);
                        }
                        // Supply the corresponding playlist manager
                        playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1588498648_c8e65db271_PlaylistManager.getPrefix());
                        // Supply track title
                        if (null != title && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev625086.app643414.extra.TITLE", title);
                        }

                        Intent loadIntent = Audioplayer_1588498648_c8e65db271_PlaylistManager.newLoadIntent(this, AUDIO_PLAYLIST_FILE);
                        // A second PendingIntent lets whoever fires the play command reload the
                        // saved playlist through the manager; it also gets its own fresh request
                        // code.
                        playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode,
                                playIntent, 0);
                        if (null != autoPlayIntent) {
                            // Auto-Play once downloaded
                            if (null != audioCacheService) {
                                audioCacheService.startDownload(item1.uri, false,
                                        true, autoPlayIntent);
                            } else {
                                // Not running, so start it
                                Intent intent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI",
                                        item1.uri);
                                intent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY_INTENT",
                                        autoPlayIntent);
                                startService(intent);
                            }

                            getAnalyticsEvent();
                            getActivityTitleForAnalytics();
                            AnalyticsHelper.logEvent(AD_METHOD, "Play", "Audioplayer_1588498648_c8e65db271");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case DOWNLOAD_MENU_GROUP:
                if (null != playlist) {
                    AudioItem item1 = playlist.getItem(position);
                    if (null != item1 && item1.isRemote() && !item1.source.isLiveStream()) {
                        // Without a bound cache service the download is requested by starting it
                        // with AUTOPLAY false; with one, the uri is queued.
                        if (null == audioCacheService) {
                            // Not running, so start it
                            Intent intent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI",
                                    item1.uri);
                            intent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            // Running. Issue a command to cache this file
                            audioCacheService.queueDownload(item1.uri);
                        }
                    }
                }
                break;

            case CANCEL_MENU_GROUP:
                // Cancelling needs the bound cache service; without it the selection does nothing.
                if (null != playlist && null != audioCacheService) {
                    AudioItem item1 = playlist.getItem(position);
                    if (null != item1) {
                        audioCacheService.cancelDownload(item1.uri);
                    }
                }
                break;

            // Both groups play the row directly through playTrack.
            case PLAY_MENU_GROUP:
            case PLAY_OR_DOWNLOAD_MENU_GROUP:
                playTrack(position);

                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                AnalyticsHelper.logEvent(AD_METHOD, "Play", "Audioplayer_1588498648_c8e65db271");
                break;

            case PAUSE_MENU_GROUP:
                // Pause and stop act only on the row that is the current track of the playlist the
                // service is playing; for other rows the selection is consumed without effect.
                if (null != audioService && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(position)) {
                    // Pause playback
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(pauseIntent);
                }
                break;

            case STOP_MENU_GROUP:
                if (null != audioService && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(position)) {
                    // Stop playback
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(stopIntent);
                }
                break;

            case RESTART_MENU_GROUP:
                // Reset the track position
                if (null != audioService && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case DELETE_FROM_CACHE_MENU_GROUP:
                if (null != playlist) {
                    AudioItem item1 = playlist.getItem(position);
                    if (null != item1) {
                        // A bound cache service deletes directly; otherwise the service is started
                        // with a DELETE intent for the uri.
                        if (null == audioCacheService) {
                            // Not running, so start it
                            Intent intent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI",
                                    item1.uri);
                            startService(intent);
                        } else {
                            // Running. Issue a command to delete this file
                            audioCacheService.deleteCachedFile(item1.uri);
                        }
                    }
                }
                break;

            default:
                // Unknown groups go to the base class; every group handled above returns true even
                // when its guard skipped the action.
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onDelayedAdLoad() {
        // Loads the banner into the content ad layout after the base class's delayed load.
        super.onDelayedAdLoad();
        AdHelper.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * statusText is updated even when the view cannot be found, so the stopped-state checks and
     * the saved instance state still see the latest title.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (null != trackTitleView) {
            trackTitleView.setText(trackTitle);
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (null != totalTimeView) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Marks the track current in the local playlist first, then hands the playlist to the service
     * and sends a play command for the index. Nothing is sent when the adapter, the row or the
     * service is missing, though the local index is already changed.
     */
    private void playTrack(int trackNumber) {
        if (null != playlist) {
            playlist.setCurrentIndex(trackNumber);
        }

        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = adapter == null ? null : (AudioItem)adapter.getItem(trackNumber);
        if (null != item && null != audioService) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoStart(false);

            Intent playIntent = new Intent(audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            playIntent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", trackNumber);
            startService(playIntent);
            // Dropping the cached title view makes refreshPlaybackUi treat the title as unset and
            // take the service's now-playing text.
            trackTitleView = null;
            // The play intent doubles as the bind intent when not yet bound, and the UI refresh
            // then happens in onServiceConnected.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    @Override
    public void onItemClick(int index) {
        // Negative indexes from the adapter are ignored.
        if (index < 0) {
            return;
        }
        playTrack(index);
        getAnalyticsEvent();

        getActivityTitleForAnalytics();
        AnalyticsHelper.logEvent(AD_METHOD, "Play", "Audioplayer_1588498648_c8e65db271");
    }

    @Override
    public void onClick(View v) {
        if (null == v) {
            return;
        }

        switch (v.getId()) {
            // Play resumes from the playlist's current index, or 0 without a playlist, after
            // handing the playlist to the service.
            case R.id.play:
                if (null != audioService) {
                    // Start playback
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    Intent playIntent = new Intent(audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", playlist == null ?
                            0 : playlist.getCurrentIndex());
                    playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                    startService(playIntent);

                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                    AnalyticsHelper.logEvent(AD_METHOD, "Play", "Audioplayer_1588498648_c8e65db271");
                }
                break;

            case R.id.pause:
                if (null != audioService) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(pauseIntent);
                }
                break;

            case R.id.stop:
                if (null != audioService) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(stopIntent);
                }
                break;

            case R.id.prev:
                // When the service plays this playlist the command goes to it; otherwise only the
                // local cursor moves and the rows are redrawn, without starting playback.
                if (isPlayingThisPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.next:
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        // A manual advance on the local playlist.
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.indicator_shuffle:
                // Notify user
                ShuffleMode shuffleMode = getShuffleMode();
                // Toggles between the two modes, announcing the new one in a toast.
                if (ShuffleMode.SEQUENTIAL == shuffleMode) {
                    setShuffleMode(ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
                break;

            case R.id.indicator_repeat:
                // Notify user
                RepeatMode repeatMode = getRepeatMode();
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                }
                break;
        }
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarBgColour, int accentBgColour) {
        // -1 means no toolbar colour; the music controls background then stays as it was, while
        // the accent is still handed on, where -1 has its own fallback.
        if (toolbarBgColour != -1) {
            toolbarColor = toolbarBgColour;
            LinearLayout musicControlsView = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControlsView != null) {
                musicControlsView.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(accentBgColour);
    }

    /**
     * Empty or null messages are ignored; the shared toast gets the new text and is shown again.
     */
    private void showToast(String message) {
        if (null != message && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (null != toast) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * -1 means no swatch. The accent is then the text colour of the toolbar theme, and if that
     * attribute is missing, the previous accent is kept. The active tint is the accent colour of
     * the toolbar theme when one exists, otherwise the accent itself.
     */
    private void applyThemeColors(int themeColour) {
        if (themeColour == -1) {
            // With no swatch, the accent comes from the toolbar theme's toolbar colour; without
            // that attribute accentTint keeps its previous value.
            int accentColorId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (accentColorId != 0) {
                themeColour = ThemeUtils.getToolbarColor(ThemeUtils.getThemedContext(this, accentColorId));
                accentTint = themeColour;
            }
        } else {
            accentTint = themeColour;
        }
        // The active tint starts as the accent and, with a toolbar theme, becomes that theme's
        // accent colour, using the accent as the fallback value.
        activeTint = accentTint;
        int toolbarThemeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            activeTint = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarThemeId), accentTint);
        }

        // The transport buttons, title and both time labels take the accent tint; the shuffle and
        // repeat indicators take the active tint.
        ImageView playImageView = (ImageView)findViewById(R.id.play);
        if (null != playImageView) {
            playImageView.setColorFilter(accentTint, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseImageView = (ImageView)findViewById(R.id.pause);
        if (null != pauseImageView) {
            pauseImageView.setColorFilter(accentTint, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitleView = (TextView)findViewById(R.id.track_title);
        if (null != trackTitleView) {
            trackTitleView.setTextColor(accentTint);
        }

        TextView elapsedTimeView = (TextView)findViewById(R.id.time_current);
        if (null != elapsedTimeView) {
            elapsedTimeView.setTextColor(accentTint);
        }

        ImageView prevImageView = (ImageView)findViewById(R.id.prev);
        if (null != prevImageView) {
            prevImageView.setColorFilter(accentTint, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextImageView = (ImageView)findViewById(R.id.next);
        if (null != nextImageView) {
            nextImageView.setColorFilter(accentTint, PorterDuff.Mode.SRC_IN);
        }

        ImageView indicatorImageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (null != indicatorImageView) {
            indicatorImageView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }

        indicatorImageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (null != indicatorImageView) {
            indicatorImageView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }

        TextView durationView = (TextView)findViewById(R.id.time_total);
        if (null != durationView) {
            durationView.setTextColor(accentTint);
        }
    }

    /**
     * Static because the background CacheSyncTask calls it with its activity reference. True only
     * with a bound cache service, a non-empty name, and a file existing at the service's path for
     * it.
     */
    private static boolean canCheckTrackCache(Audioplayer_1588498648_c8e65db271 activity, String uri) {
        return activity.audioCacheService != null && null != uri &&
                uri.length() > 0 && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports false.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() !=
                TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index with an item, not a
     * live stream, and telephony for the ringtone type only. Each failure shows a toast; on
     * success SetRingtoneService gets the item, the playlist folder and the type.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        boolean isExternalStorageMounted = isExternalStorageMounted();
        if (!isExternalStorageMounted) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        } else {
            if (null != playlist) {
                AudioItem trackItem = null;
                if (playlist.isValidIndex(position)) {
                    trackItem = playlist.getItem(position);
                }
                if (null == trackItem) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                } else {
                    if (trackItem.source.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Set as ringtone
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_ITEM", trackItem);
                        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Each entry's item id is the row index and its group selects the action, which is how
     * onContextItemSelected recovers both. Groups 1 to 4 are plain literals there too.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (null != playlist && playlist.isValidIndex(index)) {
            AudioItem trackItem = playlist.getItem(index);
            if (null != trackItem) {
                menu.setHeaderTitle(trackItem.title);
                // The track info entry is offered only when the row has an item; otherwise a
                // generic header is shown.
                menu.add(TRACK_INFO_MENU_GROUP, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Allow setting ringtone only if we have a telephony service (not tablet)
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Looks up the label again when onStop dropped the cached view.
     */
    private void setCurrentTime(String newTime) {
        if (null == currentTimeView) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (null != currentTimeView) {
            currentTimeView.setText(newTime);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class sets the content view and toolbar, so the stub and other views can be
        // looked up after this call.
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1588498648_c8e65db271_activity_title);

        // The controls layout is inflated into the stub before the buttons are looked up.
        // setInflatedId(-1) is View.NO_ID, so the inflated root keeps its own id.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View stubInflatedView = stub.inflate();
            if (null == stubInflatedView) {
                stub.setVisibility(View.GONE);
            }
        }

        if (null == playButton) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (null != playButton) {
            playButton.setOnClickListener(this);
        }

        if (null == pauseButton) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (null != prevButton) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (null != nextButton) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (null != shuffleView) {
            shuffleView.setOnClickListener(this);
        }
        ImageButton repeatView = (ImageButton) findViewById(R.id.indicator_repeat);
        if (null != repeatView) {
            repeatView.setOnClickListener(this);
        }

        // The recycler view is used without a null check, so the layout must provide it.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Set when track info was being shown or fetched before a restart
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            // Restores dialog, permission and status state; a saved in-progress lookup item also
            // counts as restoring track info.
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoringTrackInfo;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingRequestCode = savedInstanceState.getInt("PendingRequestCode", -1);
            this.pendingTrackIndex = savedInstanceState.getInt("PendingTrackIndex", -1);
            this.gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (null != this.gettingTrackInfoItem) {
                restoringTrackInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // AutoPlayTrack defaults to -1, meaning no track should start on its own.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // While the manager is not loading, an expandable playlist is loaded from file and other
        // playlists are built inline from the resource arrays. While it is loading, the result
        // comes through the receiver and only the refresh state is set up here.
        if (!Audioplayer_1588498648_c8e65db271_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1588498648_c8e65db271_track_types, R.array.Audioplayer_1588498648_c8e65db271_track_files);
            if (playlistExpandable) {
                // Load the saved playlist file
                needRefreshAction = true;
                // 86400000 ms is 24 hours. While track info is shown or restored, 0 is passed
                // instead.
                loadPlaylistFile(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // Build the playlist inline
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = AUDIO_FOLDER + "/playlist_29";
                Playlist.PlaylistExpander tracksExpander = expander.withResources(this,
                        R.array.Audioplayer_1588498648_c8e65db271_track_files, R.array.Audioplayer_1588498648_c8e65db271_track_titles,
                        R.array.Audioplayer_1588498648_c8e65db271_track_descriptions, R.array.Audioplayer_1588498648_c8e65db271_track_types);
                tracksExpander.kind = Playlist.PlaylistKind.AUTOMATIC;
                // The inline playlist starts with the stored modes, so the icons and the playlist
                // agree from the start.
                tracksExpander.shuffleMode = getShuffleMode();
                tracksExpander.repeatMode = getRepeatMode();
                tracksExpander.ownerClass = getClass().getName();
                playlist = tracksExpander.build();
                refreshAdapter();
            }
        } else {
            // Playlist Manager is active
            if (savedInstanceState == null) {
                // No saved state
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1588498648_c8e65db271_track_types, R.array.Audioplayer_1588498648_c8e65db271_track_files);
            }

            // Get status of playlist load or expand
            if (Audioplayer_1588498648_c8e65db271_PlaylistManager.isExpanding(this)) {
                // Playlist manager is busy
                showRefreshAction();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (null != display) {
            lastRotation = display.getRotation();
        }

        // Colours come from the theme until onToolbarSwatchReady supplies a swatch.
        applyThemeColors(-1);
    }

    /**
     * Publishes an initial playlist from an expander given no resource arrays, then asks the
     * manager to expand the arrays and save the result. The spinner shows until PLAYLIST_EXPANDED
     * or an ERROR_EXPANDING broadcast hides it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_c8e65db271.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1588498648_c8e65db271_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = AUDIO_FOLDER + "/playlist_29";
        expander.kind = Playlist.PlaylistKind.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClass = getClass().getName();
        Audioplayer_1588498648_c8e65db271_PlaylistManager.setCurrentPlaylist(expander.build());
        // Set up intent extras
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1588498648_c8e65db271_track_files);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1588498648_c8e65db271_track_titles);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1588498648_c8e65db271_track_descriptions);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1588498648_c8e65db271_track_types);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME",
                AUDIO_PLAYLIST_FILE);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // leave refresh icon spinning
        showRefreshAction();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;
        Dialog dialog;

        switch(id) {
            case TRACK_INFO_DIALOG_ID:
                // The result dialog wraps the inflated view kept in trackInfoView; both OK and
                // cancel clear showingTrackInfo so a restart does not reopen it.
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        }).
                        setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });
                dialog = builder.create();
                break;

            case GET_TRACK_INFO_DIALOG_ID:
                // An indeterminate progress dialog shown while a lookup runs.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stops the running task and removes the dialog, so the next
                        // showDialog builds a fresh one; without a task the dialog is just
                        // dismissed.
                        if (null != trackInfoTask) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;

                            gettingTrackInfoItem = null;
                            removeDialog(GET_TRACK_INFO_DIALOG_ID);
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

    @Override
    protected void onPrepareDialog
            (int id, Dialog dialog) {
        // Runs on every showDialog, so the result dialog is refilled from the current trackInfo
        // fields each time it appears.
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG_ID) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // A missing or empty title shows the track_has_no_title text.
                    String title = getString(R.string.track_has_no_title);
                    if (null != trackInfoTitle && trackInfoTitle.length() > 0) {
                        title = trackInfoTitle;
                    }
                    titleView.setText(title);
                }

                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistContentView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each section's heading, divider and text are shown or hidden together depending
                // on whether its field is non-empty.
                if (null != trackInfoArtist && trackInfoArtist.length() > 0) {
                    if (null != artistHeadingView) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (null != artistLineView) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (null != artistContentView) {
                        artistContentView.setText(trackInfoArtist);
                        artistContentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != artistHeadingView) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (null != artistLineView) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (null != artistContentView) {
                        artistContentView.setVisibility(View.GONE);
                    }
                }

                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumContentView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (null != trackInfoAlbum && trackInfoAlbum.length() > 0) {
                    if (null != albumHeadingView) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (null != albumLineView) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (null != albumContentView) {
                        albumContentView.setText(trackInfoAlbum);
                        albumContentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != albumHeadingView) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (null != albumLineView) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (null != albumContentView) {
                        albumContentView.setVisibility(View.GONE);
                    }
                }

                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearContentView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (null != trackInfoYear && trackInfoYear.length() > 0) {
                    if (null != yearHeadingView) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (null != yearLineView) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (null != yearContentView) {
                        yearContentView.setText(trackInfoYear);
                        yearContentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != yearHeadingView) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (null != yearLineView) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (null != yearContentView) {
                        yearContentView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastContentView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (null != trackInfoShoutcast && trackInfoShoutcast.length() > 0) {
                    if (null != shoutcastHeadingView) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (null != shoutcastLineView) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (null != shoutcastContentView) {
                        shoutcastContentView.setText(trackInfoShoutcast);
                        shoutcastContentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != shoutcastHeadingView) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (null != shoutcastLineView) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (null != shoutcastContentView) {
                        shoutcastContentView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionContentView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (null != trackInfoDescription && trackInfoDescription.length() > 0) {
                    if (null != descriptionHeadingView) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (null != descriptionLineView) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (null != descriptionContentView) {
                        descriptionContentView.setText(trackInfoDescription);
                        descriptionContentView.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after layout, restoring the offset saved
                        // before a restart.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (null != scrollView) {
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (null != descriptionHeadingView) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (null != descriptionLineView) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (null != descriptionContentView) {
                        descriptionContentView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GET_TRACK_INFO_DIALOG_ID) {
            // Start download and analysis
            final AudioItem item = gettingTrackInfoItem;
            if (item != null) {
                // A live stream's metadata is fetched unless its uri is the last one that failed;
                // a repeated failure shows basic info straight away from the item.
                if (item.source.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        gettingTrackInfoItem = item;
                        AudioItemListener trackInfoTaskListener = new AudioItemListener(item);
                        StreamInfoTask metadataTask = new StreamInfoTask(trackInfoTaskListener);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    gettingTrackInfoItem = item;
                    FileInfoListener trackInfoTaskListener = new FileInfoListener(item);
                    // Asset paths are prefixed with the playlist folder when one is set. Example:
                    // folder "f" and uri "a.mp3" open "f/a.mp3".
                    if (item.isAsset()) {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(trackInfoTaskListener);
                        trackInfoTask = assetTask;
                        try {
                            String folderName = item.uri;
                            String playlistFolder = playlist != null ? playlist.folder : null;
                            if (null != playlistFolder && !"".equals(playlistFolder)) {
                                folderName = playlistFolder + "/" + folderName;
                            }

                            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(folderName);
                            assetTask.execute(new AssetFileDescriptor[]{assetFileDescriptor});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            if (null != handler) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        removeDialog(GET_TRACK_INFO_DIALOG_ID);
                                        Toast.makeText(Audioplayer_1588498648_c8e65db271.this,
                                                getString(R.string.track_info_failed, item.uri),
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    } else {
                        // Other files are read from their uri by FileInfoTask.
                        FileInfoTask fileTask = new FileInfoTask(trackInfoTaskListener);
                        trackInfoTask = fileTask;
                        fileTask.execute(new String[]{item.uri});
                    }
                }
            } else {
                // No item to look up, such as after a restart without one, dismisses the dialog
                // with a failure toast naming nothing.
                if (null != handler) {
                    handler.post(new Runnable() {
                        public void run() {
                            removeDialog(GET_TRACK_INFO_DIALOG_ID);
                            Toast.makeText(Audioplayer_1588498648_c8e65db271.this,
                                    getString(R.string.track_info_failed, ""),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Group ids must stay distinct from the plain groups 1 to 4 in onCreateItemContextMenu and
     * onContextItemSelected.
     */
    private static final int TRACK_INFO_MENU_GROUP = 6;

    private static final int PLAY_MENU_GROUP = 14;
    private static final int PAUSE_MENU_GROUP = 16;
    private static final int STOP_MENU_GROUP = 17;
    private static final int RESTART_MENU_GROUP = 18;
    private static final int CANCEL_MENU_GROUP = 13;
    private static final int DOWNLOAD_MENU_GROUP = 12;
    private static final int DOWNLOAD_AND_PLAY_MENU_GROUP = 11;
    private static final int PLAY_OR_DOWNLOAD_MENU_GROUP = 15;
    private static final int DELETE_FROM_CACHE_MENU_GROUP = 19;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share entry is forced into the action bar only when shareMenuShown is set; otherwise
        // it is removed.
        if (shareMenuShown) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (null != shareMenuItem) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh entry is kept only when needed; a spin requested before the menu existed is
        // applied now that refreshItem is found.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Set Shuffle radio button
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        // Checks the radio entry matching the current shuffle mode; SEQUENTIAL maps to off, any
        // other mode to on.
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (null != shuffleMenu) {
                ShuffleMode shuffleMode = getShuffleMode();
                int itemId = shuffleMode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off :
                        R.id.shuffle_mode_on;
                MenuItem shuffleItem2 = shuffleMenu.findItem(itemId);
                if (shuffleItem2 != null) {
                    shuffleItem2.setChecked(true);
                }
            }
        }

        // Set Repeat radio button
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatModeSubMenu = repeatMenuItem.getSubMenu();
            if (null != repeatModeSubMenu) {
                RepeatMode repeatMode = getRepeatMode();
                // Starts at off and switches for ONE_TRACK and ALL_TRACKS, so any other mode
                // checks off.
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;

                    default:
                        break;
                }

                MenuItem repeatModeItem = repeatModeSubMenu.findItem(itemId);
                if (repeatModeItem != null) {
                    repeatModeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The repeat entries count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // Scrolls to the current track, or toasts when there is none.
                if (null != playlist && playlist.getCurrentIndex() != -1) {
                    layoutManager.scrollToPosition(playlist.getCurrentIndex());
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                handled = true;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                handled = true;
                break;

            case R.id.repeat_mode_off:
                if (null != playlist) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (null != playlist) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (null != playlist) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding so refreshAdapter can return to it
                // when the expanded playlist arrives.
                saveListPosition();

                expandPlaylist();
                getAnalyticsEvent();

                getActivityTitleForAnalytics();
                AnalyticsHelper.logEvent(AD_METHOD, "Refresh", "Audioplayer_1588498648_c8e65db271");

                handled = true;
                break;

            case R.id.share:
                String nowPlayingText = "";

                // A prepared service supplies the text, skipping the no_track placeholder, with a
                // remote item's uri appended; otherwise the playlist's current item is used, and
                // an empty result falls back to the app name.
                if (null != audioService && audioService.isPrepared()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (null != trackTitle && trackTitle.length() > 0 &&
                            !trackTitle.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, trackTitle);
                    }

                    // Include stream URI
                    AudioItem trackItem = audioService.getCurrentItem();
                    if (trackItem != null && trackItem.isRemote()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += trackItem.uri;
                    }
                } else if (null != playlist && playlist.getCurrentIndex() != -1) {
                    nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
                }

                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, AppIdentity.getAppName(this, fallbackTitleId));
                }

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);

                startActivity(shareIntent);
                handled = true;
                break;

            case R.id.stop:
                if (null != audioService) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
        }

        return handled ||
                super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here keeps the scroll position even when the activity is stopped or destroyed
        // afterwards.
        saveListPosition();

        configChanging = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // A granted result applies the sound for pendingTrackIndex; an empty grantResults array
        // counts as denied.
        switch (requestCode) {
            case REQUEST_SET_RINGTONE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case REQUEST_SET_NOTIFICATION_SOUND_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case REQUEST_SET_ALARM_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Pending values are cleared after any result, including codes handed to the base class.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed: an EXPANDED status re-expands, SAVED reloads
        // the file with a 24-hour maximum age, and other statuses do nothing.
        if (playlistExpandable) {
            AdHelper.resume();
            PlaylistStatus playlistStatus = Audioplayer_1588498648_c8e65db271_PlaylistManager.getStatus(Audioplayer_1588498648_c8e65db271.this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                // Attempt load
                loadPlaylistFile(86400000L); // 24 hours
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
        // Marks a configuration change in progress; onPause resets the flag.
        configChanging = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        if (null != gettingTrackInfoItem) {
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }

        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putInt("PendingRequestCode", pendingRequestCode);
        savedInstanceState.putInt("PendingTrackIndex", pendingTrackIndex);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (null != scrollView) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reads the player type preference on each start.
        streamMode = PodcastPreferences.getPlayerType(this);

        // Binds with a START action intent; serviceBinding prevents a second bind before the
        // connection arrives.
        if (!serviceBound && !serviceBinding) {
            // Bind to service
            this.serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev625086.app643414.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // Storing bindService's result means a refused bind is retried on the next start and
            // is not unbound in onStop.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Register receivers
        if (this.audioReceiver == null) {
            // Registered with the local broadcast manager, so only broadcasts sent inside this
            // process arrive.
            IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev625086.app643414.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new AudioServiceReceiver();
            if (null != this.audioReceiver) {
                this.broadcastManager.registerReceiver(this.audioReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev625086.app643414.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (null != this.ringtoneReceiver) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.Audioplayer_1588498648_c8e65db271.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_c8e65db271.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_c8e65db271.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_c8e65db271.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_c8e65db271.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (null != this.playlistReceiver) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }

        // Brings the controls up to date even before the service connects, showing the
        // disconnected state.
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Persists an expandable playlist unless the manager is already saving one.
        if (playlistExpandable && !Audioplayer_1588498648_c8e65db271_PlaylistManager.isSaving(this)) {
            // Persist current playlist
            savePlaylist();
        }

        // Cancels the cache sync so it does not keep touching this activity after it stops.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding also covers a bind still in flight, so no connection outlives the stop.
        if (serviceBound || serviceBinding) {
            // Unbind from service
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        stopTimeBlink();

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

        // Cached views are dropped so the setters and refreshPlaybackUi look them up again after
        // restart.
        trackTitleView = null;
        seekBar = null;

        // Collapses the spinner; onCreateOptionsMenu or a receiver restarts it if the manager is
        // still busy.
        hideRefreshAction();
    }

    private void savePlaylist() {
        Intent pmIntent = new Intent(
                "com.mivorio.dev625086.app643414.Audioplayer_1588498648_c8e65db271.PlaylistManager.action.SAVE", null, this,
                Audioplayer_1588498648_c8e65db271_PlaylistManager.class);
        // Save the current playlist
        pmIntent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", AUDIO_PLAYLIST_FILE);

        // The playlist is published through the static setter before the service starts, so the
        // manager's SAVE action finds it.
        Audioplayer_1588498648_c8e65db271_PlaylistManager.setCurrentPlaylist(playlist);
        startService(pmIntent);
    }

    private void refreshPlaybackUi() {
        // The seek bar is looked up on each call because onStop clears the cached reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (null != seekBar) {
            if ((audioService != null) && isPlayingThisPlaylist()) {
                // Service is bound and playing this playlist
                seekBar.setEnabled(true);
                // An unprepared service leaves the bar at 0 with no total time update.
                if (audioService.isPrepared()) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    // The service's title replaces the shown one only when no title view is
                    // cached, nothing was shown, or the placeholder is up.
                    if ((trackTitleView == null) || (statusText == null) ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        // Time has not been reported yet
                        setCurrentTime("0:00");
                    }

                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // Starts the one-second progress poll while playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is set on each refresh; a user drag seeks only while this
                // playlist is playing, but the time label follows the thumb either way.
                seekBar.setOnSeekBarChangeListener(new
                  SeekBar.OnSeekBarChangeListener() {
                      @Override
                      public void onProgressChanged(SeekBar seekBar,
                                                    int progress,
                                                    boolean fromUser) {
                          if (fromUser && audioService != null) {
                              if (isPlayingThisPlaylist()) {
                                  audioService.seekTo(progress);
                              }
                              setCurrentTime(TimeFormatter.format(progress));
                          }
                      }

                      @Override
                      public void onStartTrackingTouch(SeekBar seekBar) {
                          // Do nothing
                      }

                      @Override
                      public void onStopTrackingTouch(SeekBar seekBar) {
                          // Do nothing
                      }
                });

                boolean playing = audioService.isPlaying();
                updatePlayButtons(playing);
            } else {
                // Service is disconnected, not running, or playing another playlist
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayButtons(false);

                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTimeBlink();

                // Playback stopped, so make sure state change is reflected
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return AD_METHOD;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1588498648_c8e65db271_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Return the Activity Content View screen parent(s)
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
        // Intentionally does not call super.
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Null uris report false, so a stream without a uri shows basic info without a fetch.
     */
    private boolean isNewHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * May be called from a lookup callback, so the task fields are cleared right away and the
     * dialog work is posted to the handler.
     */
    void showTrackInfo(AudioItem item, final StreamMetadata metadata) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;

        final AudioItem displayItem = item;
        if (null != handler) {
            handler.post(new Runnable() {
                public void run() {
                    removeDialog(GET_TRACK_INFO_DIALOG_ID);
                    String lineSeparator = System.getProperty("line.separator");
                    // No metadata, or the empty instance, shows the item's title without station
                    // details.
                    if (metadata == null || metadata == StreamMetadata.empty()) {
                        trackInfoTitle = displayItem.title;
                        trackInfoShoutcast = "";
                    } else {
                        // Have station metadata
                        if (metadata.getSongTitle().length() > 0) {
                            // Have track metadata
                            trackInfoTitle = displayItem.title + lineSeparator + lineSeparator +
                                    metadata.getSongTitle();
                        } else {
                            trackInfoTitle = displayItem.title;
                        }

                        // An online value of 0 means offline. The station text joins status,
                        // current and unique listeners, peak, maximum and bitrate lines with the
                        // system line separator.
                        String status = getString(metadata.online == 0 ?
                                R.string.metadata_status_offline :
                                R.string.metadata_status_online);
                        String currentListeners = getString(R.string.metadata_current_listeners,
                                metadata.currentListeners, metadata.uniqueListeners);

                        String peakListeners = getString(R.string.metadata_peak_listeners,
                                metadata.peakListeners);
                        String maxListeners = getString(R.string.metadata_max_listeners,
                                metadata.maxListeners);
                        String bitrate = getString(R.string.metadata_bitrate,
                                metadata.bitrate);

                        trackInfoShoutcast = status + lineSeparator +
                                currentListeners + lineSeparator +
                                peakListeners + lineSeparator +
                                maxListeners + lineSeparator +
                                bitrate;
                    }
                    // Stream info has no artist, album or year, so those sections are hidden; the
                    // description comes from the item.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = displayItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // create dialog.
                    showDialog(TRACK_INFO_DIALOG_ID);
                    isNewHtml(displayItem.uri);
                }
            });
        }
    }

    /**
     * Receives stream metadata for one item; success shows it, and failure remembers the uri
     * before showing basic info.
     */
    protected class AudioItemListener implements StreamInfoTask.Listener {
        public AudioItemListener(AudioItem item) {
            this.item = item;
        }

        private final AudioItem item;

        /**
         * StreamMetadata.empty() is a failed lookup.
         */
        public void onStreamInfo(StreamMetadata metadata) {
            // The empty instance is compared by identity and treated as a failed lookup.
            if (metadata == StreamMetadata.empty()) {
                onMetadataFailed();
                return;
            }
            showTrackInfo(item, metadata);
        }

        public void onMetadataFailed() {
            // Remember the stream so its metadata is not fetched again
            lastBadHtml = item.uri;
            showTrackInfo(item, StreamMetadata.empty());
        }
    }

    /**
     * Receives file tag data for one item and opens the result dialog, or shows a failure toast
     * when no tags were read.
     */
    protected class FileInfoListener implements TrackInfoTask.Listener {
        public FileInfoListener(AudioItem item) {
            this.item = item;
        }

        private final AudioItem item;

        /**
         * Without tags (null: the file could not be read), the lookup has failed. The description
         * always comes from the item.
         */
        public void onTrackInfo(TrackInfo metaData) {
            // Fields are set on the calling thread; only the dialog work is posted to the handler.
            if (null != metaData) {
                trackInfoTitle = metaData.title;
                trackInfoAlbum = metaData.album;
                trackInfoArtist = metaData.artist;
                trackInfoYear = metaData.year;
                trackInfoShoutcast = "";
                trackInfoDescription = item.description;
            } else {
                trackInfoFailed(0);
                return;
            }

            gettingTrackInfoItem = null;
            trackInfoTask = null;
            if (null != handler) {
                handler.post(new Runnable() {
                    public void run() {
                        removeDialog(GET_TRACK_INFO_DIALOG_ID);
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        // create dialog.
                        showDialog(TRACK_INFO_DIALOG_ID);
                    }
                });
            }
        }

        /**
         * Clears the lookup state and posts removal of the progress dialog with a toast naming the
         * item's uri.
         */
        public void trackInfoFailed(int response) {
            gettingTrackInfoItem = null;
            trackInfoTask = null;
            if (null != handler) {
                handler.post(new Runnable() {
                    public void run() {
                        removeDialog(GET_TRACK_INFO_DIALOG_ID);
                        Toast.makeText(Audioplayer_1588498648_c8e65db271.this, getString(R.string.track_info_failed, item.uri), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Background reconciliation of cache records with the files on disk and with live playback,
     * returning whether any record changed so the rows are redrawn once on the main thread.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1588498648_c8e65db271 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;

            // Without a playlist or bound cache service nothing is checked and the result is
            // false.
            if (playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean downloadAllowed = CacheSettings.isAutoDownload();

                // With the playback service bound, stale playing states are also corrected and the
                // current track's state is set.
                if (activity.audioService != null) {
                    boolean isPlayingPlaylist = playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem trackItem = isPlayingPlaylist ? activity.audioService.getCurrentItem() :
                            AudioItem.empty();

                    int count = playlist.size();
                    for (int index = 0; index < count && !isCancelled(); index++) {
                        AudioItem item = playlist.getItem(index);
                        if (null != item) {
                            String fromUri = item.uri;
                            boolean isCurrentTrack = item.isSameTrack(trackItem);

                            if (activity.audioCacheService.isDownloaded(fromUri)) {
                                // Check actual file
                                CacheItem cacheItem = activity.audioCacheService.getItem(fromUri);
                                // A merged record stays merged only while caching is enabled and
                                // its file exists. An unmerged DOWNLOADED record becomes merged if
                                // the file exists, or is reset to NONE otherwise.
                                if (cacheItem.merged) {
                                    if (!(cacheEnabled && canCheckTrackCache(activity, cacheItem.fileName))) {
                                        activity.audioCacheService.setMerged(fromUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && canCheckTrackCache(activity, cacheItem.fileName)) {
                                        activity.audioCacheService.setMerged(fromUri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState itemStatus = cacheItem.state;

                                // With auto download allowed, a QUEUED remote non-live item is
                                // queued again so it resumes.
                                if (downloadAllowed && itemStatus == CacheItem.CacheState.QUEUED) {
                                    // Restart the queued download
                                    if (item.isRemote() && !item.source.isLiveStream()) {
                                        activity.audioCacheService.queueDownload(item.uri);
                                    }
                                } else if ((itemStatus == CacheItem.CacheState.PLAYING ||
                                        itemStatus == CacheItem.CacheState.STREAMING) &&
                                        (!isPlayingPlaylist || !isCurrentTrack)) {
                                    // Marked as playing but not the current track
                                    activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current track gets STREAMING or PLAYING while playing, PAUSED
                            // while paused, and is skipped in any other state.
                            if (isPlayingPlaylist && isCurrentTrack) {
                                // Current track of the playing playlist
                                CacheItem.CacheState status;
                                if (activity.audioService.isPlaying()) {
                                    status = activity.audioService.isStreaming() ?
                                            CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    status = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setStatus(fromUri, status);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // No service, so playback can not be running
                    int count = playlist.size();
                    for (int index = 0; index < count && !isCancelled(); index++) {
                        AudioItem item = playlist.getItem(index);
                        if (null != item) {
                            String fromUri = item.uri;
                            if (activity.audioCacheService.isDownloaded(fromUri)) {
                                // Check actual file
                                CacheItem cacheItem = activity.audioCacheService.getItem(fromUri);
                                if (cacheItem.merged) {
                                    if (cacheEnabled && canCheckTrackCache(activity, cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setMerged(fromUri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && canCheckTrackCache(activity, cacheItem.fileName)) {
                                        activity.audioCacheService.setMerged(fromUri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (null != playlist) {
                AudioCacheService service = activity.audioCacheService;
            }

            return changed;
        }

        /**
         * Runs on the main thread; rows are redrawn only for a true result from a task that was
         * not cancelled.
         */
        @Override
        protected final void onPostExecute(Object result) {
            // Called on the main thread
            Boolean refresh = (Boolean) result;
            if (!isCancelled() &&
                    refresh &&
                    null != activity.recyclerView) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
            // Called on the main thread
        }
    }

    /**
     * Expands the refresh action view when the menu item exists; otherwise marks progressPending
     * so onCreateOptionsMenu expands it later.
     */
    private void showRefreshAction() {
        if (null != refreshItem) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears the pending flag in both cases so a later menu creation does not restart the spinner.
     */
    private void hideRefreshAction() {
        if (null != refreshItem) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        progressPending = false;
    }
}
