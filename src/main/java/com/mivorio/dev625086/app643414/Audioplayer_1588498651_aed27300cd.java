/*
 * Shows an audio playlist, plays it through a bound AudioService, and manages downloads through a
 * bound AudioCacheService. onCreate gets the playlist in one of two ways: it builds it directly
 * from resource arrays, or it asks the PlaylistManager service to load or expand it, and that
 * service replies with local broadcasts. onStart binds both services and registers three local
 * receivers, and onStop undoes each of them in turn. Commands such as play, pause, seek and skip
 * go to the service as intents. The service's broadcasts then update the seek bar, title and
 * play/pause buttons, but only while the service is on this activity's playlist. The shuffle and
 * repeat modes are kept in SharedPreferences. The track info dialogs, the ringtone permission
 * steps and the refresh spinner each keep small pending-state fields that are carried across
 * rotation in the saved bundle.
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
 * The activity itself is the click listener for the transport buttons and the adapter's row-click
 * and row-context-menu listener. refreshPlaylistView passes this instance to the PlaylistAdapter
 * constructor for all three roles.
 */
public class Audioplayer_1588498651_aed27300cd extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
                   PlaylistAdapter.ItemContextMenuListener {
  /**
   * Group ids for the track context menu. onContextItemSelected picks the action from an item's
   * group id, while the item id holds the track position. onCreateItemContextMenu adds only the
   * track info, ringtone, notification, alarm and share groups. The other groups are still handled
   * if an item carrying them arrives.
   */
  private static final int CONTEXT_MENU_RINGTONE = 1;
  private static final int CONTEXT_MENU_NOTIFICATION = 2;
  private static final int CONTEXT_MENU_ALARM = 3;
  private static final int CONTEXT_MENU_SHARE = 4;
  private static final int CONTEXT_MENU_TRACK_INFO = 6;
  private static final int CONTEXT_MENU_QUEUE_DOWNLOAD = 11;
  private static final int CONTEXT_MENU_DOWNLOAD = 12;
  private static final int CONTEXT_MENU_DELETE = 13;
  private static final int CONTEXT_MENU_STREAM = 14;
  private static final int CONTEXT_MENU_PLAY = 15;
  private static final int CONTEXT_MENU_QUEUE_PAUSE = 16;
  private static final int CONTEXT_MENU_QUEUE_STOP = 17;
  private static final int CONTEXT_MENU_QUEUE_PLAY = 18;
  private static final int CONTEXT_MENU_REMOVE = 19;

  /**
   * These codes serve as both the runtime-permission request code and the record of which sound
   * type is pending. They have the same values as the ringtone, notification and alarm menu
   * groups. setRingtoneWithPermission and onRequestPermissionsResult map each one to the matching
   * RingtoneManager type.
   */
  private static final int PERMISSION_REQUEST_RINGTONE = 1;
  private static final int PERMISSION_REQUEST_NOTIFICATION = 2;
  private static final int PERMISSION_REQUEST_ALARM = 3;

  /**
   * Request code for the system write-settings screen opened by requestWriteSettingsPermission.
   * onActivityResult matches on it to resume the pending ringtone request.
   */
  private static final int MODIFY_SETTINGS_REQUEST = 50;

  private static final String BROADCAST_CATEGORY = "android.intent.category.DEFAULT";

  /**
   * Playlist file name that loadPlaylist, savePlaylist, expandPlaylist and the queued-download
   * reload intent all pass to the PlaylistManager, so each of them works on the same stored file.
   */
  private static final String PLAYLIST_FILENAME = "Audioplayer_1588498651_aed27300cd_playlist.json";

  /**
   * Keys for the saved-instance bundle. onSaveInstanceState writes under these strings and
   * onCreate reads the same strings back, so changing a value breaks restore of any state saved
   * under the old one.
   */
  private static final String STATUS_TEXT_KEY = "StatusText";
  private static final String START_PROGRESS_WHEN_RESUMED_KEY = "StartProgressWhenActionReady";
  private static final String NEED_PROGRESS_BUTTON_KEY = "NeedRefreshAction";
  private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
  private static final String LIST_INDEX_KEY = "listIndex";
  private static final String PLAYER_STATE_KEY = "playerState";
  private static final String CURRENT_TRACK_KEY = "currentTrack";
  private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
  private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
  private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
  private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
  private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
  private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
  private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
  private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
  private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
  private static final String LAST_BAD_HTML_KEY = "LastBad7Html";
  private static final String PENDING_REQUEST_CODE_KEY = "PendingRequestCode";
  private static final String PENDING_TRACK_INDEX_KEY = "PendingTrackIndex";

  private static boolean ready = true;

  /**
   * App index passed to AppIdentity.getAppName when a share has no track text and the message
   * falls back to naming the app. It stays -1 in this class.
   */
  int shareSourceIndex = -1;
  /**
   * Together with pendingTrackIndex this holds a ringtone request while a permission step is in
   * progress; -1 in either means nothing is pending. They are saved in the bundle so the request
   * survives a rotation during the settings screen or a permission prompt.
   */
  private int pendingRequestCode = -1;
  private int pendingTrackIndex = -1;
  protected RecyclerView playlistView;
  protected LinearLayoutManager layoutManager;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * True when the resource track arrays describe a playlist that the PlaylistManager must expand.
   * It decides whether the playlist is loaded, saved on stop and refreshed on restart, rather than
   * built once in onCreate.
   */
  private boolean playlistExpandable;
  /**
   * When true, the service connection or refreshPlaylistView starts track 0. onCreate resets it to
   * false, and every path that reads it as true also clears it, so it triggers at most once.
   */
  private boolean refreshOnStart;

  private Playlist playlist;
  private PlayerType playerType = PlayerType.STREAM;

  /**
   * Track index from the launching intent's AutoPlayTrack extra, with -1 meaning none. It is
   * consumed once, either when the audio service connects or in refreshPlaylistView, and then set
   * back to -1.
   */
  private int autoPlayTrack = -1;
  private int displayRotation = -1;
  private CacheSyncTask cacheSyncTask;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private AudioServiceReceiver audioServiceReceiver;
  private Toast toast = null;
  private int activeColor = 0xdfffffff;
  private int inactiveColor = 0xdfffffff;
  /**
   * serviceBound is true once the audio service connection has delivered the service.
   * serviceBinding is true from the moment bindService is called. onStart binds only when both are
   * false, so a second onStart before the connection arrives does not bind twice.
   */
  private boolean serviceBound = false;
  private AudioService audioService;
  private AudioCacheService audioCacheService;
  private AudioCacheApi cacheSession;
  private boolean serviceBinding = false;
  private TextView trackTitleView;
  private TextView currentTimeView;
  private TextView totalTimeView;
  private SeekBar seekBar;
  private boolean cacheServiceBound;
  private boolean ringtoneMenuEnabled = true;
  private boolean notificationMenuEnabled = true;
  private boolean alarmMenuEnabled = true;
  private boolean shareMenuEnabled = false;
  private boolean shareMenuVisible = false;
  private boolean retainingInstance;

  /**
   * True while the track info dialog (id 2) is up. It is saved across rotation so onPrepareDialog
   * refills the recreated dialog, and both the OK button and cancel clear it.
   */
  boolean showingTrackInfo;

  /**
   * Text shown by the track info dialog. It is held in fields rather than in the views so
   * onSaveInstanceState can write it out and onPrepareDialog can rebuild the dialog after
   * rotation.
   */
  String trackInfoTitle;
  String trackInfoArtist;
  String trackInfoAlbum;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  int trackInfoScrollY;
  private View trackInfoView;
  /**
   * URI of the last stream whose metadata query gave nothing usable. shouldQueryShoutcast refuses
   * to query that URI again, so reopening its info shows the plain item at once. It is declared
   * volatile, so a write on one thread is seen by reads on another.
   */
  volatile String lastBadHtml;
  /**
   * trackInfoTask is the running info fetch, which is cancelled when the progress dialog is
   * cancelled or the activity is destroyed. pendingTrackInfoItem is the item being fetched. It is
   * saved in the bundle, and in onCreate it marks that a fetch was under way.
   */
  TrackInfoTask trackInfoTask;
  AudioItem pendingTrackInfoItem;
  private String currentTrackTitle;

  /**
   * refreshPending is set when showRefreshAction runs before the options menu exists.
   * onCreateOptionsMenu then replays it once the refresh item has been found. refreshEnabled
   * decides whether the refresh item is kept in the menu at all.
   */
  private int toolbarSwatchColor;
  private boolean refreshPending;
  private MenuItem refreshMenuItem;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private boolean refreshEnabled;

  private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();
  private boolean timeBlinkVisible = false;

  /**
   * Created on the thread that constructs the activity. Runnables posted here run on that thread,
   * which is how task results reach removeDialog and showDialog.
   */
  private final Handler handler = new Handler();
  /**
   * Runs when the audio service binds. It refreshes the UI from the service's state, reconciles
   * the activity's playlist with the service's playlist, and then starts any one-shot autoplay.
   */
  private ServiceConnection audioServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
      // The binder is cast to LocalBinder and its weak serviceReference is read. The reference can
      // yield null, which is why later checks test audioService for null before using it.
      audioService = (AudioService) ((LocalBinder) binder).serviceReference.get();
      serviceBound = true;

      // The UI is refreshed before the playlists are reconciled, so the seek bar and title reflect
      // the service at once. A paused service on this playlist also starts the blinking time
      // display.
      updatePlaybackUi();
      if (audioService != null && isPlayingPlaylist()
          && audioService.getState() == AudioService.PlaybackState.Paused) {
        startTimeBlink();
      }

      // If the service already holds a non-empty list that is the same playlist as ours, the
      // activity adopts the service's instance, so both share one current index and state. If the
      // service has nothing, ours is handed over. If the service has a different, non-empty
      // playlist, nothing is pushed, so its playback is left alone.
      if (playlist != null && audioService != null) {
        Playlist serviceList = audioService.getPlaylist();
        if (serviceList != null && serviceList.size() != 0) {
          if (playlist.isSamePlaylist(serviceList)) {
            playlist = serviceList;
            audioService.startIndex = 0;
            audioService.setAutoStart(false);
            PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(serviceList);
            }
          }
        } else {
          audioService.setPlaylist(playlist);
          audioService.startIndex = 0;
          audioService.setAutoStart(false);
        }

        // An explicit autoplay index takes precedence over refreshOnStart. Both flags are cleared
        // after use so a later reconnect does not start playback again.
        if (autoPlayTrack >= 0) {
          playTrack(autoPlayTrack);
          autoPlayTrack = -1;
          refreshOnStart = false;
        } else if (refreshOnStart) {
          playTrack(0);
          refreshOnStart = false;
        }
      }

      updateModeIndicators();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      serviceBound = false;
    }
  };

  /**
   * Runs when the cache service binds. It configures the service and then starts a CacheSyncTask
   * that brings the playlist rows' cache states in line with what is on disk and playing. Each
   * connection starts a fresh task, and onStop cancels it.
   */
  private ServiceConnection cacheServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
      audioCacheService = (AudioCacheService) ((LocalBinder) binder).serviceReference.get();
      cacheServiceBound = true;

      audioCacheService.selectFile("audio_cache.dat");
      audioCacheService.prefetch("Audioplayer_1588498651_aed27300cd_cache.dat");
      cacheSyncTask = new CacheSyncTask();
      cacheSyncTask.activity = Audioplayer_1588498651_aed27300cd.this;
      cacheSyncTask.execute();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      cacheServiceBound = false;
      // The cache session is dropped with the connection so nothing keeps using it after the
      // service goes away.
      cacheSession = null;
    }
  };

  /**
   * Each tick flips the current-time label between visible and invisible, which gives the blink
   * shown while paused. resetTimeBlink stops the timer and forces the label visible again.
   */
  private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
    @Override
    public void run() {
      if (currentTimeView != null) {
        currentTimeView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
        timeBlinkVisible = !timeBlinkVisible;
      }
    }
  });
  /**
   * Moves the seek bar and time label to the service's position, then reposts itself after 1000 ms
   * only while the service is playing. The loop therefore ends by itself on pause or stop. A
   * position of -1 means unknown and is shown as 0:00.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if (audioService == null) {
        return;
      }
      if (seekBar == null) {
        return;
      }
      final int timeNow = audioService.getPosition();
      if (timeNow != -1) {
        seekBar.setProgress(timeNow);
        setCurrentTimeText(TimeFormatter.format(timeNow));
      } else {
        seekBar.setProgress(timeNow);
        setCurrentTimeText("0:00");
      }

      if (audioService.isPlaying()) {
        seekBar.postDelayed(progressUpdater, 1000L);
      }
    }
  };

  /**
   * The parent activity names come from the activity_000_classes string-array resource.
   */
  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  /**
   * The parent counts as reachable only when the activity uses the theme named material.
   */
  @Override
  protected boolean isParentReachable() {
    return activityHelper.isTheme(this, "material");
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Audio";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Audioplayer_1588498651_aed27300cd_activity_title);
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /**
   * After returning from the write-settings screen, the code checks the permission again instead
   * of trusting resultCode. If it is now granted and a request is pending, it continues to the
   * storage-permission step with the same type and track. Otherwise the pending request is
   * dropped. super is always called.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case MODIFY_SETTINGS_REQUEST:
        if (canWriteSettings()) {
          if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
            setRingtoneWithPermission(pendingRequestCode, pendingTrackIndex);
          }
        } else {
          // Nothing we can do.
          pendingRequestCode = -1;
          pendingTrackIndex = -1;
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Dispatches the transport and mode buttons by view id. Play, pause and stop need a bound
   * service and do nothing without one.
   */
  @Override
  public void onClick(final View view) {
    if (view == null) {
      return;
    }
    final int viewId = view.getId();
    if (viewId == R.id.play) {
      if (audioService == null) {
        return;
      }
      // Play hands our playlist to the service first, so the service plays the list the user sees.
      // It then starts at the playlist's current index, or 0 when there is no playlist.
      audioService.setPlaylist(playlist);
      audioService.startIndex = 0;
      final Intent intent = new Intent(audioService.getPlayAction(), null, this,
          audioService.getClass());
      intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX",
          playlist != null ? playlist.getCurrentIndex() : 0);
      intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
      startService(intent);
      getEventName();
      getActivityTitleForAnalytics();
      AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498651_aed27300cd");
    } else if (viewId == R.id.pause) {
      if (audioService == null) {
        return;
      }
      final Intent intent = new Intent(
          audioService.getPauseAction(), null, this, audioService.getClass());
      startService(intent);
    } else if (viewId == R.id.stop) {
      if (audioService == null) {
        return;
      }
      final Intent intent = new Intent(audioService.getStopAction(), null, this,
          audioService.getClass());
      startService(intent);
    } else if (viewId == R.id.prev) {
      // When the service is playing this playlist, Previous is sent to the service. Otherwise only
      // the local current index moves back and the list is redrawn, so the highlighted row changes
      // without starting playback.
      if (isPlayingPlaylist()) {
        final Intent intent = new Intent(audioService.getPreviousAction(), null, this,
            audioService.getClass());
        startService(intent);
      } else {
        // Just update the display:
        if (playlist != null) {
          playlist.previous();
          final RecyclerView.Adapter adapter = playlistView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist,
              Toast.LENGTH_LONG).show();
        }
      }
    } else if (viewId == R.id.next) {
      // Next works like Previous. The local advance is tagged as MANUAL when the service is not on
      // this playlist.
      if (isPlayingPlaylist()) {
        final Intent intent = new Intent(audioService.getNextAction(), null, this,
            audioService.getClass());
        startService(intent);
      } else {
        // Just update the display:
        if (playlist != null) {
          playlist.next(Playlist.AdvanceReason.MANUAL);
          final RecyclerView.Adapter adapter = playlistView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist,
              Toast.LENGTH_LONG).show();
        }
      }
    } else if (viewId == R.id.indicator_shuffle) {
      // Shuffle toggles between SEQUENTIAL and SHUFFLE, and each press shows a toast for the new
      // state.
      if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
            getString(R.string.audio_shuffle_is_on));
      } else {
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
            getString(R.string.audio_shuffle_is_off));
      }
    } else if (viewId == R.id.indicator_repeat) {
      // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. For example, two presses
      // starting from OFF leave ALL_TRACKS, and a third press returns to OFF.
      final Playlist.RepeatMode repeatMode = getRepeatMode();
      switch (repeatMode) {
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
      }
    }
  }

  /**
   * Fills the context menu for the selected track with the options that are enabled.
   */
  @Override
  public void onCreateItemContextMenu(final ContextMenu menu, final int trackNumber) {
    // Each item's id is the track number and its group is the action, which is how
    // onContextItemSelected recovers both. Nothing is added for an invalid index. Track info needs
    // a non-null item, ringtone also needs telephony, and share stays off because shareMenuEnabled
    // starts false.
    if (playlist != null && playlist.isValidIndex(trackNumber)) {
      final AudioItem audioItem = playlist.getItem(trackNumber);
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.title);
        menu.add(CONTEXT_MENU_TRACK_INFO, trackNumber, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneMenuEnabled && hasTelephony()) {
        menu.add(CONTEXT_MENU_RINGTONE, trackNumber, 0, R.string.audio_context_menu_ringtone);
      }

      if (notificationMenuEnabled) {
        menu.add(CONTEXT_MENU_NOTIFICATION, trackNumber, 0, R.string.audio_context_menu_notification_sound);
      }

      if (alarmMenuEnabled) {
        menu.add(CONTEXT_MENU_ALARM, trackNumber, 0, R.string.audio_context_menu_alarm_sound);
      }

      if (shareMenuEnabled) {
        menu.add(CONTEXT_MENU_SHARE, trackNumber, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    final int position = item.getItemId();
    // The item id carries the track position given in onCreateItemContextMenu. An id of -1 means
    // the item did not come from the track menu, so it goes to the superclass.
    if (position == -1) {
      return super.onContextItemSelected(item);
    }

    // From here on the group id chooses the action and position is the track it applies to.
    final int contextMenuGroup = item.getGroupId();
    switch (contextMenuGroup) {
      case CONTEXT_MENU_TRACK_INFO:
        // The track info choice stores the item and shows the progress dialog. The actual fetch
        // starts in onPrepareDialog for dialog 3.
        if (playlist != null) {
          final AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null) {
            pendingTrackInfoItem = audioItem;
            showDialog(3);
          }
        }
        break;
      // For ringtone, notification and alarm alike, when write-settings access is already granted
      // the code goes straight to the storage-permission step. Otherwise it first asks for
      // settings access and keeps the request pending for onActivityResult.
      case CONTEXT_MENU_RINGTONE:
        if (ringtoneMenuEnabled) {
          if (canWriteSettings()) {
            setRingtoneWithPermission(PERMISSION_REQUEST_RINGTONE,
                position);
          } else {
            requestWriteSettingsPermission(PERMISSION_REQUEST_RINGTONE, position);
          }
        }
        break;

      case CONTEXT_MENU_NOTIFICATION:
        if (notificationMenuEnabled) {
          if (canWriteSettings()) {
            setRingtoneWithPermission(PERMISSION_REQUEST_NOTIFICATION,
                position);
          } else {
            requestWriteSettingsPermission(PERMISSION_REQUEST_NOTIFICATION, position);
          }
        }
        break;

      case CONTEXT_MENU_ALARM:
        if (alarmMenuEnabled) {
          if (canWriteSettings()) {
            setRingtoneWithPermission(PERMISSION_REQUEST_ALARM,
                position);
          } else {
            requestWriteSettingsPermission(PERMISSION_REQUEST_ALARM, position);
          }
        }
        break;

      case CONTEXT_MENU_SHARE:
        if (shareMenuEnabled) {
          Intent shareIntent = null;
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
              // formatNowPlaying returns an empty string only when the item has neither a title
              // nor a URI. In that case the text falls back to listening_to with the app's name.
              String nowPlaying = formatNowPlaying(audioItem);
              nowPlaying = nowPlaying.length() == 0 ? getString(R.string.listening_to,
                  AppIdentity.getAppName(this, shareSourceIndex)) : nowPlaying;
              shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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

      // Queues a download that starts playback once it completes, and only for remote items that
      // are not live streams. The play intent carries the track, playlist id, manager prefix,
      // optional title and a PendingIntent that reloads the saved playlist. That play
      // PendingIntent is then given to the cache service.
      case CONTEXT_MENU_QUEUE_DOWNLOAD:
        if (playlist != null) {
          final AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null && audioItem.isRemote() && !audioItem.source.isLiveStream()) {
            // Separate IdGenerator values are used for the two PendingIntents. PendingIntents that
            // differ only in extras are matched by request code, so a shared code would make one
            // replace the other.
            final int requestCode = IdGenerator.next();
            // playlistCopy refers to the same Playlist object as the field, and its ownerClass
            // becomes the playlist id extra.
            final Playlist playlistCopy = playlist;
            final String title = audioItem.title;
            final Intent playIntent = new Intent("com.mivorio.dev625086.app643414.audio.action.PLAY",
                null, this, AudioService.class);
            playIntent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", position);
            playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
            if (playlistCopy != null) {
              playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_ID",
                  playlistCopy.ownerClass);
            }
            playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_MANAGER_PREFIX",
                Audioplayer_1588498651_aed27300cd_PlaylistManager.getPrefix());
            if (title != null && !title.isEmpty()) {
              playIntent.putExtra("com.mivorio.dev625086.app643414.extra.TITLE", title);
            }

            Intent playlistLoadIntent = Audioplayer_1588498651_aed27300cd_PlaylistManager.createLoadIntent(this,
                PLAYLIST_FILENAME);
            playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(this, IdGenerator.next(), playlistLoadIntent, 0));

            final PendingIntent playPendingIntent =
                PendingIntent.getService(this, requestCode, playIntent, 0);

            // When the cache service is bound, the download is started through a direct call.
            // Otherwise a DOWNLOAD intent with AUTOPLAY true and the play PendingIntent starts the
            // service.
            if (playPendingIntent != null) {
              if (audioCacheService != null) {
                audioCacheService.startDownload(audioItem.uri, false, true, playPendingIntent);
              } else {
                final Intent cacheIntent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(), AudioCacheService.class);
                cacheIntent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", audioItem.uri);
                cacheIntent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", true);
                cacheIntent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY_INTENT",
                    playPendingIntent);
                startService(cacheIntent);
              }
              getEventName();
              getActivityTitleForAnalytics();
              AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498651_aed27300cd");
            } else {
              Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
            }
          }
        }
        break;

      // Plain download with no autoplay, again only for remote items that are not live. It is
      // queued on the bound service, or requested by intent when the service is unbound.
      case CONTEXT_MENU_DOWNLOAD:
        if (playlist != null) {
          final AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null && audioItem.isRemote() && !audioItem.source.isLiveStream()) {
            if (audioCacheService == null) {
              final Intent cacheIntent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(), AudioCacheService.class);
              cacheIntent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", audioItem.uri);
              cacheIntent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", false);
              startService(cacheIntent);
            } else {
              audioCacheService.queueDownload(audioItem.uri);
            }
          }
        }
        break;

      // Cancels an item's download. This only takes effect while the cache service is bound.
      case CONTEXT_MENU_DELETE:
        if (playlist != null && audioCacheService != null) {
          final AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null) {
            audioCacheService.cancelDownload(audioItem.uri);
          }
        }
        break;

      // Deletes the item's cached file, either by a direct call or by a DELETE intent when the
      // cache service is unbound.
      case CONTEXT_MENU_REMOVE:
        if (playlist != null) {
          final AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null) {
            if (audioCacheService == null) {
              final Intent cacheIntent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DELETE",
                  null, getApplicationContext(), AudioCacheService.class);
              cacheIntent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", audioItem.uri);
              startService(cacheIntent);
            } else {
              audioCacheService.deleteCachedFile(audioItem.uri);
            }
          }
        }
        break;

      case CONTEXT_MENU_STREAM:
      case CONTEXT_MENU_PLAY:
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
        AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498651_aed27300cd");
        break;

      // Pause and Stop from the menu act only when the row is the current track of the playlist
      // the service is playing. A row for any other track is ignored.
      case CONTEXT_MENU_QUEUE_PAUSE:
        if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
          audioService.startIndex = 0;
          audioService.setAutoStart(false);
          final Intent intent = new Intent(
              audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
        break;

      case CONTEXT_MENU_QUEUE_STOP:
        if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
          audioService.startIndex = 0;
          audioService.setAutoStart(false);
          final Intent intent = new Intent(
              audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        break;

      // If the service is not on this playlist and the cache service is unbound, nothing changes
      // and the list is not redrawn. If the service is on another track, only the cached progress
      // is reset.
      case CONTEXT_MENU_QUEUE_PLAY:
        if (audioService != null && playlist != null) {
          boolean queuePlaylistChanged = false;
          if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            // Playing the current track, so restart it from the beginning.
            audioService.startIndex = 0;
            audioService.setAutoStart(false);
            audioService.seekTo(0);
            if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(position), 0);
            }
            queuePlaylistChanged = true;
          } else if (audioCacheService != null) {
            audioCacheService.setProgress(playlist.getUri(position), 0);
            queuePlaylistChanged = true;
          }
          if (queuePlaylistChanged) {
            final RecyclerView.Adapter adapter = playlistView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;

      // Unknown groups go to the superclass. Every case handled above returns true.
      default:
        return super.onContextItemSelected(item);
    }
    return true;
  }

  /**
   * Builds the controls and list, restores saved state, then either builds the playlist right away
   * or leaves it to the PlaylistManager, whose broadcast later fills the list.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Audioplayer_1588498651_aed27300cd_activity_title);
    // The controls layout is inflated into the stub. Passing -1 as the inflated id leaves the
    // inflated root with the id from its own layout.
    final ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
    if (controlStub != null) {
      controlStub.setLayoutResource(R.layout.music_controls);
      controlStub.setInflatedId(-1);
      if (controlStub.inflate() == null) {
        controlStub.setVisibility(View.GONE);
      }
    }

    // The play and pause buttons are cached in fields because updatePlayPauseButtons toggles them
    // often. The other buttons only need their click listener.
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

    final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }
    final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }
    final ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (shuffleButton != null) {
      shuffleButton.setOnClickListener(this);
    }
    final ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
    if (repeatButton != null) {
      repeatButton.setOnClickListener(this);
    }

    playlistView = (RecyclerView) findViewById(R.id.recycler);
    playlistView.setHasFixedSize(true);

    layoutManager = new LinearLayoutManager(this);
    playlistView.setLayoutManager(layoutManager);

    // Restores the track info, pending permission request and refresh state saved by
    // onSaveInstanceState. A restored pendingTrackInfoItem means an info fetch was in progress and
    // sets needTrackInfo.
    boolean needTrackInfo = false;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
      lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML_KEY);
      pendingRequestCode = savedInstanceState.getInt(PENDING_REQUEST_CODE_KEY, -1);
      pendingTrackIndex = savedInstanceState.getInt(PENDING_TRACK_INDEX_KEY, -1);
      pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
      needTrackInfo = pendingTrackInfoItem != null;
      trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
      trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
      trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
      trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
      trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
      trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
      trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
      currentTrackTitle = savedInstanceState.getString(STATUS_TEXT_KEY);
      if (currentTrackTitle != null) {
        setTrackTitle(currentTrackTitle);
      }
      refreshPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_RESUMED_KEY);
      refreshEnabled = savedInstanceState.getBoolean(NEED_PROGRESS_BUTTON_KEY);
      playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
    }

    final Intent intent = getIntent();
    if (intent != null) {
      // Reads the one-shot autoplay index from the launching intent, where -1 means none.
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }

    refreshOnStart = false;

    // Runs only when the PlaylistManager is not already loading. An expandable playlist is
    // requested from storage. Otherwise the playlist is built here from four resource arrays with
    // the current modes, with the class name as its owner, and is shown at once.
    if (!Audioplayer_1588498651_aed27300cd_PlaylistManager.isLoading(this)) {
      // Copy the playlist from the resources:
      playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588498651_aed27300cd_track_types,
          R.array.Audioplayer_1588498651_aed27300cd_track_files);
      if (playlistExpandable) {
        refreshEnabled = true;
        // Look for a stored playlist
        final long cacheResolutionMilliSecs;
        // The maximum playlist age passed to the loader is 0 while track info is shown or being
        // fetched, and otherwise 86,400,000 ms, which is 24 hours.
        if (showingTrackInfo || needTrackInfo) {
          cacheResolutionMilliSecs = 0;
        } else {
          cacheResolutionMilliSecs = 86400000L;
        }
        loadPlaylist(cacheResolutionMilliSecs);
      } else {
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1588498651_aed27300cd/" + "playlist_44";

        final Playlist.PlaylistExpander resourceExpander = expander.withResources(
          this,
          R.array.Audioplayer_1588498651_aed27300cd_track_files,
          R.array.Audioplayer_1588498651_aed27300cd_track_titles,
          R.array.Audioplayer_1588498651_aed27300cd_track_descriptions,
          R.array.Audioplayer_1588498651_aed27300cd_track_types
        );
        resourceExpander.kind = Playlist.PlaylistKind.AUTOMATIC;

        resourceExpander.shuffleMode = getShuffleMode();
        resourceExpander.repeatMode = getRepeatMode();

        resourceExpander.ownerClass = getClass().getName();

        playlist = resourceExpander.build();
        refreshPlaylistView();
      }
    } else {
      // A load is already running, so only the flags are set. On a fresh start expandability is
      // recomputed, while on a restore the bundle values stand. If the manager is expanding, the
      // refresh spinner is shown, or deferred until the menu exists.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588498651_aed27300cd_track_types,
            R.array.Audioplayer_1588498651_aed27300cd_track_files);
        refreshEnabled = playlistExpandable;
      }
      if (Audioplayer_1588498651_aed27300cd_PlaylistManager.isExpanding(this)) {
        showRefreshAction();
      }
    }

    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    AdHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    // Records the current display rotation.
    final WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    final Display d = w.getDefaultDisplay();
    if (d != null) {
      displayRotation = d.getRotation();
    }

    // Passing -1 makes applyThemeColors take the control color from the toolbar theme.
    applyThemeColors(-1);
  }

  /**
   * Dialog 2 shows the fetched track info and dialog 3 is the indeterminate progress dialog shown
   * while fetching. Any other id goes to the superclass.
   */
  @Override
  protected Dialog onCreateDialog(int dialogId) {
    Dialog dialogInfo;
    switch (dialogId) {
      case 2:
        //------------------------------------------------------------------
        // track info dialog
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            // Closing the dialog clears showingTrackInfo, so a later rotation does not bring it
            // back.
            showingTrackInfo = false;
          }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            showingTrackInfo = false;
          }
        });
        return builder.create();
      case 3:
        // getting track info progress dialog
        final ProgressDialog dlg = new ProgressDialog(this);
        dlg.setMessage(getString(R.string.getting_track_info));
        dlg.setIndeterminate(true);
        // Cancelling the progress dialog stops the fetch and removes the dialog, so the next
        // showDialog(3) builds a fresh one and onPrepareDialog starts a new fetch. This happens
        // only while a task is running.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            if (trackInfoTask != null) {
              trackInfoTask.cancel(true);
              trackInfoTask = null;
              pendingTrackInfoItem = null;
              removeDialog(3);
            }
          }
        });
        dialogInfo = dlg;
        break;
      default:
        dialogInfo = super.onCreateDialog(dialogId);
        break;
    }

    return dialogInfo;
  }

  /**
   * The share item is kept only when shareMenuVisible, which starts false. The refresh item is
   * stored when refresh is enabled, and a deferred spinner request is then replayed on it.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    final MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareMenuVisible) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    if (refreshEnabled) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (refreshPending) {
        showRefreshAction();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    // Calls the superclass overload that also takes the inflater, passing true.
    return super.onCreateOptionsMenu(inflater, menu, true);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  /**
   * Cancels any info fetch. The service reference is only dropped here, because unbinding already
   * happened in onStop.
   */
  @Override
  public void onDestroy() {
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingTrackInfoItem = null;

    audioService = null;
    super.onDestroy();
  }

  /**
   * Handles the options menu. Items that are not handled fall through to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    final int itemId = item.getItemId();
    // Handle item selection
    boolean handled = false;
    switch (itemId) {
      case R.id.stop:
        if (audioService != null) {
          final Intent intent = new Intent(audioService.getStopAction(), null, this,
              audioService.getClass());
          startService(intent);
        }
        handled = true;
        break;

      // Scrolls to the current track. It shows a toast when there is no playlist or no current
      // index, which is -1.
      case R.id.goto_current_track:
        if (playlist != null && playlist.getCurrentIndex() != -1) {
          layoutManager.scrollToPosition(playlist.getCurrentIndex());
        } else {
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
        handled = true;
        break;

      // Saves the scroll position before expanding, so the list returns to the same place once the
      // expanded playlist is shown.
      case R.id.refresh:
        saveListPosition();
        expandPlaylist();

        getEventName();
        getActivityTitleForAnalytics();
        AnalyticsHelper.logEvent("Audio", "Refresh", "Audioplayer_1588498651_aed27300cd");

        handled = true;
        break;

      // The share text prefers the service's now-playing text, followed by the URI for remote
      // items. For example, a service text X on a remote item gives listening_to(X), then a space,
      // then the URI. Without a prepared service the playlist's current item is used, and an empty
      // result falls back to the app name.
      case R.id.share:
        String nowPlaying = "";
        if (audioService != null && audioService.isPrepared()) {
          final String trackTitle = audioService.getNowPlayingText();
          if (trackTitle != null && trackTitle.length() > 0 &&
              !trackTitle.equals(getString(R.string.no_track))) {
            nowPlaying = getString(R.string.listening_to, trackTitle);
          }
          final AudioItem audioItem = audioService.getCurrentItem();
          if (audioItem != null && audioItem.isRemote()) {
            if (nowPlaying.length() > 0) {
              nowPlaying += " "; // Add a space between title and url
            }
            nowPlaying += audioItem.uri;
          }
        } else if (playlist != null) {
          if (playlist.getCurrentIndex() != -1) {
            final AudioItem audioItem = playlist.getCurrentItem();
            nowPlaying = formatNowPlaying(audioItem);
          }
        }
        nowPlaying = nowPlaying.length() != 0 ? nowPlaying : getString(R.string.listening_to,
            AppIdentity.getAppName(this, shareSourceIndex));
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        startActivity(shareIntent);
        handled = true;
        break;
      // The repeat submenu entries need a playlist and otherwise fall through to the superclass.
      // The shuffle entries always count as handled. None of them show a toast, because the
      // message is null.
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF,
              null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
              null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
              null);
          handled = true;
        }
        break;
      case R.id.shuffle_mode_off:
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
            null);
        handled = true;
        break;
      case R.id.shuffle_mode_on:
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
            null);
        handled = true;
        break;
    }
    if (!handled) {
      return super.onOptionsItemSelected(item);
    }

    return true;
  }

  /**
   * Stores the scroll position and current track on every pause, so restoreListPosition can return
   * to them.
   */
  @Override
  public void onPause() {
    super.onPause();

    saveListPosition();

    retainingInstance = false;
  }

  /**
   * Fills the dialogs just before they show. Dialog 2 gets its text, and dialog 3 starts the
   * background fetch whose result swaps the progress dialog for dialog 2.
   */
  @Override
  protected void onPrepareDialog(int dialogId, Dialog dialog) {
    super.onPrepareDialog(dialogId, dialog);

    if (dialogId == 2) {
      if (showingTrackInfo && trackInfoView != null) {
        final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
          // A missing or empty title shows the track_has_no_title string.
          titleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle :
              getString(R.string.track_has_no_title));
        }
        final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        final View artistLine = trackInfoView.findViewById(R.id.artist_line);
        final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
        // The artist, album, year, stream and description sections each show their heading,
        // divider and text only when that field is non-empty. Otherwise all three views are GONE.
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
        final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        final View albumLine = trackInfoView.findViewById(R.id.album_line);
        final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
        final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        final View yearLine = trackInfoView.findViewById(R.id.year_line);
        final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
        final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
        final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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

            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(
              R.id.scrollview);
            if (scrollView != null) {
              // The saved scroll offset is applied in a posted runnable, after the dialog has laid
              // out its text, because scrolling before layout has nothing to scroll.
              scrollView.post(new Runnable() {
                @Override
                public void run() {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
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
    } else if (dialogId == 3) {
      // For dialog 3, live streams are queried for stream metadata unless the URI is the last one
      // that failed, in which case the dialog shows the plain item at once. Other items read their
      // tags from an asset or from the URI.
      final AudioItem audioItem = pendingTrackInfoItem;
      if (audioItem != null) {
        if (audioItem.source.isLiveStream()) {
          if (shouldQueryShoutcast(audioItem.uri)) {
            pendingTrackInfoItem = audioItem;
            final StreamInfoTask shoutcastTask = new StreamInfoTask(new StreamInfoTask.Listener() {
              @Override
              public void onStreamInfo(StreamMetadata info) {
                if (info == null || info == StreamMetadata.empty()) {
                  // Remember the stream that gave no usable info so it is not queried again.
                  lastBadHtml = audioItem.uri;
                  info = StreamMetadata.empty();
                }
                showTrackInfo(audioItem, info);
              }
            });
            trackInfoTask = shoutcastTask;
            shoutcastTask.execute(new String[] {audioItem.uri});
            return;
          }
          showTrackInfo(audioItem, StreamMetadata.empty());
          return;
        }
        pendingTrackInfoItem = audioItem;
        final TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
          @Override
          public void onTrackInfo(TrackInfo info) {
            // A null result is treated as an empty TrackInfo. The dialog then falls back to the
            // item's own title and description, and artist, album and year stay empty.
            final TrackInfo tags = info != null ? info : new TrackInfo();
            final String title = tags.title, album = tags.album, artist = tags.artist, year = tags.year;
            trackInfoTask = null;
            pendingTrackInfoItem = null;
            // The fields are updated and the dialogs swapped in a runnable posted to the handler,
            // so the dialog work runs on the thread that created the handler.
            if (handler != null) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  removeDialog(3);
                  trackInfoTitle = title != null && title.length() > 0 ? title : audioItem.title;
                  trackInfoAlbum = album;
                  trackInfoArtist = artist;
                  trackInfoYear = year;
                  trackInfoShoutcast = "";
                  trackInfoDescription = audioItem.description;
                  trackInfoScrollY = 0;
                  showingTrackInfo = true;
                  showDialog(2);
                }
              });
            }
          }
        };
        if (audioItem.isAsset()) {
          final AssetTrackInfoTask assetTask = new AssetTrackInfoTask(listener);
          trackInfoTask = assetTask;
          try {
            final String uri = audioItem.uri;
            final String folder = playlist != null ? playlist.folder : null;
            // The asset path joins the playlist folder and the URI. For example, folder music and
            // URI a.mp3 give music/a.mp3, while a null or empty folder gives a.mp3.
            final String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
            assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(assetPath)});
            return;
          } catch (IOException e) {
            e.printStackTrace();
            trackInfoTask = null;
            pendingTrackInfoItem = null;
            if (handler != null) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  removeDialog(3);
                  setShoutcastTrackInfo(audioItem, null);
                  trackInfoScrollY = 0;
                  showingTrackInfo = true;
                  showDialog(2);
                }
              });
            }
            return;
          }
        }
        final FileInfoTask urlTask = new FileInfoTask(listener);
        trackInfoTask = urlTask;
        urlTask.execute(new String[] {audioItem.uri});
        return;
      }
      // With no pending item there is nothing to fetch, so only the progress dialog is removed.
      if (handler != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            removeDialog(3);
          }
        });
      }
    }
  }

  /**
   * Checks the submenu entries that match the current modes. Any shuffle mode other than
   * SEQUENTIAL checks the on entry, and an unknown repeat mode checks off.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    final MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleMenuItem != null) {
      SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
      if (shuffleSubMenu != null) {
        MenuItem shuffleMenuTarget = shuffleSubMenu.findItem(
            getShuffleMode() != Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_on : R.id.shuffle_mode_off);
        if (shuffleMenuTarget != null) {
          shuffleMenuTarget.setChecked(true);
        }
      }
    }

    final MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
    if (repeatMenuItem != null) {
      SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
      if (repeatSubMenu != null) {
        int menuItem;
        final Playlist.RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode) {
          case OFF:
            menuItem = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            menuItem = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            menuItem = R.id.repeat_mode_all;
            break;
          default:
            menuItem = R.id.repeat_mode_off;
        }

        MenuItem repeatMenuTarget = repeatSubMenu.findItem(menuItem);
        if (repeatMenuTarget != null) {
          repeatMenuTarget.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * When permission is granted for one of the three codes, the pending track is set as that sound
   * type. Empty grantResults, which come from an interrupted request, count as a denial. The
   * pending fields are cleared afterward in every case, including unrelated codes.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case PERMISSION_REQUEST_RINGTONE:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtoneFromTrack(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case PERMISSION_REQUEST_NOTIFICATION:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtoneFromTrack(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case PERMISSION_REQUEST_ALARM:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtoneFromTrack(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    pendingRequestCode = -1;
    pendingTrackIndex = -1;
  }

  /**
   * When the user comes back, an expandable playlist is refreshed according to the manager's
   * status. EXPANDED starts a new expansion and SAVED reloads the file with a 24-hour maximum age.
   * Any other status does nothing.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      AdHelper.resume();
      final PlaylistStatus playlistStatus = Audioplayer_1588498651_aed27300cd_PlaylistManager.readStatus(this);
      if (playlistStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (playlistStatus == PlaylistStatus.SAVED) {
        // Look for a stored playlist
        final long cacheResolutionMilliSecs = 86400000L;
        loadPlaylist(cacheResolutionMilliSecs);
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
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * Writes the fields that onCreate reads back. The dialog's scroll offset is written only while
   * it is showing. Otherwise the key is absent and onCreate falls back to 0.
   */
  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);

    if (pendingTrackInfoItem != null) {
      outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrackInfoItem);
    }
    outState.putString(LAST_BAD_HTML_KEY, lastBadHtml);
    outState.putInt(PENDING_REQUEST_CODE_KEY, pendingRequestCode);
    outState.putInt(PENDING_TRACK_INDEX_KEY, pendingTrackIndex);
    outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
      final View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
      }
    }
    outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
    outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
    outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
    outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
    outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
    outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
    outState.putBoolean(START_PROGRESS_WHEN_RESUMED_KEY, refreshPending);
    outState.putBoolean(NEED_PROGRESS_BUTTON_KEY, refreshEnabled);
    outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
    outState.putString(STATUS_TEXT_KEY, currentTrackTitle);
  }

  /**
   * Binds both services and registers the three local receivers. Each receiver is registered only
   * when its field is null, and onStop unregisters it and nulls the field, so registrations stay
   * paired. updatePlaybackUi then shows the idle state until the service connects.
   */
  @Override
  public void onStart() {
    super.onStart();

    playerType = PodcastPreferences.getPlayerType(this);

    if (!serviceBound && !serviceBinding) {
      serviceBinding = true;
      Intent intent = new Intent("com.mivorio.dev625086.app643414.audio.action.START", null, this,
          AudioService.class);
      intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
    if (!cacheServiceBound) {
      // The cache flag takes bindService's return value, so a failed bind is retried on the next
      // onStart.
      cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
    }

    if (audioServiceReceiver == null) {
      // The receiver hears only these five service actions, and only in the DEFAULT category.
      IntentFilter intentFilter = new IntentFilter("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED");
      intentFilter.addAction("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.mivorio.dev625086.app643414.broadcast.ERROR");
      intentFilter.addCategory(BROADCAST_CATEGORY);

      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
      }
    }

    if (ringtoneReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.mivorio.dev625086.app643414.SetRingtoneService.ERROR");
      intentFilter.addCategory(BROADCAST_CATEGORY);

      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
      }
    }

    if (playlistManagerReceiver == null) {
      IntentFilter intentFilter = new IntentFilter(
          "com.mivorio.dev625086.app643414.Audioplayer_1588498651_aed27300cd.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction(
          "com.mivorio.dev625086.app643414.Audioplayer_1588498651_aed27300cd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction(
          "com.mivorio.dev625086.app643414.Audioplayer_1588498651_aed27300cd.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction(
          "com.mivorio.dev625086.app643414.Audioplayer_1588498651_aed27300cd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction(
          "com.mivorio.dev625086.app643414.Audioplayer_1588498651_aed27300cd.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(BROADCAST_CATEGORY);

      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
      }
    }

    updatePlaybackUi();
  }

  /**
   * An expandable playlist is saved here unless the manager is already saving. The sync task is
   * cancelled, both services are unbound, and the receivers are removed. The cached title and seek
   * bar views are cleared so they are looked up again, and the refresh spinner is hidden.
   */
  @Override
  public void onStop() {
    super.onStop();

    if (playlistExpandable &&
        !Audioplayer_1588498651_aed27300cd_PlaylistManager.isSaving(this)) {
      savePlaylist();
    }

    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }
    // An active or pending binding is undone. Clearing both flags lets the next onStart bind again.
    if (serviceBound || serviceBinding) {
      unbindService(audioServiceConnection);
      serviceBound = false;
      serviceBinding = false;
    }
    if (cacheServiceBound) {
      unbindService(cacheServiceConnection);
      cacheServiceBound = false;
    }
    resetTimeBlink();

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

    trackTitleView = null;
    seekBar = null;

    hideRefreshAction();
  }

  /**
   * A swatch color of -1 means no swatch, and the control bar keeps its background. A textColor of
   * -1 makes applyThemeColors use the theme's toolbar color.
   */
  @Override
  protected void onToolbarSwatchReady(int swatchColor, int textColor) {
    if (swatchColor != -1) {
      toolbarSwatchColor = swatchColor;
      final LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
      if (layout != null) {
        layout.setBackgroundColor(toolbarSwatchColor);
      }
    }

    applyThemeColors(textColor);
  }

  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  /**
   * Tapping a row plays that track. Negative positions are ignored.
   */
  @Override
  public void onItemClick(int position) {
    if (position < 0) {
      return;
    }

    playTrack(position);
    getEventName();
    getActivityTitleForAnalytics();
    AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498651_aed27300cd");
  }

  /**
   * Asks the PlaylistManager to load the saved file if it is no older than maxAgeMillis. The reply
   * comes as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver, and
   * the latter triggers expandPlaylist.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent intent = new Intent(
        "com.mivorio.dev625086.app643414.Audioplayer_1588498651_aed27300cd.PlaylistManager.action.LOAD",
        null, this, Audioplayer_1588498651_aed27300cd_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * Gives the manager an empty playlist shell, with the key, modes and owner, plus the resource
   * array ids to fill it from. It asks for the result to be saved, then shows the spinner. The
   * result arrives as PLAYLIST_EXPANDED or ERROR.
   */
  private void expandPlaylist() {
    // Expand the playlist with latest published content:
    final Intent intent = new Intent(
        "com.mivorio.dev625086.app643414.Audioplayer_1588498651_aed27300cd.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Audioplayer_1588498651_aed27300cd_PlaylistManager.class);

    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

    expander.key = "Audioplayer_1588498651_aed27300cd/" + "playlist_44";
    expander.kind = Playlist.PlaylistKind.AUTOMATIC;

    expander.shuffleMode = getShuffleMode();
    expander.repeatMode = getRepeatMode();
    expander.ownerClass = getClass().getName();

    // The shell must be set before startService, because the manager reads its current playlist
    // when it handles the intent.
    Audioplayer_1588498651_aed27300cd_PlaylistManager.setCurrentPlaylist(expander.build());

    intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID",
        R.array.Audioplayer_1588498651_aed27300cd_track_files);
    intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Audioplayer_1588498651_aed27300cd_track_titles);
    intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Audioplayer_1588498651_aed27300cd_track_descriptions);
    intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Audioplayer_1588498651_aed27300cd_track_types);
    intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME",
        PLAYLIST_FILENAME);
    intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
        true);
    startService(intent);
    showRefreshAction();
  }

  /**
   * Creates the adapter the first time and afterwards only swaps its playlist, then restores the
   * scroll position. With a service bound, it may start playback.
   */
  private void refreshPlaylistView() {
    if (playlistView == null) {
      return;
    }
    if (playlistView.getAdapter() == null) {
      // Build the playlist view:
      playlistView.setAdapter(new PlaylistAdapter(this, this, this,
          playlist, R.layout.audio_list_row_audioplayer_1588498651_aed27300cd));
    } else {
      final PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }

    restoreListPosition();

    if (playlist != null && audioService != null) {
      // Autoplay starts only when the service is stopped, or paused on a different playlist, so a
      // track already playing or paused here is not interrupted. The index is consumed either way.
      if (autoPlayTrack >= 0) {
        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        // Play only if stopped, or if paused on a different playlist:
        if (audioService.isStopped() ||
            (audioService.isPaused() && !samePlaylist)) {
          playTrack(autoPlayTrack);
        }
        autoPlayTrack = -1;
      } else {
        if (!refreshOnStart) {
          return;
        }
        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        // Play only if stopped, or if paused on a different playlist:
        if (audioService.isStopped() ||
            (audioService.isPaused() && !samePlaylist)) {
          playTrack(0);
        }
      }
      refreshOnStart = false;
    }
  }

  /**
   * The shuffle and repeat modes are stored in this named preferences file. The list position uses
   * the activity's own getPreferences file instead.
   */
  private SharedPreferences getPrefs() {
    SharedPreferences preferences = getSharedPreferences(
        "com.mivorio.dev625086.app643414.AudioActivity",
        Context.MODE_PRIVATE);
    return preferences;
  }

  /**
   * The stored preference comes first, and when absent its default name OFF is used. The playlist,
   * service and OFF fallbacks are therefore reached only when getPrefs yields null. A stored name
   * that is not a RepeatMode constant makes valueOf throw.
   */
  private Playlist.RepeatMode getRepeatMode() {
    Playlist.RepeatMode repeatMode = loadRepeatModePref();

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
   * Resolves the shuffle mode the same way, with SEQUENTIAL as the stored default.
   */
  private Playlist.ShuffleMode getShuffleMode() {
    Playlist.ShuffleMode shuffleMode = loadShuffleModePref();

    if (shuffleMode == null) {
      if (playlist != null) {
        shuffleMode = playlist.shuffleMode;
      } else if (audioService != null) {
        shuffleMode = audioService.getShuffleMode();
      } else {
        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return shuffleMode;
  }

  private Playlist.RepeatMode loadRepeatModePref() {
    final SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      return Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
    }
    return null;
  }

  private Playlist.ShuffleMode loadShuffleModePref() {
    final SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      return Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
    }
    return null;
  }

  /**
   * Scrolls to the first fully visible row saved by saveListPosition, or to 0 when nothing was
   * saved.
   */
  private void restoreListPosition() {
    final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs == null) {
      return;
    }
    final int restoreIndex = prefs.getInt(LIST_INDEX_KEY, 0);
    if (layoutManager != null) {
      layoutManager.scrollToPosition(restoreIndex);
    }
  }

  /**
   * Saves the first fully visible row. NO_POSITION, for example when no row fits entirely on
   * screen, is stored as 0. It also saves the playlist's playback state and current index, and
   * commit writes synchronously.
   */
  private void saveListPosition() {
    if (layoutManager == null) {
      return;
    }
    int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
    if (firstVisibleItem == RecyclerView.NO_POSITION) {
      firstVisibleItem = 0;
    }
    final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs == null) {
      return;
    }
    final SharedPreferences.Editor editor = prefs.edit();
    if (editor == null) {
      return;
    }

    editor.putInt(LIST_INDEX_KEY, firstVisibleItem);
    // Also, store the current track.
    if (playlist != null) {
      editor.putString(PLAYER_STATE_KEY,
          playlist.playbackState.name());
      editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
    }
    editor.commit();
  }

  /**
   * Hands our playlist to the manager as its current one before sending SAVE, because the manager
   * saves whatever it holds as current.
   */
  private void savePlaylist() {
    Intent intent = new Intent(
      "com.mivorio.dev625086.app643414.Audioplayer_1588498651_aed27300cd.PlaylistManager.action.SAVE", null, this,
      Audioplayer_1588498651_aed27300cd_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME",
      PLAYLIST_FILENAME);

    Audioplayer_1588498651_aed27300cd_PlaylistManager.setCurrentPlaylist(playlist);

    startService(intent);
  }

  /**
   * True only when the cache service is bound, the name is non-empty and the file at the service's
   * path exists on disk.
   */
  private boolean isCachedFileAvailable(String fileName) {
    return audioCacheService != null && fileName != null && fileName.length() > 0
        && new File(audioCacheService.getFilePath(fileName)).exists();
  }

  /**
   * Runs on a background thread and reconciles each playlist item's cache record with what is on
   * disk and what the service is playing. It returns whether any record changed so the list can be
   * redrawn. It reads the activity's fields through activity, which the cache connection sets
   * before calling execute.
   */
  final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {
    Audioplayer_1588498651_aed27300cd activity;

    @Override
    protected Boolean doInBackground(Object... objects) {
      Playlist currentPlaylist = activity.playlist;
      AudioService playerService = activity.audioService;
      boolean listChanged = false;
      if (currentPlaylist != null && activity.audioCacheService != null) {
        boolean deleteOnCacheClear = CacheSettings.isCacheEnabled();
        boolean downloadNext = CacheSettings.isAutoDownload();
        // With a service bound, the current item comes from the service only when the service is
        // on this playlist. Otherwise AudioItem.empty() stands in for it.
        if (playerService != null) {
          boolean streamingPlaylist = currentPlaylist.isSamePlaylist(playerService.getPlaylist());
          AudioItem currentItem = streamingPlaylist ? playerService.getCurrentItem() : AudioItem.empty();
          int count = currentPlaylist.size();
          for (int pos = 0; pos < count && !isCancelled(); pos++) {
            AudioItem item = currentPlaylist.getItem(pos);
            if (item != null) {
              String fromUri = item.uri;
              boolean isCurrentItem = item.isSameTrack(currentItem);

              // Does the cache know about this item?
              if (activity.audioCacheService.isDownloaded(fromUri)) {
                CacheItem cacheItem = activity.audioCacheService.getItem(fromUri);
                // A merged record stays merged only while caching is enabled and its file still
                // exists. A downloaded record that is not merged becomes merged under those same
                // conditions, and otherwise is reset to NONE. For example, a downloaded item whose
                // file was deleted ends in NONE.
                if (cacheItem.merged) {
                  if (!(deleteOnCacheClear && activity.isCachedFileAvailable(cacheItem.fileName))) {
                    activity.audioCacheService.setMerged(fromUri, false);
                    listChanged = true;
                  }
                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  if (deleteOnCacheClear && activity.isCachedFileAvailable(cacheItem.fileName)) {
                    activity.audioCacheService.setMerged(fromUri, true);
                  } else {
                    activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
                  }
                  listChanged = true;
                }
                CacheItem.CacheState cacheItemState = cacheItem.state;
                // With auto-download on, queued remote items that are not live are handed to the
                // downloader. A record marked PLAYING or STREAMING that is not the service's
                // current track is corrected to STOPPED.
                if (downloadNext && cacheItemState == CacheItem.CacheState.QUEUED) {
                  if (item.isRemote() && !item.source.isLiveStream()) {
                    activity.audioCacheService.queueDownload(item.uri);
                  }
                } else if ((cacheItemState == CacheItem.CacheState.PLAYING ||
                    cacheItemState == CacheItem.CacheState.STREAMING) && (!streamingPlaylist || !isCurrentItem)) {
                  // Marked as playing or streaming but not really.
                  activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.STOPPED);
                  listChanged = true;
                }
              }

              // The current track's record follows the service: STREAMING or PLAYING while
              // playing, and PAUSED when paused. When the service is stopped the record is left
              // unchanged.
              if (streamingPlaylist && isCurrentItem) {
                CacheItem.CacheState playbackState;
                if (playerService.isPlaying()) {
                  if (playerService.isStreaming()) {
                    playbackState = CacheItem.CacheState.STREAMING;
                  } else {
                    playbackState = CacheItem.CacheState.PLAYING;
                  }
                } else {
                  if (!playerService.isPaused()) {
                    continue;
                  }
                  playbackState = CacheItem.CacheState.PAUSED;
                }
                activity.audioCacheService.setStatus(fromUri, playbackState);
                listChanged = true;
              }
            }
          }
        } else {
          // Without a service only the merged and downloaded rules apply, since nothing can be
          // playing.
          int count = currentPlaylist.size();
          for (int pos = 0; pos < count && !isCancelled(); pos++) {
            AudioItem item = currentPlaylist.getItem(pos);
            if (item != null) {
              String fromUri = item.uri;
              // Does the cache know about this item?
              if (activity.audioCacheService.isDownloaded(fromUri)) {
                CacheItem cacheItem = activity.audioCacheService.getItem(fromUri);
                if (cacheItem.merged) {
                  if (deleteOnCacheClear && activity.isCachedFileAvailable(cacheItem.fileName)) {
                    continue;
                  }
                  activity.audioCacheService.setMerged(fromUri, false);
                } else {
                  if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if (deleteOnCacheClear && activity.isCachedFileAvailable(cacheItem.fileName)) {
                    activity.audioCacheService.setMerged(fromUri, true);
                  } else {
                    activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
                  }
                }
                listChanged = true;
              }
            }
          }
        }
      }
      return listChanged;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean listChanged) {
      // The list is redrawn only when the task was not cancelled and a record changed.
      if (!isCancelled() && listChanged && activity.playlistView != null) {
        final RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Builds "title (album, artist, year)" from the parts that are present. Title "T", album "A",
   * year "Y" gives "T (A, Y)". Artist "B" alone gives "T (B)". A web URL is appended after a
   * space. With no title the URI is used. A non-empty result is wrapped in the listening_to
   * string; an empty one is returned as is.
   */
  private String formatNowPlaying(AudioItem audioItem) {
    String trackInfoLabel = "";
    if (audioItem != null) {
      final String audioTitle = audioItem.title;
      if (audioTitle != null && audioTitle.length() > 0) {
        // They have a title. Do they have an artist? album? year?
        final String artist = audioItem.artist;
        final String album = audioItem.album;
        final String year = audioItem.year;
        final boolean haveAlbum = album != null && album.length() > 0;
        final boolean haveArtist = artist != null && artist.length() > 0;
        final boolean haveYear = year != null && year.length() > 0;
        trackInfoLabel = audioTitle;

        if (haveAlbum || haveArtist || haveYear) {
          trackInfoLabel += " (";

          if (haveAlbum) {
            trackInfoLabel += album;
            if (haveArtist) {
              trackInfoLabel += ", " + artist;
            }
            if (haveYear) {
              trackInfoLabel += ", " + year;
            }
          } else if (haveArtist) {
            trackInfoLabel += artist;
            if (haveYear) {
              trackInfoLabel += ", " + year;
            }
          } else if (haveYear) {
            trackInfoLabel += year;
          }

          trackInfoLabel += ")";
        }

        if (audioItem.isRemote()) {
          if (trackInfoLabel.length() > 0) {
            trackInfoLabel += " ";
          }
          trackInfoLabel += audioItem.uri;
        }
      } else {
        // They didn't define a title. Let's use the URI:
        final String uri = audioItem.uri;

        if (uri != null && uri.length() > 0) {
          trackInfoLabel = audioItem.uri;
        }
      }
    }
    return trackInfoLabel.length() > 0 ? getString(R.string.listening_to, trackInfoLabel) : "";
  }

  /**
   * This can be called from a task listener. The task fields are cleared at once, and the dialog
   * swap is posted to the handler.
   */
  void showTrackInfo(final AudioItem audioItem, final StreamMetadata info) {
    trackInfoTask = null;
    pendingTrackInfoItem = null;
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          removeDialog(3);
          setShoutcastTrackInfo(audioItem, info);
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          shouldQueryShoutcast(audioItem.uri);
        }
      });
    }
  }

  /**
   * Builds the stream section from the metadata. For example, item title Station with song title
   * Live Set gives Station, a blank line, then Live Set. The artist, album and year are cleared,
   * and the description comes from the item.
   */
  private void setShoutcastTrackInfo(AudioItem audioItem, StreamMetadata info) {
    String shoutcastText;
    // info is compared by reference with StreamMetadata.empty(). That instance, or null, yields the
    // plain title and no Shoutcast text.
    if (info != null && info != StreamMetadata.empty()) {
      final String lineSeparator = System.getProperty("line.separator");
      trackInfoTitle = info.getSongTitle().length() > 0
          ? audioItem.title + lineSeparator + lineSeparator + info.getSongTitle() : audioItem.title;
      shoutcastText = new StringBuilder()
          .append(getString(info.online != 0
              ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
          .append(getString(R.string.metadata_current_listeners,
              info.currentListeners, info.uniqueListeners)).append(lineSeparator)
          .append(getString(R.string.metadata_peak_listeners, info.peakListeners)).append(lineSeparator)
          .append(getString(R.string.metadata_max_listeners, info.maxListeners)).append(lineSeparator)
          .append(getString(R.string.metadata_bitrate, info.bitrate)).toString();
    } else {
      trackInfoTitle = audioItem.title;
      shoutcastText = "";
    }
    trackInfoShoutcast = shoutcastText;
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = audioItem.description;
  }

  /**
   * A null URI is never queried. Any other URI is queried unless it equals lastBadHtml.
   */
  private boolean shouldQueryShoutcast(String uri) {
    return uri != null && !uri.equals(lastBadHtml);
  }

  /**
   * Before handing a freshly loaded playlist to the service, this keeps the service's current
   * track selected in it. If the service holds a different, unrelated playlist, the method returns
   * without pushing anything.
   */
  private void syncWithServicePlaylist(Playlist activePlaylist) {
    if (audioService != null && activePlaylist != null) {
      final Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        if (!servicePlaylist.isEqualTo(playlist)) {
          if (!servicePlaylist.isSamePlaylist(activePlaylist)) {
            return;
          }
          // Keep the track the service is on selected in the new playlist.
          int trackIndex = servicePlaylist.getCurrentIndex();
          // The service's own index is trusted only if the item at that index matches the
          // service's current item. Otherwise the item is looked up in the new list, first as an
          // item and then by URI, and stays unmatched, -1, when neither is found.
          if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex),
              audioService.getCurrentItem())) {
            final AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
              trackIndex = activePlaylist.indexOf(audioItem);
              if (trackIndex == -1) {
                trackIndex = activePlaylist.indexOfUri(audioItem.uri);
              }
            } else {
              trackIndex = -1;
            }
          }
          if (activePlaylist.isValidIndex(trackIndex)) {
            activePlaylist.setCurrentIndex(trackIndex);
          }
        }
        // The new list takes the service's playback state. It is then always handed to the
        // service, including when the service had no playlist.
        activePlaylist.playbackState = audioService.getState();
      }
      audioService.setPlaylist(activePlaylist);
      audioService.startIndex = 0;
    }
  }

  private void updateModeIndicators() {
    updateShuffleIndicator(getShuffleMode());
    updateRepeatIndicator(getRepeatMode());
  }

  /**
   * True only when both exist and the service's playlist is this one. Most UI updates from the
   * service depend on this check.
   */
  private boolean isPlayingPlaylist() {
    if (audioService == null || playlist == null) {
      return false;
    }

    return playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * Records the request, then makes sure storage permission is held. When permission is missing, a
   * rationale dialog may come first, and the request uses the pending code, with the result
   * handled in onRequestPermissionsResult. When permission is held, the code is mapped to its
   * RingtoneManager type and the service is started at once. A code outside the three types does
   * nothing but clear the pending state.
   */
  private void setRingtoneWithPermission(int ringtoneType, int position) {
    pendingRequestCode = ringtoneType;
    pendingTrackIndex = position;
    if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      // Should we show an explanation?
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showConfirmDialog(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(Audioplayer_1588498651_aed27300cd.this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        pendingRequestCode);
                    break;
                  case DialogInterface.BUTTON_NEGATIVE:
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                    break;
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
      } else {
        ActivityCompat.requestPermissions(this,
            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
            ringtoneType);
      }
    } else {
      switch (ringtoneType) {
        case PERMISSION_REQUEST_RINGTONE:
          setRingtoneFromTrack(position, RingtoneManager.TYPE_RINGTONE);
          break;
        case PERMISSION_REQUEST_NOTIFICATION:
          setRingtoneFromTrack(position, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case PERMISSION_REQUEST_ALARM:
          setRingtoneFromTrack(position, RingtoneManager.TYPE_ALARM);
          break;
      }
      pendingRequestCode = -1;
      pendingTrackIndex = -1;
    }
  }

  /**
   * Write-settings access needs a runtime check only from API 23 (M) on. Older versions always
   * report true.
   */
  private boolean canWriteSettings() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return Settings.System.canWrite(this);
    }
    return true;
  }

  /**
   * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE counts as no
   * phone.
   */
  private boolean hasTelephony() {
    final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return tm == null || TelephonyManager.PHONE_TYPE_NONE != tm.getPhoneType();
  }

  private static boolean isExternalStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * Keeps the request pending and opens the system write-settings screen for this package.
   * onActivityResult continues from there. Cancel or dismissal clears the pending request.
   */
  private void requestWriteSettingsPermission(int requestId, final int position) {
    pendingRequestCode = requestId;
    pendingTrackIndex = position;
    // The modify settings permission is missing. Ask for it.
    showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:com.mivorio.dev625086.app643414"));
            startActivityForResult(intent, MODIFY_SETTINGS_REQUEST);
            break;
          case DialogInterface.BUTTON_NEGATIVE:
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
            break;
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

  /**
   * The same listener handles both buttons, and it tells them apart by the which argument.
   */
  private void showConfirmDialog(String message, DialogInterface.OnClickListener handler,
                                 DialogInterface.OnCancelListener cancelHandler) {
    new AlertDialog.Builder(this)
      .setMessage(message)
      .setPositiveButton(android.R.string.ok, handler)
      .setNegativeButton(android.R.string.cancel, handler)
      .setOnCancelListener(cancelHandler)
      .create()
      .show();
  }

  /**
   * Throws for any type other than ringtone, notification or alarm. The callers pass only those
   * three.
   */
  private String getRingtoneTypeName(int ringtoneType) {
    String ringtoneTypeDescription;
    switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE:
        ringtoneTypeDescription = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        ringtoneTypeDescription = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        ringtoneTypeDescription = getString(R.string.alarm_sound);
        break;
      default: {
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
    }

    return ringtoneTypeDescription;
  }

  /**
   * One Toast instance is reused, so a rapid second message replaces the first instead of queuing
   * behind it.
   */
  private void showToast(String message) {
    if (message != null && message.length() > 0) {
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
   * Sets the mode on our playlist and on the service's playlist, shuffling each when the mode is
   * SHUFFLE. The service's list is reshuffled only when it is not already in the same order as
   * ours. The mode is saved, and a toast appears only when a message is given.
   */
  private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
    if (playlist != null) {
      playlist.shuffleMode = shuffleMode;
      if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    final Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
    if (serviceList != null) {
      serviceList.shuffleMode = shuffleMode;
      if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
        if (playlist == null ? true : !serviceList.hasSameOrder(playlist)) {
          serviceList.shuffle();
        }
      }
    }
    updateShuffleIndicator(shuffleMode);

    final SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", shuffleMode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Applies the repeat mode to the service and the playlist, updates the indicator and saves the
   * choice. A null message, as from the options menu, shows no toast.
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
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
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Works out the active color, which is the toolbar color from the theme, or controlColor when
   * that is not -1. The inactive color is the theme accent derived from it. Transport controls and
   * times get the active color and the mode indicators start with the inactive one. The indicator
   * updaters later retint them per mode.
   */
  private void applyThemeColors(final int controlColor) {
    if (controlColor == -1) {
      final int theme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
      if (theme != 0) {
        activeColor = ThemeUtils.getToolbarColor(ThemeUtils.getThemedContext(this, theme));
      }
    } else {
      activeColor = controlColor;
    }
    inactiveColor = activeColor;
    final int theme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
    if (theme != 0) {
      inactiveColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, theme), activeColor);
    }

    final ImageView playButton = (ImageView) findViewById(R.id.play);
    if (playButton != null) {
      playButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }

    final ImageView pauseButton = (ImageView) findViewById(R.id.pause);
    if (pauseButton != null) {
      pauseButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }

    final TextView titleText = (TextView) findViewById(R.id.track_title);
    if (titleText != null) {
      titleText.setTextColor(activeColor);
    }
    final TextView currentTimeText = (TextView) findViewById(R.id.time_current);
    if (currentTimeText != null) {
      currentTimeText.setTextColor(activeColor);
    }
    final ImageView rewindButton = (ImageView) findViewById(R.id.prev);
    if (rewindButton != null) {
      rewindButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    final ImageView ffButton = (ImageView) findViewById(R.id.next);
    if (ffButton != null) {
      ffButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
    if (shuffleIndicator != null) {
      shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
    }
    final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeatIndicator != null) {
      repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
    }
    final TextView totalTimeText = (TextView) findViewById(R.id.time_total);
    if (totalTimeText != null) {
      totalTimeText.setTextColor(activeColor);
    }
  }

  /**
   * Expands the refresh item's action view as a spinner. If the menu does not exist yet, it only
   * sets refreshPending for onCreateOptionsMenu.
   */
  private void showRefreshAction() {
    if (refreshMenuItem != null) {
      // Start animation:
      MenuItemCompat.expandActionView(refreshMenuItem);
      refreshPending = false;
    } else {
      // Need to do this once the menu exists:
      refreshPending = true;
    }
  }

  /**
   * Collapses the spinner if the item exists, and always clears the deferred request.
   */
  private void hideRefreshAction() {
    if (refreshMenuItem != null) {
      MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    refreshPending = false;
  }

  private void setTotalTimeText(String text) {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }

    if (totalTimeView != null) {
      totalTimeView.setText(text);
    }
  }

  /**
   * OFF shows the repeat icon in the inactive color, ONE_TRACK the repeat-one icon in the active
   * color, and ALL_TRACKS the repeat icon in the active color.
   */
  private void updateRepeatIndicator(Playlist.RepeatMode mode) {
    final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeatIndicator != null) {
      switch (mode) {
        case OFF:
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
          break;
        case ONE_TRACK:
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
          repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
          break;
        case ALL_TRACKS:
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
          repeatIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
          break;
        default:
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
          break;
      }
    }
  }

  /**
   * SHUFFLE only retints the indicator active and keeps its current icon. SEQUENTIAL and any other
   * mode reset the icon and tint it inactive.
   */
  private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
    final ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (shuffleIndicator != null) {
      switch (shuffleMode) {
        case SEQUENTIAL:
          shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
          break;
        case SHUFFLE:
          shuffleIndicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
          break;
        default:
          shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
      }
    }
  }

  /**
   * Exactly one of play and pause is visible. Pause shows only while playing and while the service
   * is on this playlist.
   */
  private void updatePlayPauseButtons(boolean playing) {
    final boolean showPause = playing && isPlayingPlaylist();
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Looks the seek bar up again on each call, since onStop clears it. When the service is on this
   * playlist, it syncs the range, position, times and title, starts the progress loop while
   * playing and enables seeking. Otherwise it resets everything to the idle no-track display.
   */
  private void updatePlaybackUi() {
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar == null) {
      return;
    }
    if (audioService != null && isPlayingPlaylist()) {
      seekBar.setEnabled(true);
      if (audioService.isPrepared()) {
        seekBar.setMax(audioService.getDuration());
        // The title is taken from the service only while none is shown or it is the no_track text,
        // so an error or broadcast title already on screen is kept.
        if (trackTitleView == null || currentTrackTitle == null
            || currentTrackTitle.equals(getString(R.string.no_track))) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        final int position = audioService.getPosition();
        final String timeText;
        if (position != -1) {
          seekBar.setProgress(position);
          timeText = TimeFormatter.format(position);
        } else {
          seekBar.setProgress(0);
          timeText = "0:00";
        }
        setCurrentTimeText(timeText);
        final int duration = audioService.getDuration();
        setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");
        if (audioService.isPlaying()) {
          seekBar.postDelayed(progressUpdater, 1000L);
        }
      } else {
        seekBar.setProgress(0);
      }
      // User drags seek the service only while it is still on this playlist. The time label
      // follows the thumb either way.
      seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
          if (fromUser && audioService != null) {
            if (isPlayingPlaylist()) {
              audioService.seekTo(progress);
            }
            setCurrentTimeText(TimeFormatter.format(progress));
          }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
      });
      updatePlayPauseButtons(audioService.isPlaying());
      return;
    }
    seekBar.setEnabled(false);
    seekBar.setProgress(0);
    updatePlayPauseButtons(false);
    setCurrentTimeText("0:00");
    setTotalTimeText("0:00");
    setTrackTitle(getString(R.string.no_track));
    resetTimeBlink();
    final RecyclerView.Adapter adapter = playlistView.getAdapter();
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Finds the seek bar if needed, sets it to 0 and shows 0:00.
   */
  private void resetSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
  }

  private void startTimeBlink() {
    if (timeBlinker != null) {
      timeBlinker.start();
    }
  }

  /**
   * Does nothing until the time label has been looked up, since there is nothing yet to make
   * visible.
   */
  private void resetTimeBlink() {
    if (timeBlinker != null && currentTimeView != null) {
      timeBlinker.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Sets the current index first so the list and the service agree. Then it pushes the playlist
   * and sends play for that track. If the service is not bound yet, it binds with the same intent,
   * and the connection callback refreshes the UI.
   */
  private void playTrack(final int trackNumber) {
    if (playlist != null) {
      playlist.setCurrentIndex(trackNumber);
    }
    final PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
    final AudioItem audioItem = adapter != null ?
        (AudioItem) adapter.getItem(trackNumber) : null;
    // With no adapter item at that index or no service, only the current index changes.
    if (audioItem == null || audioService == null) {
      return;
    }

    audioService.setPlaylist(playlist);
    audioService.startIndex = 0;
    audioService.setAutoStart(false);

    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", trackNumber);
    startService(intent);

    // Clearing the cached title view makes the next setTrackTitle look it up again.
    trackTitleView = null;
    if (serviceBound) {
      updatePlaybackUi();
    } else {
      serviceBinding = true;
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  private void setCurrentTimeText(String s) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }

    if (currentTimeView != null) {
      currentTimeView.setText(s);
    }
  }

  /**
   * The title is remembered even when its view is missing. onSaveInstanceState and the no_track
   * checks rely on that copy.
   */
  private void setTrackTitle(String title) {
    currentTrackTitle = title;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  /**
   * Builds the event name audio_event.
   */
  private static String getEventName() {
    return "Audio".toLowerCase() + "_event";
  }

  /**
   * Sets a track as the ringtone, notification sound or alarm sound.
   */
  private void setRingtoneFromTrack(int trackNumber, int ringtoneType) {
    // The checks run in this order: storage mounted, playlist present, valid index, not a live
    // stream, then telephony for the ringtone type only. Each failure shows its own toast and
    // stops.
    final boolean externalStorageMounted = isExternalStorageMounted();
    if (!externalStorageMounted) {
      Toast.makeText(this,
          getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
          Toast.LENGTH_LONG).show();
      return;
    }

    if (playlist != null) {
      final AudioItem audioItem = playlist.isValidIndex(trackNumber) ?
          playlist.getItem(trackNumber) : null;
      if (audioItem != null) {
        if (audioItem.source.isLiveStream()) {
          // Live streams cannot be used as a ringtone.
          Toast.makeText(this,
              getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
              Toast.LENGTH_LONG).show();
          return;
        }

        if (!hasTelephony()) {
          if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this,
                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
          }
        }

        // SetRingtoneService does the work from the item, the playlist folder and the type. It
        // reports back with broadcasts that SetRingtoneReceiver listens for.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_ITEM", audioItem);
        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
      } else {
        Toast.makeText(this,
            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this,
          R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Updates the controls from the service's broadcasts, and ignores every broadcast while the
   * service is not on this playlist.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if (!isPlayingPlaylist()) {
        return;
      }
      if ("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED".equals(action)) {
        final String playbackState = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.STATE");
        intent.getIntExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);

        // The state extra must name an AudioService.PlaybackState constant, or valueOf throws.
        // Preparing shows the new title and a pause button at 0:00, Stopped resets to idle,
        // Playing resyncs the whole UI, and Paused starts the time blink.
        switch (AudioService.PlaybackState.valueOf(playbackState)) {
          case Preparing:
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);
            resetTimeBlink();
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTimeText("0:00");
            break;

          case Stopped:
            resetSeekBar();
            updatePlayPauseButtons(false);
            resetTimeBlink();
            if (currentTrackTitle != null
                && !currentTrackTitle.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;

          case Playing:
            updatePlaybackUi();
            updatePlayPauseButtons(true);
            resetTimeBlink();
            break;

          case Paused:
            updatePlayPauseButtons(false);
            startTimeBlink();
            break;

          default:
            break;
        }
        // The list is redrawn after every state change so the rows' playing markers follow the
        // service.
        final RecyclerView.Adapter adapter = playlistView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED".equals(action)) {
        if (seekBar != null) {
          // A missing position extra counts as 0.
          final int seekTime = intent.getIntExtra("com.mivorio.dev625086.app643414.extra.SEEK_POSITION", 0);
          seekBar.setProgress(seekTime);
          setCurrentTimeText(TimeFormatter.format(seekTime));
        }
      } else if ("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlaying = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.NOW_PLAYING_TEXT");
        // Empty text shows no_track. While the service is stopped, new text is blanked unless the
        // shown title is no_track.
        if (nowPlaying == null || nowPlaying.length() == 0) {
          nowPlaying = getString(R.string.no_track);
        } else {
          // Don't show the text if playback has stopped.
          if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
            if (currentTrackTitle != null) {
              if (!currentTrackTitle.equals(getString(R.string.no_track))) {
                nowPlaying = "";
              }
            }
          }
        }
        setTrackTitle(nowPlaying);
      } else if ("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.mivorio.dev625086.app643414.broadcast.ERROR".equals(action)) {
        // Service errors replace the title text, and a null message is ignored.
        final String errorMessage = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          setTrackTitle(errorMessage);
        }
      }
    }
  }

  public class SetRingtoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if ("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.mivorio.dev625086.app643414.SetRingtoneService.ERROR".equals(action)) {
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }

  /**
   * Handles the PlaylistManager's replies to load, expand and save requests.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if ("com.mivorio.dev625086.app643414.Audioplayer_1588498651_aed27300cd.PlaylistManager.broadcast.PLAYLIST_LOADED"
          .equals(action)) {
        // matchFound is computed against the old playlist before it is replaced. It is true when
        // the service has no playlist or is playing the one being replaced, and only then is the
        // new list pushed to it.
        boolean matchFound = audioService != null && (audioService.getPlaylist() == null
            || audioService.getPlaylist().isSamePlaylist(playlist));
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        final Playlist loadedPlaylist = Audioplayer_1588498651_aed27300cd_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
          // The loaded list takes the saved repeat and shuffle modes, is synced with the service
          // and shown. It is then saved back, and the UI is refreshed, with the blink resumed if
          // the service is paused on it.
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncWithServicePlaylist(playlist);
          refreshPlaylistView();
          updateModeIndicators();

          savePlaylist();

          // Also push the playlist to the service if it is playing this one.
          if (matchFound) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
          }

          updatePlaybackUi();

          if (audioService != null && isPlayingPlaylist()
              && audioService.getState() == AudioService.PlaybackState.Paused) {
            startTimeBlink();
          }
        }
      } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498651_aed27300cd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
          .equals(action)) {
        // Couldn't load the playlist. Let's make it.
        expandPlaylist();
      } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498651_aed27300cd.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action)) {
        // Playlist expanded. Reload it:
        boolean matchFound = audioService != null && (audioService.getPlaylist() == null
            || audioService.getPlaylist().isSamePlaylist(playlist));
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        final Playlist loadedPlaylist = Audioplayer_1588498651_aed27300cd_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncWithServicePlaylist(playlist);
          refreshPlaylistView();
          updateModeIndicators();

          // Also push the playlist to the service if it is playing this one.
          if (matchFound) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
          }
        }
        hideRefreshAction();
      } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498651_aed27300cd.PlaylistManager.broadcast.PLAYLIST_SAVED"
          .equals(action)) {
      } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498651_aed27300cd.PlaylistManager.broadcast.ERROR"
          .equals(action)) {
        // On ERROR only ERROR_EXPANDING has an effect, which is to hide the spinner. A status name
        // that is not a PlaylistStatus constant makes valueOf throw.
        final String status = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS");
        if (status != null) {
          final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
          switch (playlistStatus) {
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
}
