/*
 * Shows one fixed audio playlist in a list and drives playback through a bound AudioService, with
 * a second bound AudioCacheService that tracks downloaded copies of tracks. The playlist is built
 * directly from resource arrays, or, when those arrays need expanding, is requested from the
 * PlaylistManager service, which answers with local broadcasts that PlaylistManagerReceiver
 * applies. onStart binds both services and registers the three broadcast receivers, and onStop
 * undoes all of it and saves an expandable playlist, so playback state only reaches the screen
 * while it is visible. Shuffle and repeat modes are kept in shared preferences and copied to both
 * this activity's playlist and the service's. Context-menu actions cover ringtones (behind
 * write-settings and storage permission flows), sharing, downloads and a track-info dialog whose
 * metadata comes from background tasks.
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

/**
 * Acts as the click listener for every transport button and as the adapter's row-click and
 * row-context-menu listener, so taps on controls and rows all come back to methods of this class.
 */
public class Audioplayer_1588498636_82270bea9c extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {
    /**
     * Passed to AppIdentity.getAppName to build the fallback share text when no track text is
     * available.
     */
    int shareAppId = -1;
    private static boolean firstRun = true;

    /**
     * Registered in onStart and unregistered in onStop, so playlist results that arrive while the
     * activity is stopped are not applied here; onRestart re-reads the manager status to catch up.
     */
    public class PlaylistManagerReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Save play state before replacing playlist
                boolean wasPlaying =
                        audioService != null &&
                                (audioService.getPlaylist() == null ||
                                        audioService.getPlaylist().isSamePlaylist(playlist));
                // Taken from the current settings so the loaded playlist, which carries whatever
                // modes it was saved with, takes on the user's present shuffle and repeat choice.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // We may have to replace our playlist with the one this intent is about
                Playlist p = Audioplayer_1588498636_82270bea9c_PlaylistManager.getCurrentPlaylist();
                // The manager keeps the result in a static holder; null means nothing usable was
                // loaded and the current list stays on screen.
                if (p != null) {
                    playlist = p;

                    // Keep the current play modes
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Carries the service's current track over to the new list's index and, unless
                    // the service plays a different list, gives the new list to the service.
                    moveTrackToPlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIcons();
                    // Writes the freshly loaded list back through the manager, with the modes just
                    // copied into it.
                    saveCurrentPlaylist();
                    // Covers the case where moveTrackToPlaylist returned early without passing the
                    // list on, so a service that was playing this list always ends up holding the
                    // new instance.
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updateNowPlayingUi();
                    // A paused track of this list makes the current-time view blink, as
                    // onServiceConnected does after a reconnect.
                    if (audioService != null && isPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        // Make now playing blink every second
                        startBlink();
                    }
                }
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be used, so the list is rebuilt from the resource arrays
                // through the manager; its answer arrives as PLAYLIST_EXPANDED or ERROR.
                startPlaylistExpansion();
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Save play state before replacing playlist
                boolean wasPlaying =
                        audioService != null &&
                                (audioService.getPlaylist() == null ||
                                        audioService.getPlaylist().isSamePlaylist(playlist));
                // Same replacement as for PLAYLIST_LOADED, but there is no save request here
                // because the expansion intent already asked the manager to save after expanding,
                // and the now-playing views are not refreshed.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist p = Audioplayer_1588498636_82270bea9c_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;

                    // Keep the current play modes
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    moveTrackToPlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIcons();
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                // Collapses the refresh action view whether or not a playlist arrived, ending the
                // busy state that startPlaylistExpansion began.
                hideRefreshMenu();
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.broadcast.ERROR".equals(action)) {
                PlaylistStatus status;
                // The status extra carries a PlaylistStatus constant name; without it the error is
                // ignored.
                String statusValue = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS");
                if (statusValue != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant.
                    status = PlaylistStatus.valueOf(statusValue);
                    switch (status) {
                        // Only a failed expansion changes anything here, by collapsing the refresh
                        // action view left expanded by startPlaylistExpansion.
                        case ERROR_EXPANDING:
                            hideRefreshMenu();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
        }
    }

    /**
     * Mirrors AudioService broadcasts into the seek bar, time views, title and play or pause
     * buttons; registered and unregistered together with the other receivers in onStart and
     * onStop.
     */
    public class AudioServiceReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            String action = intent.getAction();
            // Every broadcast is dropped while the service is unbound or plays another playlist,
            // so another list's progress or title never shows on these controls.
            if (!isPlaylistPlaying()) {
                return;
            }

