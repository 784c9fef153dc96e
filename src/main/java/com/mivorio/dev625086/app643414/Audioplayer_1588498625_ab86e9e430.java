/*
 * Shows a playlist of audio tracks in a RecyclerView with play, pause, seek, shuffle and repeat
 * controls, and drives playback through a bound AudioService and downloads through a bound
 * AudioCacheService. The playlist is either built at once from resource arrays or loaded and
 * expanded by the companion PlaylistManager service, whose results come back as local broadcasts
 * to PlaylistManagerReceiver. Playback changes reach the screen through AudioServiceReceiver
 * broadcasts and through a runnable that polls the position every second while playing. Shuffle
 * and repeat modes are stored in a private preferences file and applied to both this activity's
 * playlist and the service's. Context-menu actions for ringtones pass through a write-settings
 * check and a storage permission before SetRingtoneService is started. Bindings and receivers are
 * made in onStart and released in onStop, and CacheSyncTask reconciles cache records with the
 * files on disk once the cache service connects.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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

public class Audioplayer_1588498625_ab86e9e430 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {

  /**
   * Receives the audio service's local broadcasts, registered in onStart and unregistered in
   * onStop. Every action is ignored unless the service currently holds this activity's playlist,
   * so playback of another list never touches these controls.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Returning early also covers the time before binding and before the playlist loads, because
      // isPlayingPlaylist is false while audioService or playlist is null.
      if (!isPlayingPlaylist()) {
        return;
      }
      if ("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.STATE");
        intent.getIntExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
        // Enum.valueOf throws when the name is null or not a PlaybackState constant, so every
        // STATE_CHANGED broadcast must carry a valid state name in the STATE extra.
        AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
        switch (state) {
          // A new track is being prepared: the title comes straight from the service, and the seek
          // bar and elapsed time start again from zero because no position is known yet.
          case Preparing: {
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);
            resetTimeDisplay();
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTime("0:00");

            break;
          }
          // updateSeekBarState reloads duration, position and title from the service and, while
          // playing, posts progressUpdater again so the elapsed time keeps moving.
          case Playing: {
            updateSeekBarState();
            updatePlayPauseButtons(true);
            resetTimeDisplay();

            break;
          }
          // Pausing starts the blink timer, which toggles the elapsed-time view between visible
          // and invisible until resetTimeDisplay stops it.
          case Paused: {
            updatePlayPauseButtons(false);
            if (blinkHandler != null) {
              blinkHandler.start();
            }
            break;
          }
          case Stopped: {
            // seekBar is set to null in onStop, so after a restart it may need to be found again
            // before it can be reset.
            if (seekBar == null) {
              seekBar = (SeekBar) findViewById(R.id.seekbar);
            }
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTime("0:00");
            updatePlayPauseButtons(false);
            resetTimeDisplay();

            // statusText mirrors the last text given to setTrackTitle; the title is blanked only
            // when it is not already the no-track string, so that message stays on screen.
            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }

            break;
          }
          default:
            break;
        }
        // The list is redrawn after every state change so rows can show the current track's new
        // state; recyclerView is set in onCreate before any receiver is registered.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED".equals(action)) {
        if (seekBar != null) {
          // The position uses the same unit as the seek bar, whose maximum updateSeekBarState sets
          // from audioService.getDuration; a missing extra reads as 0.
          int position = intent.getIntExtra("com.mivorio.dev625086.app643414.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setCurrentTime(TimeFormatter.format(position));
        }
      } else if ("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.NOW_PLAYING_TEXT");
        // A missing or empty text falls back to the no-track string; a real text is blanked while
        // the service is stopped, matching what the Stopped branch above does to the title.
        if (text == null || text.length() == 0) {
          text = getString(R.string.no_track);
        } else {
          if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
            text = "";
          }
        }
        setTrackTitle(text);
      } else if ("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.mivorio.dev625086.app643414.broadcast.ERROR".equals(action)) {
        // Message from play service
        String message = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.ERROR_MESSAGE");
        // Error messages from the service replace the track title; a broadcast without a message
        // leaves the title unchanged.
        if (message != null) {
          setTrackTitle(message);
        }
      }
    }
  }

  /**
   * Runs off the UI thread to bring each track's cache record in line with the files on disk and
   * with what the service is playing, and reports whether any record changed. The player field
   * must be set before execute; cacheConnection does that, and onStop cancels the task.
   */
  final class CacheSyncTask extends AsyncTask {

    Audioplayer_1588498625_ab86e9e430 player;

    @Override
    protected final Object doInBackground(Object[] params) {
      // The three references are read once from the activity at the start, so the loop works on
      // the same playlist, cache service and audio service throughout.
      Playlist currentPlaylist = player.playlist;
      AudioCacheService cache = player.audioCacheService;
      AudioService service = player.audioService;
      boolean changed = false;
      // Without a playlist or a connected cache service there is nothing to compare, and false is
      // returned so onPostExecute does not redraw.
      if (currentPlaylist == null || cache == null) {
        if (currentPlaylist != null) {
          AudioCacheService cacheService = cache;
        }
        return changed;
      }

      boolean cacheEnabled = CacheSettings.isCacheEnabled();
      // When this flag is set, tracks whose cache state is QUEUED are handed to queueDownload
      // again on each sync, skipping local tracks and live streams.
      boolean wifiOnly = CacheSettings.isAutoDownload();
      if (service != null) {
        // When the service holds a different playlist, the current item is AudioItem.empty(), so
        // the current-track test compares against an empty item rather than a track from another
        // list.
        boolean sameList = currentPlaylist.isSamePlaylist(service.getPlaylist());
        AudioItem currentItem = sameList ? service.getCurrentItem() : AudioItem.empty();
        int trackCount = currentPlaylist.size();
        // The loop checks isCancelled before each track so a cancel from onStop ends it early;
        // whatever changed so far is still returned.
        for (int i = 0; i < trackCount && !isCancelled(); i++) {
          AudioItem item = currentPlaylist.getItem(i);
          if (item != null) {
            String trackUri = item.uri;
            boolean isCurrentTrack = item.isSameTrack(currentItem);
            if (cache.isDownloaded(trackUri)) {
              CacheItem cacheItem = cache.getItem(trackUri);
              // A merged record stays merged only while caching is enabled and its named file
              // exists under cache.getFilePath; otherwise the merge flag is dropped and the change
              // is counted.
              if (cacheItem.merged) {
                boolean trackAvailable = cacheEnabled && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cache.getFilePath(cacheItem.fileName)).exists();
                if (!trackAvailable) {
                  // Cache file has been deleted
                  cache.setMerged(trackUri, false);
                  changed = true;
                }
              } else {
                // A downloaded but not yet merged record is merged when its file is present,
                // otherwise reset to NONE; both outcomes count as a change so the list gets
                // redrawn.
                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  if (cacheEnabled && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cache.getFilePath(cacheItem.fileName)).exists()) {
                    cache.setMerged(trackUri, true);
                  } else {
                    cache.setStatus(trackUri, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
              }
              // cacheState is read from the CacheItem fetched before setMerged or setStatus ran,
              // so the checks below see the state as it was at the start of this track's pass.
              CacheItem.CacheState cacheState = cacheItem.state;
              if (wifiOnly && cacheState == CacheItem.CacheState.QUEUED) {
                if (item.isRemote() && !item.source.isLiveStream()) {
                  cache.queueDownload(item.uri);
                }
              } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                if (!sameList || !isCurrentTrack) {
                  // Not the track being played, so mark it stopped
                  cache.setStatus(trackUri, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
            }
            // The service's current track of this same list gets its status from live playback:
            // streaming gives STREAMING, other playing gives PLAYING, paused gives PAUSED. This
            // runs whether or not the track is downloaded.
            if (sameList && isCurrentTrack) {
              CacheItem.CacheState cacheState;
              AudioCacheService cacheService;
              if (service.isPlaying()) {
                if (service.isStreaming()) {
                  cacheService = cache;
                  cacheState = CacheItem.CacheState.STREAMING;
                } else {
                  cacheService = cache;
                  cacheState = CacheItem.CacheState.PLAYING;
                }
              } else if (service.isPaused()) {
                cacheService = cache;
                cacheState = CacheItem.CacheState.PAUSED;
              } else {
                // Any other service state, such as stopped, moves on to the next track without
                // writing a status.
                continue;
              }
              cacheService.setStatus(trackUri, cacheState);
              changed = true;
            }
          }
        }
      } else {
        // With no bound audio service only the file checks run, since there is no playback to
        // derive PLAYING, STREAMING or PAUSED from.
        int trackCount = currentPlaylist.size();
        for (int i = 0; i < trackCount && !isCancelled(); i++) {
          AudioItem item = currentPlaylist.getItem(i);
          if (item != null) {
            String trackUri = item.uri;
            if (cache.isDownloaded(trackUri)) {
              CacheItem cacheItem = cache.getItem(trackUri);
              if (cacheItem.merged) {
                boolean trackAvailable = cacheEnabled && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cache.getFilePath(cacheItem.fileName)).exists();
                if (!trackAvailable) {
                  // Cache file has been deleted
                  cache.setMerged(trackUri, false);
                  changed = true;
                }
              } else {
                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  if (cacheEnabled && cache != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(cache.getFilePath(cacheItem.fileName)).exists()) {
                    cache.setMerged(trackUri, true);
                  } else {
                    cache.setStatus(trackUri, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
              }
            }
          }
        }
      }
      return changed;
    }

    @Override
    protected final void onCancelled() {

    }

    /**
     * Runs on the UI thread; the cast is to Boolean because doInBackground autoboxes its boolean
     * result. The list is redrawn only for a task that was not cancelled and changed something.
     */
    @Override
    protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean) result;
      if (!isCancelled() && changed) {
        if (player.recyclerView != null) {
          RecyclerView.Adapter adapter = player.recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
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

  /**
   * Receives the playlist manager's local broadcasts for loaded, not-loaded, expanded, saved and
   * error outcomes, registered in onStart and unregistered in onStop.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev625086.app643414.Audioplayer_1588498625_ab86e9e430.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Worked out before the playlist field is replaced: true when the service has no playlist
        // or holds the old one, so the service is moved to the new list only in those cases.
        boolean playingCurrentList = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
        // The modes are read before the switch so the new list inherits them; getRepeatMode and
        // getShuffleMode prefer the stored preferences over any playlist.
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        // The manager passes its result through a static current playlist rather than through the
        // broadcast extras.
        Playlist list = Audioplayer_1588498625_ab86e9e430_PlaylistManager.getCurrentPlaylist();
        if (list != null) {
          playlist = list;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          // expandPlaylistInline hands the new list to the service and carries over the index of
          // the track being played, then setupAdapter shows it and restores the scroll position.
          expandPlaylistInline(playlist);
          setupAdapter();
          updateShuffleIndicator(getShuffleMode());
          updateRepeatIndicator(getRepeatMode());

          // Only the LOADED path saves; an expansion started by expandPlaylist already asks the
          // manager to save afterwards through SAVE_AFTER_EXPANDING.
          savePlaylist();

          if (playingCurrentList) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
          }
          updateSeekBarState();
          // If the service is paused on this list, the elapsed time goes back to blinking, since
          // the refresh in updateSeekBarState may have reset it.
          if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
            if (blinkHandler != null) {
              blinkHandler.start();
            }
          }
        }
      } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498625_ab86e9e430.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // A list that could not be loaded is rebuilt from the resource arrays by asking the
        // manager to expand it.
        expandPlaylist();
      } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498625_ab86e9e430.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        boolean playingCurrentList = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist list = Audioplayer_1588498625_ab86e9e430_PlaylistManager.getCurrentPlaylist();
        if (list != null) {
          playlist = list;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          expandPlaylistInline(playlist);
          setupAdapter();
          updateShuffleIndicator(getShuffleMode());
          updateRepeatIndicator(getRepeatMode());

          if (playingCurrentList) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
          }
        }
        // The refresh spinner is stopped even when the manager returns no playlist.
        hideRefreshAction();
      } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498625_ab86e9e430.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498625_ab86e9e430.PlaylistManager.broadcast.ERROR".equals(action)) {
        String statusText = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS");
        if (statusText != null) {
          // valueOf throws when the STATUS extra is not a PlaylistStatus name; only
          // ERROR_EXPANDING has an effect, stopping the refresh spinner.
          PlaylistStatus status = PlaylistStatus.valueOf(statusText);
          switch (status) {
            case ERROR_EXPANDING: {
              hideRefreshAction();
              break;
            }
            default:
              break;
          }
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

  private static boolean initialised = true;
  private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

  private int themeColor;
  /**
   * Last text shown as the track title; it is saved in the instance state and compared with the
   * no-track string to decide whether a new title may overwrite it.
   */
  private String statusText;
  /**
   * Taken from the LocalBinder when the service connects and set to null only in onDestroy, so
   * after onStop unbinds it can still refer to the last service object.
   */
  private AudioService audioService;
  private AudioServiceReceiver audioServiceReceiver;
  /**
   * Holds bindService's return value, so a bind that fails is tried again on the next onStart.
   */
  private boolean cacheBound;
  private AudioCacheService audioCacheService;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  private LocalBroadcastManager broadcastManager;
  private CacheSyncTask cacheSyncTask;
  private View trackInfoView;

  /**
   * Contents of track-info dialog 2, written by showTrackInfo and saved in the instance state so a
   * recreated dialog shows the same text and scroll offset.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * The track whose details are being fetched while progress dialog 3 is up; it is saved as a
   * parcelable so a recreated activity starts the fetch again.
   */
  AudioItem pendingTrackItem;
  TrackInfoTask trackInfoTask;
  /**
   * URI of the last live stream whose metadata came back empty; isNewHtml rejects that URI so its
   * details are shown empty without another fetch.
   */
  volatile String lastBadHtml;
  private boolean playlistExpandable;
  private boolean autoPlayPending;
  private boolean retainingInstance;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * Refresh menu item whose action view shows progress; null until the options menu is built or
   * when the menu has no refresh action.
   */
  private MenuItem refreshMenuItem;
  /**
   * Set when the spinner is wanted before the menu item exists; onCreateOptionsMenu starts it once
   * the item is found.
   */
  private boolean progressStartPending;
  /**
   * True when the playlist can be expanded, which keeps the refresh item in the options menu.
   */
  private boolean needRefreshAction;
  boolean showingTrackInfo;
  private Playlist playlist;
  private AudioCacheApi loadTask;
  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView totalTimeView;
  private TextView titleView;
  private ImageButton playButton;
  private ImageButton pauseButton;

  /**
   * -1 until onCreate reads the app id from AppIdentity; used for the app name in share texts.
   */
  int identity = -1;

  /**
   * A tone request kept across the permission dialogs and the write-settings screen: the menu
   * group (1, 2 or 3) and the track index, with -1 meaning none pending. Both are saved in the
   * instance state.
   */
  private int ringtoneType = -1;
  private int trackIndex = -1;
  private PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;

  // ... Colour stuff
  private int toolbarColor = -536870913;
  private int tintColor = -536870913;

  /**
   * Flags that decide which context-menu entries are offered and which selected groups are acted
   * on.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = false;
  private boolean showShareAction = false;

  /**
   * serviceBound is set once the connection arrives; bindRequested is set as soon as bindService
   * is called, so onStart does not bind twice while a connection is still pending.
   */
  private boolean serviceBound = false;
  private boolean bindRequested = false;

  private boolean blinkOn = false;
  private final Handler handler = new Handler();
  /**
   * Display rotation captured in onCreate.
   */
  private int lastRotation = -1;
  /**
   * Track index from the launch intent's AutoPlayTrack extra, -1 when absent; it is played once
   * the service and playlist are both ready and then reset to -1.
   */
  private int autoPlayTrack = -1;

  /**
   * Builds the share text for a track: "Song (Artist, Album, Year)" with only the parts that are
   * present, then a space and the URI for remote tracks. For title "Song", no artist, album "Hits"
   * and year "1999" the text is "Song (Hits, 1999)"; with no title only the URI is used. A
   * non-empty result is wrapped in the listening_to string, otherwise "" is returned.
   */
  private String buildNowPlayingText(AudioItem item) {
    String formatted = "";
    if (item != null) {
      String title = item.title;
      if (title != null && title.length() > 0) {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        if (hasArtist || hasAlbum || hasYear) {
          formatted = title + " (";
          if (hasArtist) {
            formatted += artist;
            if (hasAlbum) {
              formatted += ", " + album;
            }
            if (hasYear) {
              formatted += ", " + year;
            }
          } else if (hasAlbum) {
            formatted += album;
            if (hasYear) {
              formatted += ", " + year;
            }
          } else if (hasYear) {
            formatted += year;
          }
          formatted += ")";
        } else {
          formatted = title;
        }
        if (item.isRemote()) {
          if (formatted.length() > 0) {
            formatted += " ";
          }
          formatted += item.uri;
        }
      } else {
        String uri = item.uri;
        if (uri != null && uri.length() > 0) {
          formatted = item.uri;
        }
      }
    }
    return formatted.length() > 0 ? getString(R.string.listening_to, formatted) : "";
  }

  /**
   * Before API 23 there is no per-app write-settings grant to check, so writing is treated as
   * allowed.
   */
  private boolean canWriteSettings() {
    boolean writeAllowed = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      writeAllowed = Settings.System.canWrite(this);
    }
    return writeAllowed;
  }

  /**
   * Asks the playlist manager to rebuild the list from the track resource arrays. An empty shell
   * with the key, kind, modes and owner class is built first and placed as the manager's current
   * playlist, and the request asks for a save afterwards. The outcome returns as a
   * PLAYLIST_EXPANDED or ERROR broadcast, and the refresh spinner runs until then.
   */
  private void expandPlaylist() {
    Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498625_ab86e9e430.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1588498625_ab86e9e430_PlaylistManager.class);
    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
    expander.key = "Audioplayer_1588498625_ab86e9e430/playlist_5";
    expander.kind = Playlist.PlaylistKind.AUTOMATIC;
    expander.shuffleMode = getShuffleMode();
    expander.repeatMode = getRepeatMode();
    expander.ownerClass = getClass().getName();
    Playlist playlist = expander.build();
    Audioplayer_1588498625_ab86e9e430_PlaylistManager.setCurrentPlaylist(playlist);
    intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1588498625_ab86e9e430_track_files);
    intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1588498625_ab86e9e430_track_titles);
    intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588498625_ab86e9e430_track_descriptions);
    intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1588498625_ab86e9e430_track_types);
    intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498625_ab86e9e430_playlist.json");
    intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    showRefreshAction();
  }

  /**
   * Gives the service a newly loaded or expanded list. The index of the playing track is carried
   * over only when the service's list differs from the playlist field; if that list is also not
   * the same playlist as newPlaylist, the method returns and the service keeps its own list. With
   * no service playlist, newPlaylist is installed unchanged.
   */
  private void expandPlaylistInline(Playlist newPlaylist) {
    if (audioService != null) {
      if (newPlaylist != null) {
        Playlist current = audioService.getPlaylist();
        if (current != null) {
          if (!current.isEqualTo(playlist)) {
            if (!current.isSamePlaylist(newPlaylist)) {
              return;
            }
            // The service list's index is kept when it still points at the service's current item;
            // otherwise the item is looked up in the new list, first as an item and then by URI.
            // For example, a track at index 3 of the old list that sits at index 5 of the new one
            // gives setCurrentIndex(5).
            int trackIndex = current.getCurrentIndex();
            if (trackIndex != -1 && AudioItem.areSame(current.getItem(trackIndex), audioService.getCurrentItem())) {
              // Do nothing
            } else {
              AudioItem item = audioService.getCurrentItem();
              if (item != null) {
                trackIndex = newPlaylist.indexOf(item);
                if (trackIndex == -1) {
                  trackIndex = newPlaylist.indexOfUri(item.uri);
                }
              } else {
                trackIndex = -1;
              }
            }
            // The index is applied only when isValidIndex accepts it, so a track missing from the
            // new list leaves the new list's own index.
            if (newPlaylist.isValidIndex(trackIndex)) {
              newPlaylist.setCurrentIndex(trackIndex);
            }
          }
          // The new list takes the service's playback state so rows can show playing or paused
          // right after the swap.
          newPlaylist.playbackState = audioService.getState();
        }
        audioService.setPlaylist(newPlaylist);
        // startIndex is reset to 0 each time a playlist is handed to the service, here and in the
        // other places that call setPlaylist.
        audioService.startIndex = 0;
      }
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Audioplayer_1588498625_ab86e9e430_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Audio";
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    // The parent entry is reachable only when ThemeChecker reports the "material" theme for this
    // activity.
    return themeChecker.isTheme(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  /**
   * Clearing progressStartPending stops a later onCreateOptionsMenu from starting the spinner
   * again.
   */
  private void hideRefreshAction() {
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    progressStartPending = false;
  }

  private static String getEventName() {
    return "Audio".toLowerCase() + "_event";
  }

  /**
   * True for any non-null string that differs from lastBadHtml; a null string gives false.
   */
  private boolean isNewHtml(String html) {
    return html != null && !html.equals(lastBadHtml);
  }

  /**
   * True only when the bound service holds this activity's playlist (isSamePlaylist). It is
   * false before binding and before the playlist loads.
   */
  private boolean isPlayingPlaylist() {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  private static boolean isExternalStorageMounted() {
    // "mounted" is the value of Environment.MEDIA_MOUNTED, so this is true only when external
    // storage is mounted for reading and writing.
    return "mounted".equals(Environment.getExternalStorageState());
  }

  private boolean hasTelephony() {
    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // A missing TelephonyManager counts as having telephony; only a phone type of PHONE_TYPE_NONE
    // reports none.
    return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Request code 50 is the write-settings screen opened by requestWriteSettingsPermission. If
   * writing is now allowed the pending tone request moves on to the storage permission step;
   * otherwise it is dropped.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Returning from the write settings screen
    if (requestCode == 50) {
      if (canWriteSettings()) {
        // Retry file save
        if (ringtoneType != -1 && trackIndex != -1) {
          requestStoragePermissionForTone(ringtoneType, trackIndex);
        }
      } else {
        ringtoneType = -1;
        trackIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    // Handles the music control buttons and the shuffle and repeat indicators, all wired to this
    // listener in onCreate.
    if (view != null) {
      int viewId = view.getId();
      if (viewId == R.id.play) {
        if (audioService != null) {
          // The service gets this activity's playlist before the play intent, so Play always plays
          // from this list, starting at its current index or 0 when there is no playlist.
          audioService.setPlaylist(playlist);
          audioService.startIndex = 0;
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
          startService(intent);
          getEventName();
          getActivityTitleForAnalytics();
          AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498625_ab86e9e430");
        }
      } else if (viewId == R.id.pause) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } else if (viewId == R.id.stop) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } else if (viewId == R.id.prev) {
        // When the service plays this list, previous and next go to the service; otherwise only
        // the local list cursor moves and the rows are redrawn, without starting playback.
        if (isPlayingPlaylist()) {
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
      } else if (viewId == R.id.next) {
        if (isPlayingPlaylist()) {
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
      } else if (viewId == R.id.indicator_shuffle) {
        // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the button toggles between the
        // two and shows a toast each time.
        if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
          setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (viewId == R.id.indicator_repeat) {
        // The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast
        // for each step.
        Playlist.RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode) {
          case OFF: {
            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;
          }
          case ONE_TRACK: {
            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;
          }
          case ALL_TRACKS: {
            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
          }
          default:
            break;
        }
      }
    }
  }

  /**
   * The item id is the track index (see onCreateItemContextMenu), the group the action. Every
   * handled group returns true, even when its option is disabled or there is no playlist.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int which = item.getItemId();
    // An item id of -1 carries no track index and is passed to the superclass.
    if (which != -1) {
      int groupId = item.getGroupId();
      switch (groupId) {
        // Groups 1 to 3 are ringtone, notification and alarm. With write-settings access granted
        // the flow goes straight to the storage permission, otherwise the write-settings dialog
        // comes first; the group number is kept as the tone type in both cases.
        case 1:
          if (ringtoneEnabled) {
            if (canWriteSettings()) {
              requestStoragePermissionForTone(1, which);
            } else {
              requestWriteSettingsPermission(1, which);
            }
          }
          break;
        case 2:
          if (notificationEnabled) {
            if (canWriteSettings()) {
              requestStoragePermissionForTone(2, which);
            } else {
              requestWriteSettingsPermission(2, which);
            }
          }
          break;
        case 3:
          if (alarmEnabled) {
            if (canWriteSettings()) {
              requestStoragePermissionForTone(3, which);
            } else {
              requestWriteSettingsPermission(3, which);
            }
          }
          break;
        case 4:
          // Shares the chosen track's text, falling back to "listening to" with the app name when
          // the track has no title or URI; errors are shown as toasts and nothing is sent.
          if (shareEnabled) {
            Intent intent = null;
            if (playlist != null) {
              AudioItem track = playlist.getItem(which);
              if (track != null) {
                String text = buildNowPlayingText(track);
                if (text.length() == 0) {
                  text = getString(R.string.listening_to, AppIdentity.getAppName(this, identity));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (intent != null) {
              startActivity(intent);
            }
          }
          break;
        // Stores the track and shows progress dialog 3; onPrepareDialog for that dialog starts the
        // fetch, and showTrackInfo later swaps it for dialog 2.
        case 6: // Track info
          if (playlist != null) {
            AudioItem item1 = playlist.getItem(which);
            if (item1 != null) {
              pendingTrackItem = item1;
              showDialog(3);
            }
          }
          break;
        // Downloads a remote track and plays it once the download ends. The play intent carries
        // the track index, playlist id, manager prefix, optional title and a PendingIntent that
        // can reload the list from its JSON file, and is itself wrapped in a PendingIntent for the
        // cache service to fire. Each PendingIntent gets its own IdGenerator code so one does not
        // replace another.
        case 11: // Play and cache
          if (playlist != null) {
            AudioItem track = playlist.getItem(which);
            if (track != null) {
              if (track.isRemote()) {
                if (track.source.isLiveStream()) {
                  // Live streams are not cached
                } else {
                  // Start download
                  int requestCode = IdGenerator.next();
                  Playlist list = playlist;
                  String title = track.title;
                  Intent intent = new Intent("com.mivorio.dev625086.app643414.audio.action.PLAY", null, this, AudioService.class);
                  intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", which);
                  intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                  if (list != null) {
                    intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_ID", list.id);
                  }
                  intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1588498625_ab86e9e430_PlaylistManager.getPackagePrefix());
                  if (title != null && !title.isEmpty()) {
                    intent.putExtra("com.mivorio.dev625086.app643414.extra.TITLE", title);
                  }
                  // Set up playback load intent
                  Intent loadIntent = Audioplayer_1588498625_ab86e9e430_PlaylistManager.createLoadIntent(this, "Audioplayer_1588498625_ab86e9e430_playlist.json");
                  PendingIntent pendingLoadIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
                  intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);
                  PendingIntent playIntent = PendingIntent.getService(this, requestCode, intent, 0);
                  if (playIntent != null) {
                    // A bound cache service takes the request directly; otherwise a DOWNLOAD
                    // intent with AUTOPLAY true and the same play intent starts the cache service.
                    if (audioCacheService != null) {
                      audioCacheService.startDownload(track.uri, false, true, playIntent);
                    } else {
                      Intent cacheIntent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                      cacheIntent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", track.uri);
                      cacheIntent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", true);
                      cacheIntent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY_INTENT", playIntent);
                      startService(cacheIntent);
                    }
                    getEventName();
                    getActivityTitleForAnalytics();
                    AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498625_ab86e9e430");
                  } else {
                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                  }
                }
              }
            }
          }
          break;
        // Queues a remote, non-live track for download without playing it, by the bound service or
        // by a DOWNLOAD intent with AUTOPLAY false.
        case 12: // Cache for later
          if (playlist != null) {
            AudioItem track = playlist.getItem(which);
            if (track != null) {
              if (track.isRemote()) {
                if (!track.source.isLiveStream()) {
                  if (audioCacheService != null) {
                    audioCacheService.queueDownload(track.uri);
                  } else {
                    Intent cacheIntent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    cacheIntent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", track.uri);
                    cacheIntent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", false);
                    startService(cacheIntent);
                  }
                }
              }
            }
          }
          break;
        case 13: // Cancel cache
          // Cancelling needs the bound cache service; when it is not connected nothing happens.
          if (playlist != null && audioCacheService != null) {
            AudioItem track = playlist.getItem(which);
            if (track != null) {
              audioCacheService.cancelDownload(track.uri);
            }
          }
          break;
        // Both groups play the chosen track from this list.
        case 14:
        case 15:
          playTrack(which);
          getEventName();
          getActivityTitleForAnalytics();
          AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498625_ab86e9e430");
          break;
        // Pause and stop act only when the track is the current one of the list the service is
        // playing. The start index and auto-start are cleared first.
        case 16: // Pause
          boolean isPlayingThisList = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
          if (isPlayingThisList) {
            if (playlist.isCurrentIndex(which)) {
              audioService.startIndex = 0;
              audioService.setAutoStart(false);
              Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
              startService(intent);
            }
          }
          break;
        case 17: // Stop
          isPlayingThisList = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
          if (isPlayingThisList) {
            if (playlist.isCurrentIndex(which)) {
              audioService.startIndex = 0;
              audioService.setAutoStart(false);
              Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
              startService(intent);
            }
          }
          break;
        case 18: // Reset
          // If the chosen track is the service's current track of this list, playback seeks to 0
          // and the stored progress is cleared; for any other track only the stored progress is
          // cleared, which needs the cache service. The rows are redrawn only when something was
          // reset.
          if (audioService != null && playlist != null) {
            boolean updated = false;
            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(which)) {
              audioService.startIndex = 0;
              audioService.setAutoStart(false);
              audioService.seekTo(0);
              if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getUri(which), 0);
              }
              updated = true;
            } else if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(which), 0);
              updated = true;
            }
            if (updated) {
              RecyclerView.Adapter adapter = recyclerView.getAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        case 19: // Delete cache
          // Deletes the cached file through the bound service or, when unbound, through a DELETE
          // intent to the cache service.
          if (playlist != null) {
            AudioItem track = playlist.getItem(which);
            if (track != null) {
              if (audioCacheService != null) {
                audioCacheService.deleteCachedFile(track.uri);
              } else {
                Intent cacheIntent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                cacheIntent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", track.uri);
                startService(cacheIntent);
              }
            }
          }
          break;
        default:
          // Groups not handled here go to the superclass; every handled group returns true below.
          return super.onContextItemSelected(item);
      }
      return true;
    }
    return super.onContextItemSelected(item);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Steps run in a set order: the control bar is inflated and wired, the list view is set up,
    // saved state is restored, and only then is the playlist loaded or built, since setupAdapter
    // needs recyclerView.
    super.onCreate(savedInstanceState);
    broadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Audioplayer_1588498625_ab86e9e430_activity_title);

    ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
    if (musicControlsStub != null) {
      musicControlsStub.setLayoutResource(R.layout.music_controls);
      // With NO_ID the inflated control bar keeps the id from its own layout instead of taking the
      // stub's id.
      musicControlsStub.setInflatedId(View.NO_ID);
      if (musicControlsStub.inflate() == null) {
        musicControlsStub.setVisibility(View.GONE);
      }
    }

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
    ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
    if (previousButton != null) {
      previousButton.setOnClickListener(this);
    }
    ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }
    ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (shuffleButton != null) {
      shuffleButton.setOnClickListener(this);
    }
    ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
    if (repeatButton != null) {
      repeatButton.setOnClickListener(this);
    }

    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    // recyclerView is used without a null check here and in several handlers, so the layout must
    // contain R.id.recycler.
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    if (identity == -1) {
      identity = AppIdentity.getAppId(this);
    }

    // True when a track-info fetch was in progress before recreation; together with
    // showingTrackInfo it changes the max age passed to startPlaylistLoad.
    boolean gettingTrackInfo = false;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      // These keys must match the ones written in onSaveInstanceState, including "LastBad7Html" as
      // spelled there.
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      ringtoneType = savedInstanceState.getInt("RingtoneType", -1);
      trackIndex = savedInstanceState.getInt("TrackIndex", -1);
      pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      if (pendingTrackItem != null) {
        gettingTrackInfo = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      // Restoring the title through setTrackTitle also puts the text back into statusText and the
      // title view.
      if (statusText != null) {
        setTrackTitle(statusText);
      }

      progressStartPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    Intent startIntent = getIntent();
    if (startIntent != null) {
      autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
      startIntent.getBooleanExtra("fromNotification", false);
    }
    autoPlayPending = false;

    // If the manager is already loading or expanding, no new request is started; its broadcast
    // will deliver the list to PlaylistManagerReceiver.
    boolean notReady = Audioplayer_1588498625_ab86e9e430_PlaylistManager.isLoadingOrExpanding(this);
    if (!notReady) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588498625_ab86e9e430_track_types, R.array.Audioplayer_1588498625_ab86e9e430_track_files);
      // An expandable list is loaded through the manager with a maximum age of 86400000 ms (24
      // hours), or 0 while track info is being fetched or shown; otherwise the list is built at
      // once from the resource arrays and shown.
      if (playlistExpandable) {
        needRefreshAction = true;
        boolean notStale = gettingTrackInfo || showingTrackInfo;
        startPlaylistLoad(notStale ? 0L : 86400000L); // Start a cache refresh
      } else {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1588498625_ab86e9e430/playlist_5";
        Playlist.PlaylistExpander loaded = expander.withResources(this, R.array.Audioplayer_1588498625_ab86e9e430_track_files, R.array.Audioplayer_1588498625_ab86e9e430_track_titles, R.array.Audioplayer_1588498625_ab86e9e430_track_descriptions, R.array.Audioplayer_1588498625_ab86e9e430_track_types);
        loaded.kind = Playlist.PlaylistKind.AUTOMATIC;
        loaded.shuffleMode = getShuffleMode();
        loaded.repeatMode = getRepeatMode();
        loaded.ownerClass = getClass().getName();
        playlist = loaded.build();
        setupAdapter();
      }
    } else {
      // Without saved state the expandable flags are worked out from the resources; with saved
      // state the values read from the bundle are kept.
      if (savedInstanceState == null) {
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588498625_ab86e9e430_track_types, R.array.Audioplayer_1588498625_ab86e9e430_track_files);
      }
      // A running expansion gets the refresh spinner again, started once the menu item exists.
      if (Audioplayer_1588498625_ab86e9e430_PlaylistManager.isExpanding(this)) {
        showRefreshAction();
      }
    }

    // Volume keys adjust the music stream while this screen is shown.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    AdHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    // Remember the current display rotation
    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      lastRotation = display.getRotation();
    }

    // -1 makes applyToolbarColors derive the colours from the toolbar theme instead of a palette
    // colour.
    applyToolbarColors(-1);
  }

  @Override
  public void onDelayedAdLoad() {
    // The banner is loaded again into the same ad container after the superclass's delayed ad
    // handling.
    super.onDelayedAdLoad();
    LinearLayout adView = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdHelper.loadBanner(this, adView);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Dialog 2 shows a track's details; both its OK button and cancelling clear showingTrackInfo
    // so it is not shown again after recreation. Dialog 3 is an indeterminate progress dialog
    // whose cancel aborts the fetch and removes the dialog so the next one is built afresh.
    Dialog dialog;
    switch (id) {
      case 2: {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
        // onSaveInstanceState can read its scroll offset.
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        dialog = builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            showingTrackInfo = false;
          }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            showingTrackInfo = false;
          }
        }).create();
        break;
      }
      case 3: {
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            // Cancelling acts only while a fetch task exists; the task is interrupted, the pending
            // track dropped and the dialog removed rather than dismissed.
            if (trackInfoTask != null) {
              trackInfoTask.cancel(true);
              trackInfoTask = null;
              pendingTrackItem = null;
              removeDialog(3);
            }
          }
        });
        break;
      }
      default: {
        dialog = super.onCreateDialog(id);
      }
    }

    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    // The share item is shown as an always-visible action when showShareAction is set, and removed
    // from the menu otherwise.
    if (showShareAction) {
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

    // The refresh item is kept only for expandable playlists; a spinner requested before the menu
    // existed is started now that refreshMenuItem is set.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressStartPending) {
        showRefreshAction();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(inflater, menu, true);
  }

  @Override
  public void onDestroy() {
    // The fetch task is cancelled and the service reference dropped so no callback or handler
    // works on a destroyed activity's state.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingTrackItem = null;

    audioService = null;
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    boolean processed = true;
    Playlist.ShuffleMode shuffleMode;
    Playlist.RepeatMode repeatMode;
    switch (item.getItemId()) {
      case R.id.goto_current_track: {
        if (playlist != null && playlist.getCurrentIndex() != -1) {
          layoutManager.scrollToPosition(playlist.getCurrentIndex());
        } else {
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
        break;
      }
      case R.id.refresh: {
        // The scroll position is saved before expanding because setupAdapter restores it when the
        // expanded list arrives.
        saveListPosition();
        expandPlaylist();
        getEventName();
        getActivityTitleForAnalytics();
        AnalyticsHelper.logEvent("Audio", "Refresh", "Audioplayer_1588498625_ab86e9e430");
        break;
      }
      case R.id.stop: {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        break;
      }
      case R.id.repeat_mode_off: {
        // Repeat items count as handled only when a playlist exists; otherwise the item goes to
        // the superclass.
        processed = playlist != null;
        if (processed) {
          repeatMode = Playlist.RepeatMode.OFF;
          setRepeatMode(repeatMode, null);
        }
        break;
      }
      case R.id.repeat_mode_single: {
        processed = playlist != null;
        if (processed) {
          repeatMode = Playlist.RepeatMode.ONE_TRACK;
          setRepeatMode(repeatMode, null);
        }
        break;
      }
      case R.id.repeat_mode_all: {
        processed = playlist != null;
        if (processed) {
          repeatMode = Playlist.RepeatMode.ALL_TRACKS;
          setRepeatMode(repeatMode, null);
        }
        break;
      }
      case R.id.shuffle_mode_off: {
        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        setShuffleMode(shuffleMode, null);
        processed = true;
        break;
      }
      case R.id.shuffle_mode_on: {
        shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        setShuffleMode(shuffleMode, null);
        processed = true;
        break;
      }
      case R.id.share: {
        String listeningTo = "";
        // A prepared service supplies its now-playing text, unless that text is the no-track
        // string, plus the URI of a remote current track; otherwise the list's current item is
        // used through buildNowPlayingText. Any empty result falls back to the app name.
        if (audioService != null && audioService.isPrepared()) {
          String title = audioService.getNowPlayingText();
          if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
            listeningTo = getString(R.string.listening_to, title);
          }
          AudioItem track = audioService.getCurrentItem();
          if (track != null && track.isRemote()) {
            if (listeningTo.length() > 0) {
              listeningTo += " ";
            }
            listeningTo += track.uri;
          }
        } else if (playlist != null) {
          if (playlist.getCurrentIndex() != -1) {
            listeningTo = buildNowPlayingText(playlist.getCurrentItem());
            if (listeningTo.length() == 0) {
              listeningTo = getString(R.string.listening_to, AppIdentity.getAppName(this, identity));
            }
          }
        }
        if (listeningTo.length() == 0) {
          listeningTo = getString(R.string.listening_to, AppIdentity.getAppName(this, identity));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        startActivity(intent);
        break;
      }
      default: {
        processed = false;
      }
    }

    return processed || super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    // The list scroll position, playback state and current track are saved each time the activity
    // pauses.
    super.onPause();

    saveListPosition();

    retainingInstance = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    // For dialog 2, each of artist, album, year, stream info and description shows its heading,
    // divider line and text only when its string is non-empty, and hides all three otherwise. For
    // dialog 3, the fetch for pendingTrackItem is started.
    super.onPrepareDialog(id, dialog);
    if (id == 2 && showingTrackInfo && trackInfoView != null) {
      TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
      if (titleText != null) {
        titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
      }
      View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
      View artistLine = trackInfoView.findViewById(R.id.artist_line);
      TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
          // The scroll is posted so it runs after the new description text has been laid out;
          // trackInfoScrollY restores the offset saved before recreation.
          final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
          if (scrollView != null) {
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
    } else if (id == 3) {
      // Live streams fetch stream info unless isNewHtml rejects the URI, in which case empty
      // metadata is shown at once. Assets are opened from the assets folder and read through
      // AssetTrackInfoTask. Anything else goes to FileInfoTask.
      final AudioItem item = pendingTrackItem;
      // With no pending track there is nothing to fetch, so the progress dialog is removed through
      // a posted runnable, which runs after onPrepareDialog returns.
      if (item != null) {
        if (item.source.isLiveStream()) {
          if (isNewHtml(item.uri)) {
            pendingTrackItem = item;
            StreamInfoTask.Listener callback = new StreamInfoTask.Listener() {
              @Override
              public void onStreamInfo(StreamMetadata metadata) {
                // An empty or missing result marks this stream's URI as bad so later requests for
                // it skip the fetch.
                if (metadata == null || metadata == StreamMetadata.empty()) {
                  lastBadHtml = item.uri;
                }
                showTrackInfo(item, metadata);
              }
            };
            StreamInfoTask streamTask = new StreamInfoTask(callback);
            trackInfoTask = streamTask;
            streamTask.execute(new String[]{item.uri});
          } else {
            StreamMetadata metadata = StreamMetadata.empty();
            showTrackInfo(item, metadata);
          }
        } else {
          pendingTrackItem = item;
          TrackInfoTask.Listener callback = new TrackInfoTask.Listener() {
            // The dialog content comes from the item itself: showTrackInfo is called with empty
            // metadata whatever info the task delivers.
            @Override
            public void onTrackInfo(TrackInfo info) {
              showTrackInfo(item, StreamMetadata.empty());
            }
          };
          if (item.isAsset()) {
            AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
            trackInfoTask = assetTask;
            try {
              String path = item.uri;
              // The asset path is prefixed with the playlist folder when it is set; folder "music"
              // and URI "a.mp3" open "music/a.mp3".
              String folder = playlist != null ? playlist.folder : null;
              if (folder != null && !"".equals(folder)) {
                path = folder + "/" + path;
              }
              AssetFileDescriptor fd = getAssets().openFd(path);
              assetTask.execute(new AssetFileDescriptor[]{fd});
            } catch (IOException ioErr) {
              ioErr.printStackTrace();
              trackInfoTask = null;
              pendingTrackItem = null;
              if (handler != null) {
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    removeDialog(3);
                  }
                });
              }
            }
          } else {
            FileInfoTask fileTask = new FileInfoTask(callback);
            trackInfoTask = fileTask;
            fileTask.execute(new String[]{item.uri});
          }
        }
      } else {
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
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The checked entries in the shuffle and repeat submenus are set from the current modes each
    // time the menu is shown; an unknown repeat mode checks "off".
    MenuItem item = menu.findItem(R.id.shuffle_mode);
    if (item != null) {
      SubMenu submenu = item.getSubMenu();
      if (submenu != null) {
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        MenuItem shuffleItem = submenu.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (shuffleItem != null) {
          shuffleItem.setChecked(true);
        }
      }
    }
    item = menu.findItem(R.id.repeat_mode);
    if (item != null) {
      SubMenu submenu = item.getSubMenu();
      if (submenu != null) {
        Playlist.RepeatMode repeatMode = getRepeatMode();
        int id = R.id.repeat_mode_off;
        switch (repeatMode) {
          case ONE_TRACK: {
            id = R.id.repeat_mode_single;
            break;
          }
          case ALL_TRACKS: {
            id = R.id.repeat_mode_all;
            break;
          }
          default:
            break;
        }
        MenuItem repeatItem = submenu.findItem(id);
        if (repeatItem != null) {
          repeatItem.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The request code is the menu group passed to requestPermissions: groups 1, 2 and 3 map to
    // tone types 1, 2 and 4 for setRingtoneOrSound. Any answer, granted or not, clears the pending
    // request afterwards.
    switch (requestCode) {
      case 1: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtoneOrSound(trackIndex, 1);
        }
        break;
      }
      case 2: {
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtoneOrSound(trackIndex, 2);
        }
        break;
      }
      case 3: {
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtoneOrSound(trackIndex, 4);
        }
        break;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
      }
    }
    ringtoneType = -1;
    trackIndex = -1;
  }

  @Override
  protected void onRestart() {
    super.onRestart();

    // Only expandable playlists are checked again on restart: an EXPANDED status triggers a fresh
    // expansion, while SAVED starts a load with a maximum age of 86400000 ms.
    if (playlistExpandable) {
      AdHelper.resume();
      PlaylistStatus playlistStatus = Audioplayer_1588498625_ab86e9e430_PlaylistManager.readStatus(this);
      if (playlistStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (playlistStatus == PlaylistStatus.SAVED) {
        startPlaylistLoad(86400000L); // Start a cache refresh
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
    // Set when the activity is retained across a configuration change and cleared again in
    // onPause.
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (pendingTrackItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingTrackItem);
    }
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putInt("RingtoneType", ringtoneType);
    outState.putInt("TrackIndex", trackIndex);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The dialog's scroll offset is read only while the track-info dialog is showing; otherwise
    // the last stored value is not written.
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
    outState.putBoolean("StartProgressWhenActionReady", progressStartPending);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  @Override
  public void onStart() {
    super.onStart();

    // The player type is read from the stored preferences each time the activity starts.
    playerType = PodcastPreferences.getPlayerType(this);

    // bindRequested prevents a second bind while the first connection is still on its way; both
    // flags are cleared in onStop.
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      Intent intent = new Intent("com.mivorio.dev625086.app643414.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
      bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }
    if (!cacheBound) {
      cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    // Each receiver is created and registered only when the previous one has been unregistered,
    // which onStop does by setting it back to null.
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev625086.app643414.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        broadcastManager.registerReceiver(audioServiceReceiver, filter);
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
      IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.Audioplayer_1588498625_ab86e9e430.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498625_ab86e9e430.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498625_ab86e9e430.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498625_ab86e9e430.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498625_ab86e9e430.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new PlaylistManagerReceiver();
      if (playlistReceiver != null) {
        broadcastManager.registerReceiver(playlistReceiver, filter);
      }
    }

    // The seek bar and buttons are set from whatever state the service is in; before the
    // connection arrives this shows the no-track state.
    updateSeekBarState();
  }

  @Override
  public void onStop() {
    super.onStop();

    // An expandable list is saved on stop unless the manager is already saving or expanding, which
    // would otherwise send a second request for the same file.
    if (playlistExpandable) {
      if (!Audioplayer_1588498625_ab86e9e430_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylist();
      }
    }

    // The sync task is cancelled so its result does not redraw a stopped activity; a new one
    // starts when the cache service connects again.
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }
    // unbindService is also called when a bind was only requested, since the bind call already
    // registered the connection.
    if (serviceBound || bindRequested) {
      unbindService(serviceConnection);
      serviceBound = false;
      bindRequested = false;
    }
    if (cacheBound) {
      unbindService(cacheConnection);
      cacheBound = false;
    }
    if (audioServiceReceiver != null) {
      broadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null) {
      broadcastManager.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistReceiver != null) {
      broadcastManager.unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }

    resetTimeDisplay();

    // The cached title view and seek bar are dropped so they are looked up again after the next
    // start.
    titleView = null;

    seekBar = null;
    hideRefreshAction();
  }

  @Override
  protected void onToolbarSwatchReady(int lightMutedColor, int darkVibrantColor) {
    // -1 means the palette gave no light muted colour, so the control bar keeps its background.
    if (lightMutedColor != -1) {
      themeColor = lightMutedColor;
      LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
      if (musicControls != null) {
        musicControls.setBackgroundColor(themeColor);
      }
    }
    applyToolbarColors(darkVibrantColor);
  }

  /**
   * Main buttons and time texts get toolbarColor; the shuffle and repeat indicators get tintColor,
   * the accent colour derived from the toolbar theme. With -1 and no toolbar theme attribute,
   * toolbarColor keeps its previous value.
   */
  private void applyToolbarColors(int newToolbarColor) {
    // -1 means derive the colour from the toolbar theme
    if (newToolbarColor == -1) {
      int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
      if (toolbarTheme != 0) {
        toolbarColor = ThemeUtils.getToolbarColor(ThemeUtils.getThemedContext(this, toolbarTheme));
      }
    } else {
      toolbarColor = newToolbarColor;
    }

    tintColor = toolbarColor;
    int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
    if (toolbarTheme != 0) {
      tintColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), toolbarColor);
    }

    ImageView mainButton;
    mainButton = (ImageView) findViewById(R.id.play);
    if (mainButton != null) {
      mainButton.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
    }
    mainButton = (ImageView) findViewById(R.id.pause);
    if (mainButton != null) {
      mainButton.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
    }
    TextView mainText;
    mainText = (TextView) findViewById(R.id.track_title);
    if (mainText != null) {
      mainText.setTextColor(toolbarColor);
    }
    mainText = (TextView) findViewById(R.id.time_current);
    if (mainText != null) {
      mainText.setTextColor(toolbarColor);
    }
    mainButton = (ImageView) findViewById(R.id.prev);
    if (mainButton != null) {
      mainButton.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
    }
    mainButton = (ImageView) findViewById(R.id.next);
    if (mainButton != null) {
      mainButton.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView smallButton = (ImageView) findViewById(R.id.indicator_shuffle);
    if (smallButton != null) {
      smallButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }
    smallButton = (ImageView) findViewById(R.id.indicator_repeat);
    if (smallButton != null) {
      smallButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }
    mainText = (TextView) findViewById(R.id.time_total);
    if (mainText != null) {
      mainText.setTextColor(toolbarColor);
    }
  }

  private void playTrack(int index) {
    // Need to set track index as selected by user
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
    AudioItem item = null;
    if (adapter != null) {
      item = (AudioItem) adapter.getItem(index);
    }
    // Playback starts only when the adapter has an item at that index and the service reference is
    // set; otherwise only the list's current index has changed.
    if (item != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.startIndex = 0;
      audioService.setAutoStart(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", index);
      startService(intent);
      // titleView is cleared so updateSeekBarState looks the title view up again and may replace
      // the title.
      titleView = null;
      // The service is bound with the play intent itself when it is not yet connected; once
      // connected, the seek bar is refreshed at once.
      if (!serviceBound) {
        bindRequested = true;
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
      } else {
        updateSeekBarState();
      }
    }
  }

  @Override
  public final void onItemClick(int which) {
    // Negative positions from the adapter are ignored.
    if (which < 0) {
      return;
    }
    playTrack(which);
    getEventName();
    getActivityTitleForAnalytics();
    AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498625_ab86e9e430");
  }

  @Override
  public final void onCreateItemContextMenu(ContextMenu contextMenu, int which) {
    if (playlist != null) {
      // No menu is built for an index outside the playlist; the track-info entry is added only
      // when the item exists.
      if (playlist.isValidIndex(which)) {
        AudioItem item = playlist.getItem(which);
        // Menu groups: 6 track info, 1 ringtone, 2 notification sound, 3 alarm sound, 4 share
        if (item != null) {
          contextMenu.setHeaderTitle(item.title);
          contextMenu.add(6, which, 0, R.string.audio_context_menu_track_info);
        } else {
          contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry is offered only on devices with telephony, matching the check in
        // setRingtoneOrSound.
        if (ringtoneEnabled && hasTelephony()) {
          contextMenu.add(1, which, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
          contextMenu.add(2, which, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
          contextMenu.add(3, which, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
          contextMenu.add(4, which, 0, R.string.audio_context_menu_share);
        }
      }
    }
  }

  @Override
  protected void onUserLeaveHint() {
  }

  /**
   * Records the pending request, then asks for external storage write permission with the tone
   * type as request code so onRequestPermissionsResult can map the answer back. When permission is
   * already granted, menu types 1, 2 and 3 go straight to setRingtoneOrSound as 1, 2 and 4, and
   * the pending request is cleared.
   */
  private void requestStoragePermissionForTone(int type, int index) {
    ringtoneType = type;
    trackIndex = index;
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      // Permission is not granted
      // Should we show an explanation?
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        // Explain to the user before requesting the permission again
        showPermissionDialog(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The same listener serves OK and Cancel; only the positive button requests the
                // permission, and every other answer drops the pending request.
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    // Yes button clicked
                    ActivityCompat.requestPermissions(Audioplayer_1588498625_ab86e9e430.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ringtoneType);
                    break;
                  case DialogInterface.BUTTON_NEGATIVE:
                  default:
                    // No button clicked
                    ringtoneType = -1;
                    trackIndex = -1;
                }
              }
            },
            new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialogInterface) {
                ringtoneType = -1;
                trackIndex = -1;
              }
            });
      } else {
        // No explanation needed; request the permission
        ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            type);
      }
    } else {
      // Permission has already been granted
      switch (type) {
        case 1: {
          setRingtoneOrSound(trackIndex, 1);
          break;
        }
        case 2: {
          setRingtoneOrSound(trackIndex, 2);
          break;
        }
        case 3: {
          setRingtoneOrSound(trackIndex, 4);
          break;
        }
        default:
          break;
      }
      ringtoneType = -1;
      trackIndex = -1;
    }
  }

  /**
   * Records the pending request and offers the system write-settings screen for this package; the
   * answer comes back to onActivityResult with request code 50.
   */
  private void requestWriteSettingsPermission(int type, int index) {
    ringtoneType = type;
    trackIndex = index;
    showPermissionDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                // Yes button clicked
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:com.mivorio.dev625086.app643414"));
                startActivityForResult(intent, 50);
                break;
              case DialogInterface.BUTTON_NEGATIVE:
              default:
                // No button clicked
                ringtoneType = -1;
                trackIndex = -1;
            }
          }
        },
        new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialogInterface) {
            ringtoneType = -1;
            trackIndex = -1;
          }
        });
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  /**
   * Links the activity to the playback service and syncs their playlists once connected.
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // The binder is cast to LocalBinder and its serviceReference read, which can give null; the
      // code below checks for that before using the service.
      audioService = (AudioService) ((LocalBinder<?>) service).serviceReference.get();
      serviceBound = true;
      updateSeekBarState();

      if (audioService != null) {
        if (isPlayingPlaylist()) {
          AudioService.PlaybackState s = audioService.getState();
          if (s == AudioService.PlaybackState.Paused) {
            if (blinkHandler != null) {
              blinkHandler.start();
            }
          }
        }
        if (playlist != null) {
          Playlist list = audioService.getPlaylist();
          // A service without a playlist, or with an empty one, gets this activity's list without
          // auto-start.
          if (list == null || list.size() == 0) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoStart(false);
          } else {
            // When the service already holds the same playlist, the activity adopts the service's
            // object so both work on one list, and the adapter is pointed at it.
            if (playlist.isSamePlaylist(list)) {
              playlist = list;
              audioService.startIndex = 0;
              audioService.setAutoStart(false);
              PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
              if (adapter != null) {
                adapter.setPlaylist(list);
              }
            }
          }
          // An AutoPlayTrack from the launch intent is played once and reset; failing that, a
          // pending auto-play starts track 0.
          if (autoPlayTrack >= 0) {
            playTrack(autoPlayTrack);
            autoPlayTrack = -1;
            autoPlayPending = false;
          } else if (autoPlayPending) {
            playTrack(0);
            autoPlayPending = false;
          }
        }
      }

      updateShuffleIndicator(getShuffleMode());
      updateRepeatIndicator(getRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      serviceBound = false;
    }
  };

  /**
   * Links the activity to the download cache service; on connect it selects the cache data file,
   * prefetches this player's data and starts a fresh CacheSyncTask.
   */
  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      audioCacheService = (AudioCacheService) ((LocalBinder<?>) service).serviceReference.get();
      cacheBound = true;
      audioCacheService.selectFile("audio_cache.dat");
      audioCacheService.prefetch("Audioplayer_1588498625_ab86e9e430_cache.dat");
      cacheSyncTask = new CacheSyncTask();
      cacheSyncTask.player = Audioplayer_1588498625_ab86e9e430.this;
      cacheSyncTask.execute();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      cacheBound = false;
      // loadTask is cleared together with the bound flag when the cache service disconnects.
      loadTask = null;
    }
  };

  /**
   * The save intent carries only the file name, so the list to save is placed in the manager's
   * static current playlist before the service starts.
   */
  private void savePlaylist() {
    Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498625_ab86e9e430.PlaylistManager.action.SAVE", null, this, Audioplayer_1588498625_ab86e9e430_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498625_ab86e9e430_playlist.json");
    Audioplayer_1588498625_ab86e9e430_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /**
   * Each tick flips the elapsed-time view between visible and invisible; ticks do nothing until
   * currentTimeView has been looked up.
   */
  private BlinkTimer blinkHandler = new BlinkTimer(new Runnable() {
    @Override
    public void run() {
      if (currentTimeView != null) {
        currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
        blinkOn = !blinkOn;
      }
    }
  });

  /**
   * Stops the blinking and leaves the elapsed time visible; nothing happens until the time view
   * has been found once.
   */
  private void resetTimeDisplay() {
    if (blinkHandler != null && currentTimeView != null) {
      blinkHandler.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Updates the seek bar and elapsed time from the service and posts itself again after 1000 ms
   * while the service is playing, so polling ends as soon as playback stops.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      //get the current timeElapsed to refresh UI
      if (audioService != null) {
        if (seekBar != null) {
          int position = audioService.getPosition();
          if (position != -1) {
            seekBar.setProgress(position);
            setCurrentTime(TimeFormatter.format(position));
          } else {
            seekBar.setProgress(position);
            setCurrentTime("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000);
          }
        }
      }
    }
  };

  /**
   * statusText is updated even when the title view cannot be found, so the saved title stays in
   * step with what was asked for.
   */
  private void setTrackTitle(String text) {
    statusText = text;
    if (titleView == null) {
      titleView = (TextView) findViewById(R.id.track_title);
    }
    if (titleView != null) {
      titleView.setText(text);
    }
  }

  private void setCurrentTime(String text) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  private void setTotalTime(String text) {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(text);
    }
  }

  /**
   * If the menu item exists the spinner starts now; otherwise the request is remembered for
   * onCreateOptionsMenu.
   */
  private void showRefreshAction() {
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
      progressStartPending = false;
    } else {
      // Show it once the menu item exists
      progressStartPending = true;
    }
  }

  /**
   * Clears the fetch state, then posts the dialog work to the handler so it runs on the main
   * thread after the current call returns.
   */
  private void showTrackInfo(AudioItem item, StreamMetadata metadata) {
    trackInfoTask = null;
    pendingTrackItem = null;
    if (handler != null) {
      final AudioItem track = item;
      final StreamMetadata result = metadata;
      handler.post(new Runnable() {
        @Override
        public void run() {
          removeDialog(3);
          String info = "";
          // Without metadata the title is the track title alone; with metadata the stream's song
          // title is appended after two line separators, for example "Track", blank line, "Song",
          // and the status, listener counts and bitrate go into the stream info lines.
          if (result == null || result == StreamMetadata.empty()) {
            trackInfoTitle = track.title;
          } else {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = result.getSongTitle().length() > 0 ? (track.title + separator + separator + result.getSongTitle()) : track.title;
            info = getString(result.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator
                + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + separator
                + getString(R.string.metadata_peak_listeners, result.peakListeners) + separator
                + getString(R.string.metadata_max_listeners, result.maxListeners) + separator
                + getString(R.string.metadata_bitrate, result.bitrate);
          }
          trackInfoShoutcast = info;
          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription = track.description;
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          isNewHtml(track.uri);
        }
      });
    }
  }

  /**
   * The same click listener is used for OK and Cancel, so it must tell them apart by the button
   * code it receives.
   */
  private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
    builder.setMessage(message)
        .setPositiveButton(android.R.string.ok, onClickListener)
        .setNegativeButton(android.R.string.cancel, onClickListener)
        .setOnCancelListener(onCancelListener);
    android.support.v7.app.AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * One Toast is reused so a quick second message replaces the first instead of queueing behind
   * it; null or empty messages are ignored.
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
   * Type 1 is ringtone, 2 notification sound and 4 alarm sound. It checks in order: external
   * storage mounted, playlist present, index valid, track not a live stream and, for ringtones,
   * telephony present; each failure shows a toast instead of starting SetRingtoneService.
   */
  private void setRingtoneOrSound(int position, int ringtoneType) {
    if (isExternalStorageMounted()) {
      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(position)) {
          item = playlist.getItem(position);
        }
        if (item != null) {
          if (item.source.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
          } else if (!hasTelephony() && ringtoneType == 1) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          } else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Only 1, 2 and 4 are accepted; any other value throws IllegalArgumentException, so callers must
   * pass the converted tone type, not the menu group.
   */
  private String getRingtoneTypeName(int ringtoneType) {
    int resId;
    switch (ringtoneType) {
      case 1: {
        resId = R.string.ringtone;
        break;
      }
      case 2: {
        resId = R.string.notification_sound;
        break;
      }
      case 4: {
        resId = R.string.alarm_sound;
        break;
      }
      default: {
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
    }
    return getString(resId);
  }

  private Playlist.RepeatMode getRepeatMode() {
    // loadRepeatMode returns OFF when nothing is stored, so the playlist and service fallbacks are
    // reached only when the preferences object is null.
    Playlist.RepeatMode repeatMode = loadRepeatMode();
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

  private Playlist.ShuffleMode getShuffleMode() {
    Playlist.ShuffleMode shuffleMode = loadShuffleMode();
    // As with repeat, the stored preference wins, with SEQUENTIAL as its default, and the
    // fallbacks apply only without a preferences object.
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

  private Playlist.RepeatMode loadRepeatMode() {
    Playlist.RepeatMode mode = null;
    SharedPreferences prefs = getModePreferences();
    if (prefs != null) {
      // valueOf throws if the stored string is not a RepeatMode name; only setRepeatMode writes
      // this key, using mode.name().
      mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
    }
    return mode;
  }

  private Playlist.ShuffleMode loadShuffleMode() {
    Playlist.ShuffleMode mode = null;
    SharedPreferences prefs = getModePreferences();
    if (prefs != null) {
      mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
    }
    return mode;
  }

  /**
   * Both modes share one private preferences file, so they apply to every screen that reads this
   * file name.
   */
  private SharedPreferences getModePreferences() {
    return getSharedPreferences("com.mivorio.dev625086.app643414.AudioActivity", MODE_PRIVATE);
  }

  /**
   * The mode goes to the service, the local playlist, the indicator and the preferences, with
   * commit writing synchronously; a toast is shown only for non-empty text.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.repeatMode = mode;
    }
    updateRepeatIndicator(mode);
    SharedPreferences prefs = getModePreferences();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if (toastText != null && toastText.length() > 0) {
      showToast(toastText);
    }
  }

  private void updateRepeatIndicator(Playlist.RepeatMode mode) {
    ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeatIndicator != null) {
      switch (mode) {
        case OFF: {
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeatIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
          break;
        }
        // ONE_TRACK uses the repeat-one icon; ONE_TRACK and ALL_TRACKS are tinted with
        // toolbarColor, while OFF uses tintColor.
        case ONE_TRACK: {
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
          repeatIndicator.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
          break;
        }
        case ALL_TRACKS: {
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
          repeatIndicator.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
          break;
        }
        default: {
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeatIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
          break;
        }
      }
    }
  }

  private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
    if (playlist != null) {
      playlist.shuffleMode = mode;
      // Switching to SHUFFLE reorders the local list at once; switching to SEQUENTIAL only changes
      // the mode field.
      if (mode == Playlist.ShuffleMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist list = null;
    if (audioService != null) {
      list = audioService.getPlaylist();
    }
    if (list != null) {
      list.shuffleMode = mode;
      if (mode == Playlist.ShuffleMode.SHUFFLE) {
        // The service list is shuffled only when its order differs from the local list's; when
        // both are the same object, as after onServiceConnected adopts it, it is not shuffled a
        // second time.
        if (playlist != null ? !list.hasSameOrder(playlist) : true) {
          list.shuffle();
        }
      }
    }
    updateShuffleIndicator(mode);
    SharedPreferences prefs = getModePreferences();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }
    if (toastText != null && toastText.length() > 0) {
      showToast(toastText);
    }
  }

  private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
    ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (shuffleIndicator != null) {
      switch (mode) {
        case SEQUENTIAL: {
          shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          shuffleIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
          break;
        }
        case SHUFFLE: {
          // SHUFFLE keeps the current icon and only changes its tint to toolbarColor.
          shuffleIndicator.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
          break;
        }
        default: {
          shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          shuffleIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
          break;
        }
      }
    }
  }

  private void restoreListPosition() {
    // getPreferences uses this activity's own preferences file; a missing entry scrolls to
    // position 0.
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      int listIndex = prefs.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(listIndex);
      }
    }
  }

  private void saveListPosition() {
    if (layoutManager != null) {
      // NO_POSITION, as with an empty list, is stored as 0; the list's playback state and current
      // index are saved alongside.
      int i = layoutManager.findFirstCompletelyVisibleItemPosition();
      i = (i == RecyclerView.NO_POSITION) ? 0 : i;
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
          editor.putInt("listIndex", i);
          if (playlist != null) {
            editor.putString("playerState", playlist.playbackState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  private void setupAdapter() {
    if (recyclerView == null) {
      return;
    }

    // The adapter is created once and afterwards only given the new playlist, so the same adapter
    // keeps serving the RecyclerView.
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1588498625_ab86e9e430));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }

    restoreListPosition();

    // Auto-play starts only when the service is stopped, or paused on a different list, so an
    // active playback of this list is not restarted. autoPlayTrack is consumed either way, and
    // without any auto-play request the method returns before clearing autoPlayPending.
    if (playlist != null && audioService != null) {
      if (autoPlayTrack >= 0) {
        boolean haveList = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStopped() || (audioService.isPaused() && !haveList)) {
          playTrack(autoPlayTrack);
        }
        autoPlayTrack = -1;
      } else if (autoPlayPending) {
        boolean haveList = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStopped() || (audioService.isPaused() && !haveList)) {
          playTrack(0);
        }
      } else {
        return;
      }
      autoPlayPending = false;
    }
  }

  /**
   * The manager decides from the maximum age whether the saved JSON file can be used; its answer
   * arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
   */
  private void startPlaylistLoad(long maxAgeMillis) {
    Intent playlistIntent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498625_ab86e9e430.PlaylistManager.action.LOAD", null, this, Audioplayer_1588498625_ab86e9e430_PlaylistManager.class);
    playlistIntent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498625_ab86e9e430_playlist.json");
    playlistIntent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(playlistIntent);
  }

  /**
   * The seek bar is looked up again on every call. When the service is not playing this list the
   * controls are reset to the no-track state and the rows redrawn; otherwise the maximum,
   * position, times and title come from the prepared service.
   */
  private void updateSeekBarState() {
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      if (audioService == null || !isPlayingPlaylist()) {
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        updatePlayPauseButtons(false);
        setCurrentTime("0:00");
        setTotalTime("0:00");
        setTrackTitle(getString(R.string.no_track));
        resetTimeDisplay();

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }

      seekBar.setEnabled(true);
      if (audioService.isPrepared()) {
        int duration = audioService.getDuration();
        //set the maximum value for the seekBar
        seekBar.setMax(duration);

        // The service's title replaces the current one only when no title view is cached or no
        // title, or only the no-track string, is showing.
        if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
          setTrackTitle(audioService.getNowPlayingText());
        }

        String currentText;
        int position = audioService.getPosition();
        if (position != -1) {
          seekBar.setProgress(position);
          currentText = TimeFormatter.format(position);
        } else {
          seekBar.setProgress(0);
          currentText = "0:00";
        }
        setCurrentTime(currentText);

        String totalText = "0:00";
        // Duration -1 shows "0:00" as total time; for 125000 in milliseconds TimeFormatter would
        // give the minutes and seconds text for that value.
        duration = audioService.getDuration();
        if (duration != -1) {
          totalText = TimeFormatter.format(duration);
        }
        setTotalTime(totalText);

        // Polling starts only while the service is playing; progressUpdater itself stops posting
        // once playback ends.
        if (audioService.isPlaying()) {
          seekBar.postDelayed(progressUpdater, 1000);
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

          // Only user drags seek, and only when the service plays this list; the elapsed time
          // follows the drag in either case.
          if (fromUser && audioService != null) {
            if (isPlayingPlaylist()) {
              audioService.seekTo(progress);
            }
            setCurrentTime(TimeFormatter.format(progress));
          }
        }
      });

      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  private void updatePlayPauseButtons(boolean playing) {
    // showPlay true means playing this list: the play button is hidden and the pause button shown,
    // otherwise the reverse, so exactly one of them is visible.
    boolean showPlay = playing && isPlayingPlaylist();
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (showPlay) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (showPlay) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }
}