            if ("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.STATE");
                intent.getIntExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState constant name, since valueOf parses it
                // directly.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // A new track is starting: its title is shown, the pause button appears,
                    // blinking stops and the position is reset to zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // After a stop the title is blanked, except when it already shows the no_track
                    // placeholder, which is left in place.
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopBlink();
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updateNowPlayingUi();
                        updatePlayPauseButtons(true);
                        stopBlink();
                        break;
                    // Paused shows the play button and starts the blinking current-time view,
                    // which the Preparing, Stopped and Playing branches stop again.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlink();
                        break;
                    default:
                        break;
                }

                // Force other controls to update, if they are already displaying
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The same value sets the seek bar and the time text, so both stay in the
					// service's position units; a missing extra counts as 0 and shows the
					// formatted zero position.
					int pos = intent.getIntExtra("com.mivorio.dev625086.app643414.extra.SEEK_POSITION", 0);
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.format(pos));
				}
            } else if ("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.NOW_PLAYING_TEXT");
                // An empty or missing text falls back to the no_track string. With the service
                // stopped, a text arriving over a real title is replaced by "", which mirrors the
                // blanking done in the Stopped branch.
                if (s == null || s.length() == 0) {
                    s = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        s = "";
                    }
                }
                setTrackTitle(s);
            } else if ("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev625086.app643414.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.ERROR_MESSAGE");
                // Errors reuse the title line, so a later Preparing or NOW_PLAYING_TEXT_CHANGED
                // broadcast replaces the message.
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev625086.app643414.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Obtained in onCreate, before onStart registers any receiver through it; all broadcasts
     * handled here are in-process local ones.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Each receiver field is non-null only while registered: onStart creates and registers it,
     * onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * One static checker shared by every instance of this activity, used only by
     * isParentReachable.
     */
    private static ThemeChecker themeChecker = new ThemeChecker();
    private int toolbarColor;

    /**
     * Set from the LocalBinder in onServiceConnected and cleared in onDestroy; nearly every method
     * checks it for null, because commands are only sent once the service is connected.
     */
    private AudioService audioService;

    /**
     * serviceBound is set once the connection callback runs; serviceBinding is set as soon as
     * bindService is called, so onStart does not bind a second time while a bind is still pending.
     * onStop clears both.
     */
    private boolean serviceBound;
    private boolean serviceBinding;
    /**
     * Holds the result of bindService, so a bind that failed is tried again at the next onStart.
     */
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;

    private static String eventName() {
        // Yields "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1588498636_82270bea9c_activity_title);
    }

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; a key must stay
     * identical in both places or the value is silently lost.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATUS_TEXT = "StatusText";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String LAST_BAD7_HTML = "LastBad7Html";
    private static final String PENDING_TYPE = "PendingType";
    private static final String PENDING_INDEX = "PendingIndex";
    private static final String SHOW_PROGRESS_ON_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    private int lastRotation = -1;

    /**
     * Intent extra key for a track index to start as soon as the service connects or the playlist
     * view is built.
     */
    private static final String AUTOPLAY_TRACK = "AutoPlayTrack";
    private static final String FROM_NOTIFICATION = "fromNotification";

    /**
     * -1 means no pending auto-play; the value is consumed once by onServiceConnected or
     * refreshPlaylistView and then reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Set to false in onCreate and cleared again by the same two consumers that reset
     * autoPlayTrack.
     */
    private boolean autoPlayFirst;

    /**
     * The list shown by the adapter; null until it is built from resources or delivered by the
     * PlaylistManager. After onServiceConnected it may be the very object the service plays.
     */
    private Playlist playlist;
    /**
     * True when the resource arrays need expansion by the PlaylistManager; it selects the loading
     * path in onCreate and enables saving in onStop and the status check in onRestart.
     */
    private boolean playlistExpandable;
    private boolean retainingInstance;

    private AudioCacheApi loadTask;

    private PlayerType playerType = PlayerType.STREAM;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private Toast toast = null;
    private int iconColor = 0xDfffffff;
    private int accentColor = 0xDfffffff;

    /**
     * Created when the cache service connects and cancelled in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * A colour of -1 means derive the icon colour from the toolbar theme attribute; if that
     * attribute is missing, the previous iconColor is kept. The accent colour is derived from the
     * same themed context with iconColor as fallback. Shuffle and repeat indicators get the accent
     * colour, every other control gets the icon colour.
     */
    private void applyThemeColors(int iconColor) {
        // For example onCreate passes -1 and the toolbar theme supplies the colour, while
        // onToolbarSwatchReady passes the swatch foreground, which is used as given.
        if (iconColor == -1) {
            int theme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                iconColor = ThemeUtils.getToolbarColor(ThemeUtils.getThemedContext(this, theme));
                this.iconColor = iconColor;
            }
        } else {
            this.iconColor = iconColor;
        }

        // Starts equal to iconColor, so with no toolbar theme both indicator groups end up in the
        // icon colour.
        accentColor = this.iconColor;
        int theme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, theme), this.iconColor);
        }


        ImageView playIcon = ((ImageView) findViewById(R.id.play));
        if (playIcon != null) {
            playIcon.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = ((ImageView) findViewById(R.id.pause));
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.iconColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.iconColor);
        }

        ImageView prevIcon = ((ImageView) findViewById(R.id.prev));
        if (prevIcon != null) {
            prevIcon.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextIcon = ((ImageView) findViewById(R.id.next));
        if (nextIcon != null) {
            nextIcon.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleIcon = ((ImageView) findViewById(R.id.indicator_shuffle));
        if (shuffleIcon != null) {
            shuffleIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIcon = ((ImageView) findViewById(R.id.indicator_repeat));
        if (repeatIcon != null) {
            repeatIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(this.iconColor);
        }
    }

    /**
     * Created with the activity on its thread and used by the track-info callbacks to post dialog
     * changes back to it.
     */
    private final Handler handler = new Handler();

    /**
     * Each tick flips the current-time view between visible and invisible. titleVisible starts
     * false, so the first tick hides the view and sets the flag, the next one shows it again, and
     * so on; stopBlink forces it visible at the end.
     */
    private BlinkTimer  blinkHandler = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // called from BlinkTimer
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries a reference to the service object, which is only usable because
            // the service runs in this process.
            audioService = (AudioService) ((LocalBinder) service).serviceReference.get();
            serviceBound = true;
            updateNowPlayingUi();
            // Restores the blink of a paused track after a reconnect, which the receivers could
            // not have done while unbound.
            if (audioService != null && isPlaylistPlaying()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    // Make now playing blink every second
                    startBlink();
                }
            }
            // Reconciles the two playlists. A service with no playlist or an empty one takes this
            // activity's list without starting; a service playing the same list keeps it, and the
            // activity adopts that object so both share one current index and state.
            if (playlist != null && audioService != null) {
                Playlist p = audioService.getPlaylist();
                if (p == null || p.size() == 0) {
                    // Use our current playlist for the service
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                } else {
                    if (playlist.isSamePlaylist(p)) {
                        // Use the service's playlist
                        playlist = p;

                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);

                        // The adapter must switch to the adopted object too, otherwise rows would
                        // reflect the old, separate instance.
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(p);
                        }
                    }
                }
                // A pending auto-play request runs once here and is cleared so that later
                // reconnections do not restart the track. An explicit index takes precedence over
                // autoPlayFirst.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
            // Runs even when the service or playlist is missing, so the indicators always show the
            // stored modes after binding.
            updateModeIcons();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service reference must be stored before the sync task starts, because the task
            // reads audioCacheService from the activity.
            audioCacheService = (AudioCacheService) ((LocalBinder) service).serviceReference.get();
            cacheServiceBound = true;

            // Sets up the cache files first, then starts CacheSyncTask to reconcile the cache
            // records with this playlist and the player.
            audioCacheService.selectFile("audio_cache.dat");
            String filename = "Audioplayer_1588498636_82270bea9c_cache.dat";
            audioCacheService.prefetch(filename);
            cacheSyncTask = new CacheSyncTask();
            // The task reads playlist, audioCacheService and audioService through this reference,
            // so it must be set before execute.
            cacheSyncTask.activity = Audioplayer_1588498636_82270bea9c.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheServiceBound = false;
            // Dropping loadTask together with the bound flag ties the task reference to the
            // lifetime of the cache connection.
            loadTask = null;
        }
    };

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Polls the service instead of waiting for broadcasts: it writes the current position
            // into the seek bar and time view, and shows "0:00" while the service reports -1 for
            // an unknown position.
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Reposts itself once per 1000 ms only while playing, so the chain ends by
                        // itself after a pause or stop; updateNowPlayingUi starts it again.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Asks the PlaylistManager to rebuild the list from the track resource arrays. A playlist
     * shell with the fixed key, current modes and owner class is stored in the manager's static
     * holder, then an EXPAND intent carries the array ids and the JSON file name. The answer comes
     * back as PLAYLIST_EXPANDED or an ERROR broadcast.
     */
    private void startPlaylistExpansion() {
        Intent intent = new Intent(
                "com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c_PlaylistManager.class
        );

        // Add entire playlist for tracks as one playlist
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.key = "Audioplayer_1588498636_82270bea9c/playlist_20";
        builder.kind = Playlist.PlaylistKind.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClass = getClass().getName();
        // The shell goes into the same static holder that PlaylistManagerReceiver reads with
        // getCurrentPlaylist when the result arrives.
        com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1588498636_82270bea9c_track_files
        );
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1588498636_82270bea9c_track_titles
        );
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1588498636_82270bea9c_track_descriptions
        );
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1588498636_82270bea9c_track_types
        );
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588498636_82270bea9c_playlist.json"
        );
        // The manager is asked to save the expanded list itself, which is why the
        // PLAYLIST_EXPANDED branch sends no SAVE request.
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true
        );

        startService(intent);

        // Ensure this is correctly shown in case activity is running
        showRefreshMenu();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds the controls and list, restores saved dialog and refresh state, reads an auto-play
     * index from the launching intent and then chooses how the playlist is obtained. Services are
     * not bound here; that happens in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1588498636_82270bea9c_activity_title);

        // The transport controls come from a ViewStub; if inflation yields nothing the stub is
        // hidden so no empty slot remains in the layout.
        final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // All five control buttons route to onClick, which tells them apart by view id; missing
        // views are skipped rather than failing.
        if (playButton == null) {
            playButton = ((ImageButton) findViewById(R.id.play));
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = ((ImageButton) findViewById(R.id.pause));
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        // The recycler is required: many methods later call recyclerView.getAdapter() without a
        // null check.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean showingTrackInfo = false;
        // A saved pendingItem means a track-info lookup was in progress, so the local flag is
        // forced true and the playlist is later loaded without an age limit while the dialog comes
        // back.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            this.showingTrackInfo = showingTrackInfo;
            lastBad7Html = savedInstanceState.getString(LAST_BAD7_HTML);
            pendingType = savedInstanceState.getInt(PENDING_TYPE, -1);
            pendingIndex = savedInstanceState.getInt(PENDING_INDEX, -1);
            pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (pendingItem != null) {
                showingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            // setTrackTitle also stores the text back into statusText, so the restored value
            // survives the next save.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            showProgressOnReady = savedInstanceState.getBoolean(SHOW_PROGRESS_ON_ACTION_READY);
            needRefresh = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        // Check for auto play
        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the extra is absent, which means no auto-play.
            autoPlayTrack = intent.getIntExtra(AUTOPLAY_TRACK, -1);
            intent.getBooleanExtra(FROM_NOTIFICATION, false);
        }
        autoPlayFirst = false;

        // A load or expansion already running will report through the playlist receiver, so a new
        // request is only started when the manager is idle.
        if (!com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c_PlaylistManager.isLoadingOrExpanding(this)) {
            // Check to see if this playlist will change after refreshing
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audioplayer_1588498636_82270bea9c_track_types,
                    R.array.Audioplayer_1588498636_82270bea9c_track_files
            );
            if (playlistExpandable) {
                needRefresh = true;
                // Load immediately when restoring track info
                loadPlaylist(!this.showingTrackInfo && !showingTrackInfo ? MILLIS_PER_DAY : 0L);
            } else {
                // Build the playlist from resources
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.key = "Audioplayer_1588498636_82270bea9c/playlist_20";
                builder = builder.withResources(
                        this,
                        R.array.Audioplayer_1588498636_82270bea9c_track_files,
                        R.array.Audioplayer_1588498636_82270bea9c_track_titles,
                        R.array.Audioplayer_1588498636_82270bea9c_track_descriptions,
                        R.array.Audioplayer_1588498636_82270bea9c_track_types
                );
                builder.kind = Playlist.PlaylistKind.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClass = getClass().getName();
                playlist = builder.build();
                refreshPlaylistView();
            }
        } else {
            // Already loading
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Audioplayer_1588498636_82270bea9c_track_types,
                        R.array.Audioplayer_1588498636_82270bea9c_track_files
                );
                needRefresh = playlistExpandable;
            }
            // A running expansion keeps the refresh action view expanded, immediately or once the
            // menu is ready.
            if (com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c_PlaylistManager.isExpanding(this)) {
                showRefreshMenu();
            }
        }

        // set the volume control to music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Records the rotation at creation time.
            lastRotation = display.getRotation();
        }

        // -1 makes applyThemeColors take its colours from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Builds the options menu. The share item is shown as an action only when showShareAction is
     * set and is removed otherwise. The refresh item is kept only for playlists that need
     * refreshing, and it is stored so showRefreshMenu and hideRefreshMenu can expand or collapse
     * it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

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

        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            // An expansion requested before the menu existed left showProgressOnReady set; it is
            // applied now that refreshItem is known.
            if (showProgressOnReady) {
                // Activity is being recreated
                showRefreshMenu();
            }
        } else {
            // Clearing refreshItem makes show and hide calls fall back to the deferred flag.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;
        String text;
        boolean handled = false;
        // Returns true for items it handles; repeat items only count as handled when a playlist
        // exists, otherwise they go to the superclass.
        switch (item.getItemId()) {
            case R.id.refresh:
                // The scroll position is saved first so that restoreListIndex returns to it when
                // the expanded list replaces the current one.
                saveListIndex();
                startPlaylistExpansion();
                // Analytics
                eventName();
                getActivityTitleForAnalytics();
                AnalyticsHelper.logEvent("Audio", "Refresh", "Audioplayer_1588498636_82270bea9c");
                handled = true;
                break;
            case R.id.goto_current_track:
                // -1 means the playlist has no current track, which shows a toast instead of
                // scrolling.
                if (playlist != null && playlist.getCurrentIndex() != -1) {
                    layoutManager.scrollToPosition(playlist.getCurrentIndex());
                } else {
                    text = getString(R.string.no_current_track);
                    Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                // Menu choices pass null text, so no toast appears, unlike the indicator buttons
                // in onClick.
                setShuffleMode(shuffleMode, null);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                handled = true;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.share:
                // Share text is built in order: the service's now-playing text (unless it is the
                // no_track placeholder) plus the URI of a remote item, else the playlist's current
                // item through nowPlayingText, else the app name. For example a prepared remote
                // track "Song" gives the listening_to text for "Song" followed by a space and its
                // URI.
                text = "";
                if (audioService != null && audioService.isPrepared()) {
                    String titleString = audioService.getNowPlayingText();
                    if (titleString != null && titleString.length() > 0 &&
                            !titleString.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, titleString);
                    }
                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.isRemote()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += item1.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = nowPlayingText(playlist.getCurrentItem());
                }
                // text should be app name if nothing else
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppIdentity.getAppName(this, shareAppId));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    // Stopping goes through an intent to the service class using the action the
                    // service itself names, rather than a direct method call.
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Stores the first fully visible row (or 0 when none is fully visible), plus the playlist's
     * playback state name and current index, in this activity's private preferences. commit writes
     * synchronously. Called from onPause and before a refresh.
     */
    private void saveListIndex() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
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

    /**
     * Scrolls to the row saved by saveListIndex, or to row 0 when nothing was saved;
     * refreshPlaylistView calls it after every adapter change.
     */
    private void restoreListIndex() {
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * A fixed preference file name, so the shuffle and repeat modes read below come from one file
     * regardless of which instance stores them.
     */
    private SharedPreferences preferences() {
        return getSharedPreferences("com.mivorio.dev625086.app643414.AudioActivity", Context.MODE_PRIVATE);
    }

    private final static String PLAYLIST_MODE = "PLAYLIST_MODE";
    private final static String REPEAT_MODE = "REPEAT_MODE";

    /**
     * Stored as the enum name with OFF as default; valueOf throws if a stored name no longer
     * matches a constant. null is returned only when no preferences object was obtained.
     */
    private Playlist.RepeatMode readRepeatPref() {
        Playlist.RepeatMode repeatMode = null;
        final SharedPreferences prefs = preferences();
        if (prefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    /**
     * Same scheme as readRepeatPref, with SEQUENTIAL as default.
     */
    private Playlist.ShuffleMode readShufflePref() {
        Playlist.ShuffleMode shuffleMode = null;
        final SharedPreferences prefs = preferences();
        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString(PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }

    /**
     * Checks the submenu entries that match the current modes each time the menu is shown, so the
     * radio selection follows changes made through the indicator buttons.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;

        MenuItem parent = menu.findItem(R.id.shuffle_mode);
        MenuItem item = null;
        if (parent != null) {
            SubMenu subMenu = parent.getSubMenu();
            if (subMenu != null) {
                int id;
                shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                } else {
                    id = R.id.shuffle_mode_on;
                }
                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        parent = menu.findItem(R.id.repeat_mode);
        if (parent != null) {
            SubMenu subMenu = parent.getSubMenu();
            if (subMenu != null) {
                // OFF, and any mode the switch does not list, check the repeat-off entry.
                int id = R.id.repeat_mode_off;
                repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    default:
                        break;
                }
                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return themeChecker.isTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Reads the player type, binds the audio service with its START action and the cache service,
     * registers the three local receivers, and refreshes the now-playing views. onStop reverses
     * each step.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to service so we can get current state etc
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev625086.app643414.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
            bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Registration is guarded by the null field so it pairs one-to-one with unregistering in
        // onStop.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev625086.app643414.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Shows the idle state until the service connects and onServiceConnected refreshes again.
        updateNowPlayingUi();
    }

    /**
     * Refreshes the seek bar, times, title and buttons from the service. The seek bar is looked up
     * on every call because onStop clears the cached view. While the service plays this playlist
     * the bar is enabled, given the duration as maximum and the current position, and the
     * once-per-second updater starts if audio is playing; otherwise every control is reset to the
     * idle state.
     */
    private void updateNowPlayingUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaylistPlaying()) {
                int pos;
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is only overwritten when nothing, or the no_track placeholder, is
                    // shown, so an error message set by the receiver stays visible.
                    if (titleView == null ||
                            statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    String s;
                    pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        s = TimeFormatter.format(pos);
                    } else {
                        seekBar.setProgress(0);
                        s = "0:00";
                    }
                    setCurrentTime(s);
                    // A duration of -1 is shown as "0:00"; any other value is formatted by
                    // TimeFormatter.
                    pos = audioService.getDuration();
                    s = "0:00";
                    if (pos != -1) {
                        s = TimeFormatter.format(pos);
                    }
                    setTotalTime(s);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // The listener is installed again on each call. Only drags by the user seek, and
                // only while this playlist is the one playing, though the time text follows the
                // drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlaylistPlaying()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTime(TimeFormatter.format(progress));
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

                // Button visibility follows the service's playing flag, which
                // updatePlayPauseButtons combines with isPlaylistPlaying again.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                // Redraws the rows so no row keeps a stale playing indicator.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void resetSeekBar() {
        // Looks the seek bar up again after onStop has cleared it.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private void startBlink() {
        if (blinkHandler != null) {
            blinkHandler.start();
        }
    }

    private void stopBlink() {
        // Only acts once currentTimeView has been looked up; forcing it visible keeps a stop
        // during the hidden phase from leaving the time invisible.
        if (blinkHandler != null && currentTimeView != null) {
            blinkHandler.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds both services, unregisters the receivers, stops blinking and drops
     * cached views so the next onStart fetches them again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c_PlaylistManager.isSavingOrExpanding(this)) {
                saveCurrentPlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds even while a bind is still pending, because bindService has already registered
        // the connection.
        if (serviceBound || serviceBinding) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        stopBlink();

        // Cleared so that lookups in a new start find fresh views; currentTimeView and
        // totalTimeView are kept.
        titleView = null;
        seekBar = null;
        hideRefreshMenu();
    }

    @Override
    public void onDestroy() {
        // Cancels a running metadata task and drops the references that its callback would
        // otherwise update after destruction.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
        // -1 means no background colour was found, which leaves the controls' background unchanged
        // while the foreground colour still applies.
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout music = (LinearLayout) findViewById(R.id.music_controls);
            if (music != null) {
                music.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(foregroundColor);
    }

    /**
     * True only when the cache service is connected, the name is non-empty and a file exists at
     * the path the service gives for it.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Reconciles the cache database with this playlist on a background thread: merged flags follow
     * whether cached files exist and caching is enabled, queued downloads are queued again, and
     * stored playback states follow the player. It reads the activity's fields directly, so it
     * must be started after audioCacheService is set.
     */
    final class CacheSyncTask extends AsyncTask<Object, String, Object> {
        com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c activity;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean updated = false;
            // Snapshots taken once, so a field replaced during the run does not change which list
            // or services the loop uses.
            final Playlist p = activity.playlist;
            final AudioCacheService cacheService = activity.audioCacheService;
            final AudioService playerService = activity.audioService;
            if (p != null && cacheService != null) {
                boolean merge = CacheSettings.isCacheEnabled();
                boolean wifiOnly = CacheSettings.isAutoDownload();
                AudioItem track;
                boolean playing;
                if (playerService != null) {
                    // When the service plays another list, an empty item stands in for the current
                    // one so isSameTrack never matches.
                    playing = p.isSamePlaylist(playerService.getPlaylist());
                    AudioItem current = playing ? playerService.getCurrentItem() : AudioItem.empty();
                    int n = p.size();
                    // The loop checks isCancelled on every track, so cancel from onStop ends it at
                    // the next track.
                    for (int i = 0; i < n && !isCancelled(); ++i) {
                        track = p.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isCurrent = track.isSameTrack(current);
                            if (cacheService.isDownloaded(uri)) {
                                CacheItem item = cacheService.getItem(uri);
                                // A merged record whose file is gone, or with caching turned off,
                                // loses its merged flag.
                                if (item.merged) {
                                    if (!(merge && activity.isCachedFileAvailable(item.fileName))) {
                                        // File must have been deleted but is still in database
                                        cacheService.setMerged(uri, false);
                                        updated = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (merge && activity.isCachedFileAvailable(item.fileName)) {
                                        cacheService.setMerged(uri, true);
                                    } else {
                                        cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }

                                // Reads the state from the item fetched before the updates above,
                                // so it does not see a NONE just written.
                                CacheItem.CacheState state = item.state;
                                // Queued entries are queued again only for remote tracks that are
                                // not live streams.
                                if (wifiOnly && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isRemote() && !track.source.isLiveStream()) {
                                        cacheService.queueDownload(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING) && (!playing || !isCurrent)) {
                                    cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    updated = true;
                                }
                            }

                            if (playing && isCurrent) {
                                // Bring the stored state in line with the player
                                if (playerService.isPlaying()) {
                                    if (playerService.isStreaming()) {
                                        cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    updated = true;
                                } else if (playerService.isPaused()) {
                                    cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    updated = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a connected player only the merged-flag reconciliation runs;
                    // playback states are not touched.
                    int n = p.size();
                    for (int i = 0; i < n && !isCancelled(); i++) {
                        track = p.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            if (cacheService.isDownloaded(uri)) {
                                CacheItem item = cacheService.getItem(uri);
                                if (item.merged) {
                                    if (merge && activity.isCachedFileAvailable(item.fileName)) {
                                        continue;
                                    }
                                    // File must have been deleted but is still in database
                                    cacheService.setMerged(uri, false);
                                } else {
                                    if (item.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (merge && activity.isCachedFileAvailable(item.fileName)) {
                                        cacheService.setMerged(uri, true);
                                    } else {
                                        cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                updated = true;
                            }
                        }
                    }
                }
            } else if (p != null) {
                AudioCacheService service = cacheService;
            }

            // TRUE when any record changed, which makes onPostExecute redraw the list.
            return updated ? Boolean.TRUE : Boolean.FALSE;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object obj) {
            Boolean updated = (Boolean)obj;
            // A cancelled task leaves the list as it is; otherwise the adapter redraws all rows
            // after any change.
            if (!isCancelled()) {
                if (updated) {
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

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * For expandable playlists, reads the manager's stored status on return from the background:
     * an EXPANDED status starts a fresh expansion, a SAVED one reloads the saved file if it is
     * less than one day old. Other statuses start nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdHelper.resume();

            // Check to see if there is a playlist in progress
            PlaylistStatus status =
                    com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startPlaylistExpansion();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(MILLIS_PER_DAY);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set when the framework asks to keep an instance across a configuration change; onPause
        // clears it again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving here keeps the scroll position for when the activity comes back or is recreated.
        saveListIndex();
        retainingInstance = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the values onCreate reads back under the same keys. The track-info scroll offset
        // is taken from the live dialog view at this moment, since nothing else tracks it while
        // the dialog is open.
        super.onSaveInstanceState(outState);

        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(LAST_BAD7_HTML, lastBad7Html);
        outState.putInt(PENDING_TYPE, pendingType);
        outState.putInt(PENDING_INDEX, pendingIndex);

        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(SHOW_PROGRESS_ON_ACTION_READY, showProgressOnReady);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefresh);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Prepares a new playlist object to take over from the one the service holds. A service
     * playing a different list is left alone and dest is not handed over. For the same list the
     * current index is carried over: the service's index when it still points at the service's
     * current item, otherwise dest is searched for that item, first by item, then by URI. Finally
     * the playback state is copied and dest is given to the service.
     */
    private void moveTrackToPlaylist(Playlist dest) {
        if (audioService != null && dest != null) {
            Playlist source = audioService.getPlaylist();
            if (source != null) {
                // When the service already holds a list equal to the playlist field, the index
                // work is skipped and only the state is copied.
                if (!source.isEqualTo(playlist)) {
                    if (!source.isSamePlaylist(dest)) {
                        // Current playlist is for different folder, so ignore request
                        return;
                    }
                    int position = source.getCurrentIndex();
                    // For example, if the service's index is 3 but its current item sits at index
                    // 5 in dest, the search sets position to 5; an item found in neither way gives
                    // -1, which leaves dest's index unchanged.
                    if (position == -1 || !AudioItem.areSame(source.getItem(position), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            position = dest.indexOf(item);
                            if (position == -1) {
                                position = dest.indexOfUri(item.uri);
                            }
                        } else {
                            position = -1;
                        }
                    }
                    if (dest.isValidIndex(position)) {
                        dest.setCurrentIndex(position);
                    }
                }

                dest.playbackState = audioService.getState();
            }

            // Also reached when the service has no playlist, so a fresh list is always given to an
            // idle service.
            audioService.setPlaylist(dest);
            audioService.startIndex = 0;
        }
    }

    /**
     * Builds the row menu. Each entry's item id is the row position and its group id selects the
     * action, which onContextItemSelected reads back. Nothing is added for an invalid position.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    // Track info (group 6) is offered only when the row has an item; otherwise a
                    // generic header is shown.
                    menu.add(6, position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (showRingtoneMenu) {
                    // The ringtone entry is left out on devices without phone support, matching
                    // the check in setRingtone.
                    if (hasTelephony()) {
                        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                    }
                }
                if (showNotificationMenu) {
                    menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (showAlarmMenu) {
                    menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (showShareTrackMenu) {
                    menu.add(4, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Builds the share line. For example, title "Song", album "Best", year "1999" and no artist
     * give "Song (Best, 1999)", followed by the shareable URI after a space. An item without a
     * title uses its URI. A non-empty result goes through listening_to; when nothing was found the
     * result is "".
     */
    private String nowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            String s = item.title;
            if (s != null && s.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parts appear in the order album, artist, year; for example artist "A" and
                // year "2001" without an album give "Song (A, 2001)".
                if (hasAlbum || hasArtist || hasYear) {
                    s += " (";
                    if (hasAlbum) {
                        s += album;
                        if (hasArtist) {
                            s += ", " + artist;
                        }
                        if (hasYear) {
                            s += ", " + year;
                        }
                    } else if (hasArtist) {
                        s += artist;
                        if (hasYear) {
                            s += ", " + year;
                        }
                    } else if (hasYear) {
                        s += year;
                    }
                    s += ")";
                }
                nowPlaying = s;
                if (item.isRemote()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.uri;
                }
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    nowPlaying = item.uri;
                }
            }
        }

        nowPlaying = nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
        return nowPlaying;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Handles the transport buttons. Play hands this playlist to the service and starts its
     * current index; next and previous go to the service only while it plays this list, otherwise
     * they move the local selection and redraw the rows. The indicators cycle the modes and show a
     * toast.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        Intent intent;
        switch (v.getId()) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    // Starts at the playlist's current index, or 0 when there is no playlist.
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass()
                    );
                    intent.putExtra(
                            "com.mivorio.dev625086.app643414.extra.TRACK_INDEX",
                            trackIndex);
                    intent.putExtra(
                            "com.mivorio.dev625086.app643414.extra.PLAYER_TYPE",
                            0);
                    startService(intent);
                    // Analytics
                    eventName();
                    getActivityTitleForAnalytics();
                    AnalyticsHelper.logEvent(
                            "Audio",
                            "Play",
                            "Audioplayer_1588498636_82270bea9c");
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    intent = new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass()
                    );
                    startService(intent);
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()
                    );
                    startService(intent);
                }
                break;
            case R.id.next:
                // isPlaylistPlaying implies audioService is non-null, so the service is only used
                // when that check passes.
                if (isPlaylistPlaying()) {
                    intent = new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass()
                    );
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        String s = getString(R.string.error_no_playlist);
                        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.prev:
                if (isPlaylistPlaying()) {
                    intent = new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass()
                    );
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        String s = getString(R.string.error_no_playlist);
                        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.indicator_shuffle:
                // Toggles between sequential and shuffle with a confirming toast.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(
                            Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(
                            Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
                break;
            case R.id.indicator_repeat:
                Playlist.RepeatMode repeatMode = getRepeatMode();
                String text;
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                switch (repeatMode) {
                    case OFF:
                        text = getString(R.string.repeating_current_song);
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, text);
                        break;
                    case ONE_TRACK:
                        text = getString(R.string.repeating_all_songs);
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, text);
                        break;
                    case ALL_TRACKS:
                        text = getString(R.string.repeat_is_off);
                        setRepeatMode(Playlist.RepeatMode.OFF, text);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ringtone, notification and alarm requests use types 1, 2 and 3; the same numbers serve as
     * permission request codes, so onRequestPermissionsResult can map a result back to the sound
     * type.
     */
    private final static int ID_SET_RINGTONE = 1;

    /**
     * The item id carries the row position and the group id the action. Groups 1 to 3 set sounds
     * behind the write-settings and storage permission checks, 4 shares, 6 opens track info, and
     * 11 to 19 cover downloading, playing, pausing, stopping, restarting and deleting the cached
     * copy. Handled groups return true even when their guards skip the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (showRingtoneMenu) {
                        // On API 23 and later, the system write-settings permission is checked
                        // first; without it the settings screen is opened and the request resumes
                        // in onActivityResult.
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(ID_SET_RINGTONE, position);
                        } else {
                            requestWriteSettings(ID_SET_RINGTONE, position);
                        }
                    }
                    break;
                case 2:
                    if (showNotificationMenu) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(ID_SET_RINGTONE + 1, position);
                        } else {
                            requestWriteSettings(ID_SET_RINGTONE + 1, position);
                        }
                    }
                    break;
                case 3:
                    if (showAlarmMenu) {
                        if (canWriteSettings()) {
                            setRingtoneWithPermission(ID_SET_RINGTONE + 2, position);
                        } else {
                            requestWriteSettings(ID_SET_RINGTONE + 2, position);
                        }
                    }
                    break;
                case 4:
                    if (showShareTrackMenu) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem title = playlist.getItem(position);
                            if (title != null) {
                                String text = nowPlayingText(title);
                                // nowPlayingText returns "" for an item with neither title nor
                                // URI, so the app name is shared instead.
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, AppIdentity.getAppName(this, shareAppId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                String s = getString(R.string.error_could_not_get_selected_item);
                                Toast.makeText(this, s, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String s = getString(R.string.error_no_playlist);
                            Toast.makeText(this, s, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem pendingItem = playlist.getItem(position);
                        if (pendingItem != null) {
                            // The item is stored first; showing the progress dialog makes
                            // onPrepareDialog start the metadata task for it.
                            this.pendingItem = pendingItem;
                            showDialog(ID_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        // Only remote tracks that are not live streams can be downloaded.
                        if (item1 != null && item1.isRemote() && !item1.source.isLiveStream()) {
                            // Each PendingIntent gets its own request code from IdGenerator, so
                            // the play intent and the nested load intent are not merged with other
                            // pending intents of the same action.
                            int requestCode = IdGenerator.next();
                            Playlist p = playlist;
                            String title = item1.title;
                            // Played once the download completes
                            Intent intent = new Intent(
                                "com.mivorio.dev625086.app643414.audio.action.PLAY",
                                null,
                                this,
                                AudioService.class
                            );
                            intent.putExtra(
                                "com.mivorio.dev625086.app643414.extra.TRACK_INDEX",
                                position);
                            intent.putExtra(
                                    "com.mivorio.dev625086.app643414.extra.PLAYER_TYPE",
                                    0);
                            if (p != null) {
                                intent.putExtra(
                                        "com.mivorio.dev625086.app643414.extra.PLAYLIST_ID",
                                        p.id);
                            }
                            intent.putExtra(
                                    "com.mivorio.dev625086.app643414.extra.PLAYLIST_MANAGER_PREFIX",
                                    com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                intent.putExtra(
                                        "com.mivorio.dev625086.app643414.extra.TITLE",
                                        title);
                            }
                            // This allows audio service to preload playlist manager service
                            Intent load = com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c_PlaylistManager.buildLoadIntent(
                                    this,
                                    "Audioplayer_1588498636_82270bea9c_playlist.json"
                            );
                            intent.putExtra(
                                    "com.mivorio.dev625086.app643414.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.next(), load, 0)
                            );
                            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
                            if (pendingIntent != null) {
                                // A connected cache service receives the download directly;
                                // otherwise a DOWNLOAD intent carries the URI and the play
                                // PendingIntent to the service.
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(item1.uri, false, true, pendingIntent);
                                } else {
                                    Intent downloadIntent = new Intent(
                                            "com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class
                                    );
                                    downloadIntent.putExtra(
                                            "com.mivorio.dev625086.app643414.extra.FROM_URI",
                                            item1.uri);
                                    downloadIntent.putExtra(
                                            "com.mivorio.dev625086.app643414.extra.AUTOPLAY",
                                            true);
                                    downloadIntent.putExtra(
                                            "com.mivorio.dev625086.app643414.extra.AUTOPLAY_INTENT",
                                            pendingIntent
                                    );
                                    startService(downloadIntent);
                                }
                                // Analytics
                                eventName();
                                getActivityTitleForAnalytics();
                                AnalyticsHelper.logEvent(
                                        "Audio",
                                        "Play",
                                        "Audioplayer_1588498636_82270bea9c");
                            } else {
                                String s = getString(R.string.error_unable_to_start_audio_service);
                                Toast.makeText(this, s, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null && item1.isRemote() && !item1.source.isLiveStream()) {
                            if (audioCacheService != null) {
                                // Queues without auto-play, either directly or through a DOWNLOAD
                                // intent with AUTOPLAY false.
                                audioCacheService.queueDownload(item1.uri);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                );
                                intent.putExtra(
                                        "com.mivorio.dev625086.app643414.extra.FROM_URI",
                                        item1.uri);
                                intent.putExtra(
                                        "com.mivorio.dev625086.app643414.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem item1 = playlist.getItem(position);
                            if (item1 != null) {
                                audioCacheService.cancelDownload(item1.uri);
                            }
                        }
                    }
                    break;
                case 14: // Download Complete
                case 15: // Play Local File
                    playTrack(position);
                    // Analytics
                    eventName();
                    getActivityTitleForAnalytics();
                    AnalyticsHelper.logEvent(
                            "Audio",
                            "Play",
                            "Audioplayer_1588498636_82270bea9c");
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        Intent intent;
                        // Pause is only sent when the service plays this list and the row is its
                        // current track; any other row breaks out without sending an intent.
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                audioService.startIndex = 0;
                                audioService.setAutoStart(false);
                                intent = new Intent(
                                    audioService.getPauseAction(),
                                    null,
                                    this,
                                    audioService.getClass()
                                );
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                        startService(intent);
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        Intent intent;
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                audioService.startIndex = 0;
                                audioService.setAutoStart(false);
                                intent = new Intent(
                                    audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass()
                                );
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                        startService(intent);
                    }
                    break;
                // Restarts a track from the beginning: the current track of the playing list is
                // sought to 0, and in every case the stored progress in the cache is reset to 0
                // when the cache service is connected. The rows are redrawn only when something
                // changed.
                case 18:
                    boolean updated = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                audioService.startIndex = 0;
                                audioService.setAutoStart(false);
                                audioService.seekTo(0);
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(position), 0);
                                }
                                updated = true;
                            } else {
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(position), 0);
                                    updated = true;
                                }
                            }
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                                updated = true;
                            }
                        }
                        if (updated) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            if (audioCacheService != null) {
                                // Deletes directly through the bound cache service, or otherwise
                                // through a DELETE intent with the track's URI.
                                audioCacheService.deleteCachedFile(item1.uri);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev625086.app643414.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                );
                                intent.putExtra(
                                        "com.mivorio.dev625086.app643414.extra.FROM_URI",
                                        item1.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Before API 23 there is no separate write-settings permission, so the answer is always true
     * there.
     */
    private boolean canWriteSettings() {
        boolean can = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if the app has permission to write to the system settings
            can = Settings.System.canWrite(this);
        }
        return can;
    }

    /**
     * Sound type and row position remembered across the settings screen and the permission
     * dialogs; -1 means no request is pending.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;
    private boolean showRingtoneMenu = true;
    private boolean showNotificationMenu = true;
    private boolean showAlarmMenu = true;
    /**
     * Row share and toolbar share are off as initialised here; the ringtone, notification and
     * alarm entries are on.
     */
    private boolean showShareTrackMenu = false;
    private boolean showShareAction = false;

    /**
     * Both buttons share one listener, which tells them apart by the which argument; back or
     * outside taps go to cancelListener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Remembers the request, then asks the user to open the system write-settings screen for this
     * package with request code 50. Declining or cancelling clears the pending request; accepting
     * continues in onActivityResult.
     */
    private void requestWriteSettings(final int type, final int index) {
        pendingType = type;
        pendingIndex = index;

        String message = getString(R.string.write_settings_permission_request);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev625086.app643414"));
                        startActivityForResult(intent, 50);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingType = -1;
                        pendingIndex = -1;
                        break;

                    default:
                        pendingType = -1;
                        pendingIndex = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface arg0) {
                pendingType = -1;
                pendingIndex = -1;
            }
        };

        showPermissionDialog(message, listener, cancelListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 is the write-settings screen; the permission is read again rather than trusting
        // resultCode, and the remembered request resumes only when both values are set.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingType != -1 && pendingIndex != -1) {
                    setRingtoneWithPermission(pendingType, pendingIndex);
                }
            } else {
                pendingType = -1;
                pendingIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Codes 1 to 3 map to ringtone, notification and alarm. The pending request is cleared
        // after any result, granted or not, so a later result cannot replay it.
        switch(requestCode) {
            case ID_SET_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case ID_SET_RINGTONE + 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case ID_SET_RINGTONE + 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * Continues a sound request once write-settings access exists. Without storage permission it
     * shows a rationale dialog when the platform suggests one, or asks right away, passing the
     * sound type as the request code; with permission it sets the sound immediately and clears the
     * pending request.
     */
    private void setRingtoneWithPermission(int type, int index) {
        pendingType = type;
        pendingIndex = index;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                        Audioplayer_1588498636_82270bea9c.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingType
                                );
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingType = -1;
                                pendingIndex = -1;
                                break;

                            default:
                                pendingType = -1;
                                pendingIndex = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface arg0) {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                };

                showPermissionDialog(message, listener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type
                );
            }
        } else {
            switch (type) {
                case ID_SET_RINGTONE:
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case ID_SET_RINGTONE + 1:
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case ID_SET_RINGTONE + 2:
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }

            pendingType = -1;
            pendingIndex = -1;
        }
    }

    private static boolean isStorageAvailable() {
        // External storage counts as available only in the mounted state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager is treated as having phone support; otherwise a phone type of
        // NONE means no telephony.
        return tm == null || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Checks in order that storage is mounted, a playlist exists, the index is valid, the track is
     * not a live stream and, for ringtones, that the device has telephony; each failure shows its
     * own toast. A passing request sends the item, the playlist folder and the sound type to
     * SetRingtoneService.
     */
    private void setRingtone(final int index, final int type) {
        if (isStorageAvailable()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.source.isLiveStream()) {
                        String text = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type));
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    String s = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, s, Toast.LENGTH_LONG).show();
                }
            } else {
                String s = getString(R.string.error_no_playlist);
                Toast.makeText(this, s, Toast.LENGTH_LONG).show();
            }
        } else {
            String text = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Selects the track in the playlist and, when the adapter has an item there and the service is
     * connected, hands the playlist to the service and sends a play intent with that index.
     * Without a service only the selection changes.
     */
    private void playTrack(final int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(position);
        }
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                audioService.setAutoStart(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1588498636_82270bea9c.this, audioService.getClass());
                intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", position);
                startService(intent);
                // Cleared so the title view is looked up again when the next broadcast sets the
                // title.
                titleView = null;
                // With no live binding, binds using the same play intent, and onServiceConnected
                // will refresh the controls; otherwise they are refreshed now.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlayingUi();
                }
            }
        }
    }

    /**
     * Sequential uses the accent tint, shuffle the stronger icon tint; any other mode falls back
     * to the plain shuffle icon in the accent colour.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        int toTint = 0;
        ImageButton ib = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (ib != null) {
            switch (mode) {
                case SEQUENTIAL:
                    toTint = accentColor;
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    break;
                case SHUFFLE:
                    toTint = iconColor;
                    break;
                default:
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    ib.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            ib.setColorFilter(toTint, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to this list and to the service's list, updates the indicator, stores
     * the mode as an enum name and shows the optional toast. Switching to SHUFFLE shuffles this
     * list immediately.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String text) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // Also update the audio service's current playlist
        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }
        if (p != null) {
            p.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's list is shuffled only when it does not already have the same order
                // as this list, so a list in the same order is not shuffled a second time.
                if (playlist == null || !p.hasSameOrder(playlist)) {
                    p.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences prefs = preferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }

    /**
     * OFF uses the accent tint, ONE_TRACK and ALL_TRACKS the icon tint with their own drawables;
     * any other mode shows the plain repeat icon in the accent colour.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        int toTint = 0;
        ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            switch (mode) {
                case OFF:
                    toTint = accentColor;
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;
                case ONE_TRACK:
                    toTint = iconColor;
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    break;
                case ALL_TRACKS:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    toTint = iconColor;
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            iv.setColorFilter(toTint, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sends the mode to the service, copies it to this playlist, updates the indicator, stores it
     * as an enum name and shows the optional toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String text) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);

        SharedPreferences prefs = preferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }

    private void updateModeIcons() {
        // Both read the stored preferences first, so the icons show the saved modes even before
        // any playlist exists.
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    private void setCurrentTime(String s) {
        // The view is looked up once and reused afterwards; setTotalTime works the same way.
        if (currentTimeView == null) {
            currentTimeView = ((TextView)findViewById(R.id.time_current));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }

    private void setTotalTime(String s) {
        if (totalTimeView == null) {
            totalTimeView = ((TextView)findViewById(R.id.time_total));
        }
        if (totalTimeView != null) {
            totalTimeView.setText(s);
        }
    }

    private void setTrackTitle(String s) {
        // Kept so it can be restored with the instance state
        statusText = s;

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(s);
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // The buttons only show a playing state for this playlist; for example a service playing
        // another list gives false, so the play button stays visible and pause stays hidden.
        playing = playing && isPlaylistPlaying();
        if (playButton == null) {
            playButton = ((ImageButton) findViewById(R.id.play));
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = ((ImageButton) findViewById(R.id.pause));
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
     * One Toast object is reused, so quick repeated mode changes replace its text instead of
     * queuing several toasts.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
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
     * Means the service holds this same playlist, whatever its playback state; most receivers and
     * controls use it to decide whether service state applies to this screen.
     */
    private boolean isPlaylistPlaying() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Last text given to setTrackTitle, saved with the instance state; the view fields are cached
     * lookups.
     */
    private String statusText;
    private TextView titleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000, computed in int arithmetic, which still fits, and widened
     * to long.
     */
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    /**
     * Asks the PlaylistManager to load the saved JSON playlist if it is not older than the given
     * age; the answer is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which starts an expansion. An
     * age of 0 is what onCreate passes when track info has to come back quickly.
     */
    private void loadPlaylist(final long expirationInMillisecs) {
        Intent intent = new Intent(
                "com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.action.LOAD",
                null,
                this,
                com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c_PlaylistManager.class
        );
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588498636_82270bea9c_playlist.json"
        );
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS",
                expirationInMillisecs
        );

        startService(intent);
    }

    /**
     * Creates the adapter the first time and later only swaps its playlist, then scrolls to the
     * saved row and runs any pending auto-play. A missing recycler makes the whole method do
     * nothing.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(
                    this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_audioplayer_1588498636_82270bea9c);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListIndex();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playingAudioItem = playlist.isSamePlaylist(audioService.getPlaylist());
                // Auto-play starts only when the service is stopped, or paused on another list, so
                // it does not interrupt playback; for example a service paused on this same list
                // keeps its track. The request is cleared either way.
                if (audioService.isStopped() || (audioService.isPaused() && !playingAudioItem)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayFirst = false;
            } else if (autoPlayFirst) {
                boolean playingAudioItem = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingAudioItem)) {
                    playTrack(0);
                }
                autoPlayFirst = false;
            }
        }
    }

    /**
     * Puts this playlist into the manager's static holder and sends a SAVE intent naming the JSON
     * file; the playlist is stored before the intent is sent.
     */
    private void saveCurrentPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c.PlaylistManager.action.SAVE",
                null,
                this,
                com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c_PlaylistManager.class
        );
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588498636_82270bea9c_playlist.json"
        );
        com.mivorio.dev625086.app643414.Audioplayer_1588498636_82270bea9c_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The stored preference takes precedence; the playlist, then the service, then OFF are only
     * consulted when no preferences object was obtained.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = readRepeatPref();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }
    /**
     * Same precedence as getRepeatMode, ending in SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = readShufflePref();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions, such as the result for a row no longer bound to the adapter, are
        // ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        // Analytics
        eventName();
        getActivityTitleForAnalytics();
        AnalyticsHelper.logEvent(
                "Audio",
                "Play",
                "Audioplayer_1588498636_82270bea9c");
    }

    /**
     * Blink phase: the next tick shows the time view when true and hides it when false.
     */
    private boolean titleVisible = false;

    /**
     * Non-null only while the options menu holds a refresh item.
     */
    private MenuItem refreshItem;

    /**
     * showProgressOnReady records an expand request made before the menu existed; needRefresh
     * decides whether the menu keeps the refresh item. Both are saved with the instance state.
     */
    private boolean showProgressOnReady;
    private boolean needRefresh;

    /**
     * Expands the refresh action view when the menu is ready; otherwise sets the flag so
     * onCreateOptionsMenu expands it later.
     */
    private void showRefreshMenu() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            showProgressOnReady = false;
        } else {
            // This will force the icon to be shown when ready
            showProgressOnReady = true;
        }
    }

    private void hideRefreshMenu() {
        // Always clears the deferred request too, so a menu built after an error or completion
        // does not expand it.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        showProgressOnReady = false;
    }

    /**
     * Managed dialog ids passed to showDialog: one for the track info sheet and one for the
     * progress dialog shown while metadata is fetched.
     */
    static final int ID_TRACK_INFO = 2;
    static final int ID_GETTING_TRACK_INFO = 3;

    /**
     * True while the track info dialog is meant to be visible; saved with the instance state and
     * cleared by OK or cancel.
     */
    boolean showingTrackInfo;

    private View trackInfoView;

    TrackInfoTask trackInfoTask;

    /**
     * URI of the last live stream whose metadata came back empty; hasChanged compares against it
     * so the same stream is not queried again. Read and written from task callbacks, hence
     * volatile.
     */
    volatile String lastBad7Html;

    /**
     * The track whose metadata is being fetched; saved as a Parcelable so a recreated activity can
     * continue the lookup.
     */
    AudioItem pendingItem;

    /**
     * Builds the managed dialogs. The track info dialog inflates its view and keeps it in
     * trackInfoView, which onPrepareDialog fills and onSaveInstanceState reads for the scroll
     * offset. The progress dialog is indeterminate, and cancelling it stops the running metadata
     * task.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case ID_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder7 = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        showingTrackInfo = false;
                                    }
                                }
                        )
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });

                dialog = builder7.create();
                break;
            case ID_GETTING_TRACK_INFO:
                ProgressDialog progressDialog;
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Cancelling only cleans up when a task is running; the dialog is removed
                        // rather than dismissed, so it is created fresh next time.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            removeDialog(ID_GETTING_TRACK_INFO);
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
     * For track info, fills every section from the trackInfo fields and hides each heading, line
     * and text whose value is empty. For the progress dialog, starts the metadata lookup suited to
     * the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == ID_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or missing title shows the track_has_no_title text instead.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream details and description each follow the same rule:
                // heading, divider and text are shown together with the value, or all hidden.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The offset saved in onSaveInstanceState is applied after layout through
                        // post, since scrolling before the content is measured would have no
                        // effect.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Restore the previous scroll position once laid out
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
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
                return;
            }
        } else if (id == ID_GETTING_TRACK_INFO) {
            // A live stream asks for stream metadata unless its URI is the one that last failed,
            // in which case an empty result is shown at once. Assets are read through an asset
            // file descriptor; other items go through FileInfoTask by URI.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.source.isLiveStream()) {
                    if (hasChanged(item.uri)) {
                        pendingItem = item;
                        StreamInfoTask.Listener listener = new StreamInfoTask.Listener() {
                            @Override
                            public void onStreamInfo(StreamMetadata info) {
                                // An empty or null answer records the URI so the next request for
                                // the same stream skips the network query.
                                if (info == null || info == StreamMetadata.empty()) {
                                    lastBad7Html = item.uri;
                                }
                                showTrackInfo(item, info);
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, StreamMetadata.empty());
                    return;
                }
                pendingItem = item;
                // The result is applied through handler.post, so the dialogs are switched on the
                // handler's thread; null metadata gives empty album, artist and year.
                TrackInfoTask.Listener metadataListener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfo(final TrackInfo metadata) {
                        trackInfoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(ID_GETTING_TRACK_INFO);
                                    trackInfoTitle = item.title;
                                    trackInfoAlbum = metadata != null ? metadata.album : "";
                                    trackInfoArtist = metadata != null ? metadata.artist : "";
                                    trackInfoYear = metadata != null ? metadata.year : "";
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    // A new lookup starts the description at the top.
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(ID_TRACK_INFO);
                                }
                            });
                        }
                    }
                };
                if (item.isAsset()) {
                    AssetTrackInfoTask task = new AssetTrackInfoTask(metadataListener);
                    trackInfoTask = task;
                    try {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Assets live under the playlist folder when there is one: folder "music"
                        // and URI "a.mp3" give "music/a.mp3", while a null or empty folder leaves
                        // "a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Audioplayer_1588498636_82270bea9c$19(this));
                        }
                        return;
                    }
                }
                FileInfoTask task = new FileInfoTask(metadataListener);
                trackInfoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // Without a pending item there is nothing to fetch, so only the progress dialog is
            // removed.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(ID_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    /**
     * Contents of the track info dialog, saved and restored with the instance state so the dialog
     * comes back unchanged after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    private boolean hasChanged(String s) {
        // False for a null URI or for the URI recorded as the last failed stream; true otherwise.
        boolean changed = s != null && !s.equals(lastBad7Html);
        return changed;
    }

    /**
     * Shows stream metadata in the track info dialog. With usable metadata the song title goes
     * under the track title after an empty line, and the stream block lists online status, current
     * and unique listeners, peak and maximum listeners and bitrate, one per line. Artist, album
     * and year are always cleared for streams.
     */
    void showTrackInfo(final AudioItem item, final StreamMetadata trackInfo) {
        trackInfoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(ID_GETTING_TRACK_INFO);
                    String shoutcast;
                    if (trackInfo != null && trackInfo != StreamMetadata.empty()) {
                        String crlf = System.getProperty("line.separator");
                        // For example track "Radio" with song "Tune" gives "Radio", a blank line,
                        // then "Tune"; an empty song title leaves just "Radio".
                        trackInfoTitle = trackInfo.getSongTitle().length() > 0 ?
                                item.title + crlf + crlf + trackInfo.getSongTitle() :
                                item.title;
                        // Any non-zero online value counts as online.
                        shoutcast = getString(trackInfo.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcast += crlf;
                        shoutcast += getString(R.string.metadata_current_listeners, trackInfo.currentListeners, trackInfo.uniqueListeners);
                        shoutcast += crlf;
                        shoutcast += getString(R.string.metadata_peak_listeners, trackInfo.peakListeners);
                        shoutcast += crlf;
                        shoutcast += getString(R.string.metadata_max_listeners, trackInfo.maxListeners);
                        shoutcast += crlf;
                        shoutcast += getString(R.string.metadata_bitrate, trackInfo.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        shoutcast = "";
                    }
                    trackInfoShoutcast = shoutcast;

                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(ID_TRACK_INFO);

                    hasChanged(item.uri);
                }
            });
        }
    }
}
