/*
 * Runs the audio playlist screen: it shows a Playlist in a RecyclerView, drives playback by
 * sending action intents to a bound AudioService, and keeps download and cache state in step
 * through a bound AudioCacheService. onCreate either builds the playlist straight from resource
 * arrays or asks the playlist manager service to load a saved JSON copy or expand a new one; the
 * result comes back as a local broadcast that PlaylistManagerReceiver handles. onStart binds both
 * services and registers the broadcast receivers, and onStop saves the list, unbinds and
 * unregisters them. Shuffle and repeat modes are kept in shared preferences and pushed to both the
 * local and the service playlists, while a per-row context menu offers track info, download,
 * cache, share and sound-setting actions.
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

@SuppressWarnings("all")
public class Audioplayer_1588498648_4eb49da85a extends MivorioActivity implements
        View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {
    /**
     * Passed to AppIdentity.getAppName when share text falls back to the "listening to" app name;
     * it stays -1 unless something else assigns it.
     */
    int identityId = -1;
    /**
     * Sound type waiting on a permission step: 1 ringtone, 2 notification, 3 alarm, or -1 when
     * nothing is pending. It must survive the system settings screen and the permission dialog, so
     * it is also written to and read from the saved instance state.
     */
    private int pendingGroup = -1;
    /**
     * Playlist index of the track waiting to become a ringtone, notification or alarm sound; it is
     * paired with pendingGroup and reset to -1 with it.
     */
    private int pendingItemId = -1;
    /**
     * Set to true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingConfig;

    private static boolean initialised = true;

    /**
     * Shared across instances; its only use here is the "material" theme test in
     * isParentReachable.
     */
    private static MivorioActivity.ThemeChecker actionBarHelper = new MivorioActivity.ThemeChecker();

    /**
     * Last title colour from onToolbarSwatchReady, used as the background of the music controls
     * bar.
     */
    private int toolbarColor;

    /**
     * Builds the lowercase event name from the type label, giving "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Set when playerConnection connects and cleared in onDestroy; nearly every playback path
     * checks it for null first, because controls can be used before the bind finishes.
     */
    private AudioService audioService;

    /**
     * True between onServiceConnected and either onServiceDisconnected or onStop; playTrack and
     * onStart read it to avoid binding twice.
     */
    private boolean serviceBound;

    /**
     * Set from the return value of bindService in onStart, so it is true as soon as a bind is
     * under way, not only once the connection callback arrives.
     */
    private boolean cacheServiceBound;

    /**
     * Cache service instance taken from the binder; context-menu actions use it directly when set
     * and fall back to starting the service with an intent when it is null.
     */
    private AudioCacheService audioCacheService;

    /**
     * Receivers are created and registered in onStart and unregistered and nulled in onStop; the
     * null check in onStart is what stops a second registration.
     */
    private AudioServiceReceiver audioServiceReceiver;

    private SetRingtoneReceiver ringtoneReceiver;

    private PlaylistManagerReceiver playlistManagerReceiver;

    private LocalBroadcastManager localBroadcastManager;

    protected RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast kept for reuse, so quick taps on shuffle or repeat replace the text on screen
     * instead of queueing several toasts.
     */
    private Toast toast = null;

    /**
     * Reconciliation task started when the cache service connects and cancelled in onStop so it
     * does not outlive the bind.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Last text shown as the track title; it is saved with the instance state and compared against
     * the no_track string to decide whether a title refresh or reset is needed.
     */
    private String statusText;

    /**
     * Tint for the playback buttons and time labels; applyThemeColors replaces this starting value
     * unless no toolbar theme attribute resolves and no colour is passed in.
     */
    private int accentColor = -536870913;

    /**
     * Tint for the shuffle and repeat indicators in their inactive state; applyThemeColors sets it
     * from the theme's accent colour, falling back to accentColor.
     */
    private int iconColor = -536870913;

    /**
     * Marks that a bind to AudioService has been issued but may not have connected yet; onStart
     * skips binding while it is set, and onStop unbinds when either this flag or serviceBound is
     * true.
     */
    private boolean serviceStarted = false;

    /**
     * These flags gate both which context-menu entries are added and whether the matching handlers
     * act; share is off by default, so its entry and handler do nothing unless it is changed.
     */
    private boolean ringtoneAllowed = true;

    private boolean notificationAllowed = true;

    private boolean alarmAllowed = true;

    private boolean shareAllowed = false;

    /**
     * When false, onCreateOptionsMenu removes the share item entirely instead of leaving it in the
     * overflow menu.
     */
    private boolean shareInActionBar = false;

    /**
     * True when the resource arrays describe a list that the playlist manager must expand; it
     * decides between loading or expanding through the service and building the playlist inline.
     */
    private boolean playlistExpandable;

    /**
     * Local playlist shown by the adapter; it can be replaced by the service's own copy on
     * connect, or by the manager's playlist after a load or expand broadcast.
     */
    private Playlist playlist;

    /**
     * Cleared when the cache service disconnects.
     */
    private AudioCacheApi audioCacheApi;

    private SeekBar seekBar;

    private TextView currentTimeView;

    private TextView totalTimeView;

    private TextView titleView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private boolean timeLabelVisible = false;

    /**
     * When true, the first refreshList or service connection that finds a usable service starts
     * track 0; onCreate clears it.
     */
    private boolean autoPlayPending;

    /**
     * Created with the activity, so posted Runnables run on the main thread where dialogs and
     * views may be touched.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;

    /**
     * Track index from the "AutoPlayTrack" launch extra, or -1; it is consumed once, either by the
     * service connection or by refreshList, and then reset to -1.
     */
    private int pendingTrackIndex = -1;

    /**
     * Second step of setting a sound: WRITE_SETTINGS has already been granted, and this checks
     * storage permission. When storage is granted it calls setAsRingtone at once; otherwise the
     * system request's result arrives in onRequestPermissionsResult, whose request codes 1–3 map
     * back to the same sound types. The pending fields are stored first so both the dialog
     * callbacks and the result handler can find the track.
     */
    private void requestRingtonePermission(int type, int itemId) {
        pendingGroup = type;
        pendingItemId = itemId;
        if (ContextCompat.checkSelfPermission(Audioplayer_1588498648_4eb49da85a.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // When the system asks for a rationale, the request is made only after the user
            // confirms this dialog; cancelling clears the pending state so a later result cannot
            // act on a stale track.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Audioplayer_1588498648_4eb49da85a.this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // The request code is pendingGroup, which equals type
                                        // here, so onRequestPermissionsResult can pick the sound
                                        // type from it.
                                        ActivityCompat.requestPermissions(Audioplayer_1588498648_4eb49da85a.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingGroup
                                        );
                                    }
                                    break;
                                    // showPermissionDialog passes this same listener for both
                                    // buttons, so the negative button lands here and is treated as
                                    // a cancel.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default: {
                                        // Cancelled
                                        pendingGroup = -1;
                                        pendingItemId = -1;
                                    }
                                    break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelled
                                pendingGroup = -1;
                                pendingItemId = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(Audioplayer_1588498648_4eb49da85a.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type
                );
            }
        } else {
            // Type codes 1, 2 and 3 map to RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and
            // TYPE_ALARM; any other value does nothing but still clears the pending state.
            switch (type) {
                case 1:
                    setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingGroup = -1;
            pendingItemId = -1;
        }
    }

    @Override
    protected boolean isParentReachable() {
        // The parent is reachable only while the current theme matches "material".
        return actionBarHelper.isTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Candidate parent activity class names come from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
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
    public void onItemClick(int pos) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored so playTrack
        // never sees an invalid index.
        if (pos < 0) return;
        playTrack(pos);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        // Analytics logging follows playback in each place where play is started.
        AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_4eb49da85a");
    }

    // Hands the current playlist to the playlist manager to be saved as JSON.
    private void savePlaylistToFile() {
        // Only the file name goes in the extras; the playlist is handed over through the manager's
        // static setCurrentPlaylist just before startService, so the two calls must stay in this
        // order.
        Intent intent = new Intent(
                "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.action.SAVE",
                null,
                Audioplayer_1588498648_4eb49da85a.this,
                Audioplayer_1588498648_4eb49da85a_PlaylistManager.class
        );
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588498648_4eb49da85a_playlist.json"
        );
        Audioplayer_1588498648_4eb49da85a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The row position is used as the menu item id and the action as the group id, so
     * onContextItemSelected recovers both from the MenuItem. Entries are added only for a valid
     * index, and track info only when the item exists.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int pos) {
        AudioItem item;
        if (playlist != null && playlist.isValidIndex(pos)) {
            item = playlist.getItem(pos);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(GROUP_TRACK_INFO, pos, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a telephony-capable device, as judged by hasPhone.
            if (ringtoneAllowed && hasPhone()) {
                menu.add(GROUP_RINGTONE, pos, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(GROUP_NOTIFICATION, pos, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(GROUP_ALARM, pos, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(GROUP_SHARE, pos, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item id is the row position written by onCreateItemContextMenu; -1 marks items not built
        // by it, which go to the superclass.
        final int pos = item.getItemId();
        if (pos == -1)
            return super.onContextItemSelected(item);
        // Shared across cases; only the share case reads it after the switch, to decide whether to
        // launch the chooser.
        Intent intent = null;
        switch (item.getGroupId()) {
            // Cancelling needs the bound cache service; without it this case does nothing.
            case GROUP_CACHE_CANCEL_DOWNLOAD: {
                if (playlist != null && audioCacheService != null) {
                    AudioItem selected = playlist.getItem(pos);
                    if (selected != null) {
                        audioCacheService.cancelDownload(selected.uri);
                    }
                }
            }
            break;
            // Deletes through the bound service when connected; otherwise it starts
            // AudioCacheService with a DELETE action and the item's URI, so the request still runs
            // without a bind.
            case GROUP_CACHE_DELETE: {
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(pos);
                    if (selected != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(selected.uri);
                        } else {
                            intent = new Intent(
                                    "com.mivorio.dev625086.app643414.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                            );
                            intent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", selected.uri);
                            startService(intent);
                        }
                    }
                }
            }
            break;
            // Only remote, non-live items can be queued, since a live stream has no end to
            // download. With no bind, the DOWNLOAD intent carries AUTOPLAY false so the file is
            // fetched without playing.
            case GROUP_QUEUE_DOWNLOAD: {
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(pos);
                    if (selected != null
                            && selected.isRemote()
                            && !selected.source.isLiveStream()) {
                        if (audioCacheService == null) {
                            intent = new Intent(
                                    "com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                            );
                            intent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", selected.uri);
                            intent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.queueDownload(selected.uri);
                        }
                    }
                }
            }
            break;
            // Download-and-play: a PLAY intent for this track is wrapped in a PendingIntent and
            // given to the cache service, which can fire it when the download completes. The
            // intent carries the track index, the playlist id, the manager prefix and the title.
            case GROUP_DOWNLOAD: {
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(pos);
                    if (selected != null
                            && selected.isRemote()
                            && !selected.source.isLiveStream()) {
                        // A fresh request code per download matters because, with flags 0,
                        // PendingIntent.getService returns an existing PendingIntent whose intent
                        // matches and whose code is the same, keeping its old extras; a new code
                        // keeps this track's index and title.
                        int requestCode = IdGenerator.next();
                        Playlist ownerPlaylist = playlist;
                        String title = selected.title;
                        intent = new Intent(
                                "com.mivorio.dev625086.app643414.audio.action.PLAY",
                                null,
                                Audioplayer_1588498648_4eb49da85a.this,
                                AudioService.class
                        );
                        intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", pos);
                        intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                        if (ownerPlaylist != null) {
                            intent.putExtra(
                                    "com.mivorio.dev625086.app643414.extra.PLAYLIST_ID",
                                    ownerPlaylist.id
                            );
                        }
                        intent.putExtra(
                                "com.mivorio.dev625086.app643414.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1588498648_4eb49da85a_PlaylistManager.getPrefix()
                        );
                        if (title != null && !title.isEmpty()) {
                            intent.putExtra("com.mivorio.dev625086.app643414.extra.TITLE", title);
                        }
                        // A second PendingIntent that reloads the saved playlist JSON is attached,
                        // so whatever fires the play intent can also restore the playlist.
                        Intent loadIntent = Audioplayer_1588498648_4eb49da85a_PlaylistManager.createLoadIntent(
                                Audioplayer_1588498648_4eb49da85a.this,
                                "Audioplayer_1588498648_4eb49da85a_playlist.json"
                        );
                        final PendingIntent pendingLoadIntent = PendingIntent.getService(
                                Audioplayer_1588498648_4eb49da85a.this,
                                IdGenerator.next(),
                                loadIntent,
                                0
                        );
                        intent.putExtra(
                                "com.mivorio.dev625086.app643414.extra.PLAYLIST_LOAD_INTENT",
                                pendingLoadIntent
                        );
                        PendingIntent autoplayIntent = PendingIntent.getService(
                                Audioplayer_1588498648_4eb49da85a.this,
                                requestCode,
                                intent,
                                0
                        );
                        // Only with a PendingIntent in hand does the download start; otherwise an
                        // error toast is shown and nothing is queued.
                        if (autoplayIntent != null) {
                            // The arguments pass the URI, false, true, and the play intent; the
                            // fallback intent sends the same request as extras with AUTOPLAY true.
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(
                                        selected.uri,
                                        false,
                                        true,
                                        autoplayIntent
                                );
                            } else {
                                intent = new Intent(
                                        "com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                );
                                intent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", selected.uri);
                                intent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", true);
                                intent.putExtra(
                                        "com.mivorio.dev625086.app643414.extra.AUTOPLAY_INTENT",
                                        autoplayIntent
                                );
                                startService(intent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                            AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_4eb49da85a");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
            break;
            // Clears saved playback progress. If the row is the current track of the playlist the
            // service is playing, the service also seeks to 0 with auto-start off, so it rewinds
            // without resuming. Otherwise only the cache progress is reset, and that needs the
            // cache service. Rows are redrawn only when something was reset.
            case GROUP_FORGET_PROGRESS: {
                if (audioService != null && playlist != null) {
                    boolean reset = false;
                    // If this track belongs to the playing playlist, rewind it
                    // without resuming playback.
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(pos)) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(pos), 0);
                        }
                        reset = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(pos), 0);
                        reset = true;
                    }
                    if (reset) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            break;
            // Pause, like stop, acts only when the row is the current track of the playlist the
            // service is playing; startIndex and auto-start are reset before the pause action is
            // sent.
            case GROUP_PAUSE: {
                if (audioService != null
                        && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(pos)) {
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    intent = new Intent(
                            audioService.getPauseAction(),
                            null,
                            Audioplayer_1588498648_4eb49da85a.this,
                            audioService.getClass()
                    );
                    startService(intent);
                }
            }
            break;
            // Play and select share the tap path: both go through playTrack and log a Play event.
            case GROUP_PLAY:
            case GROUP_SELECT: {
                playTrack(pos);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_4eb49da85a");
            }
            break;
            case GROUP_STOP: {
                if (audioService != null
                        && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(pos)) {
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            Audioplayer_1588498648_4eb49da85a.this,
                            audioService.getClass()
                    );
                    startService(intent);
                }
            }
            break;
            // Only remembers the item and shows the progress dialog; onPrepareDialog for
            // DIALOG_GETTING_TRACK_INFO starts the background lookup that fills the info dialog.
            case GROUP_TRACK_INFO: {
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(pos);
                    if (selected != null) {
                        pendingTrackItem = selected;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
            }
            break;
            // Sound setting has two permission steps: WRITE_SETTINGS first, through the system
            // settings screen when it is missing, then storage through requestRingtonePermission.
            // The numbers 1, 2 and 3 equal the GROUP_RINGTONE, GROUP_NOTIFICATION and GROUP_ALARM
            // values and are reused as permission request codes.
            case GROUP_RINGTONE:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(1, pos);
                    } else {
                        requestWriteSettingsPermission(1, pos);
                    }
                }
                break;
            case GROUP_NOTIFICATION:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(2, pos);
                    } else {
                        requestWriteSettingsPermission(2, pos);
                    }
                }
                break;
            case GROUP_ALARM:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(3, pos);
                    } else {
                        requestWriteSettingsPermission(3, pos);
                    }
                }
                break;
            // The share text comes from buildNowPlayingText, and when that is empty it falls back
            // to "listening to" with the app name; a missing playlist or item gives an error toast
            // and no intent, so nothing is launched.
            case GROUP_SHARE:
                if (shareAllowed) {
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(pos);
                        if (selected != null) {
                            String text = buildNowPlayingText(selected);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppIdentity.getAppName(this, identityId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Unknown groups go to the superclass; every handled group returns true below, even
            // when its guards led to no action.
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        // Layout must contain the music_controls stub, the recycler and the contentAdLayout used
        // later in onCreate.
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // The banner is loaded again into the same container used by onCreate.
        AdHelper.loadBanner(Audioplayer_1588498648_4eb49da85a.this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onClick(View v) {
        // Each button is routed by view id; play, pause and stop return early without a bound
        // service because they need its action strings.
        if (v == null) return;
        switch (v.getId()) {
            // Hands the local playlist to the service and plays from its current index, or 0 with
            // no playlist; unlike playTrack it does not bind when the service is missing.
            case R.id.play: {
                if (audioService == null) return;
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass()
                );
                intent.putExtra(
                        "com.mivorio.dev625086.app643414.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0
                );
                intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                startService(intent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_4eb49da85a");
            }
            break;
            case R.id.pause: {
                if (audioService == null) return;
                Intent intent = new Intent(
                        audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass()
                );
                startService(intent);
            }
            break;
            case R.id.stop: {
                if (audioService == null) return;
                Intent intent = new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass()
                );
                startService(intent);
            }
            break;
            // When the service plays this playlist, the service moves to the previous track.
            // Otherwise only the local selection moves and the rows are redrawn, without starting
            // playback.
            case R.id.prev: {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass()
                    );
                    startService(intent);
                    return;
                }
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            }
            break;
            // Same split as previous: the service handles next when playing this list; otherwise
            // the local playlist advances with reason MANUAL.
            case R.id.next: {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass()
                    );
                    startService(intent);
                    return;
                }
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            }
            break;
            // Toggles between the modes: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
            // SEQUENTIAL. Each change is announced with a toast.
            case R.id.indicator_shuffle: {
                if (getShuffleModeOrDefault() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(
                            Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on)
                    );
                    return;
                }
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            break;
            // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast naming
            // the new mode.
            case R.id.indicator_repeat: {
                final Playlist.RepeatMode mode = getRepeatModeOrDefault();
                switch (mode) {
                    case OFF:
                        setRepeatMode(
                                Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song)
                        );
                        break;
                    case ONE_TRACK:
                        setRepeatMode(
                                Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs)
                        );
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
            break;
        }
    }

    /**
     * Empty override, so the superclass's leave-hint handling is not run.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Runs each time the menu is shown, so the checked radio items always reflect the stored
     * shuffle and repeat modes rather than the state when the menu was first built.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                final MenuItem modeItem = subMenu.findItem(
                        getShuffleModeOrDefault() == Playlist.ShuffleMode.SEQUENTIAL
                                ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on
                );
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                int menuResId;
                // Unknown modes are shown as repeat off, the same as OFF.
                switch (getRepeatModeOrDefault()) {
                    case OFF:
                    default: {
                        menuResId = R.id.repeat_mode_off;
                    }
                    break;
                    case ONE_TRACK: {
                        menuResId = R.id.repeat_mode_single;
                    }
                    break;
                    case ALL_TRACKS: {
                        menuResId = R.id.repeat_mode_all;
                    }
                    break;
                }
                final MenuItem modeItem = subMenu.findItem(menuResId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is
        // present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // Share stays only when shareInActionBar is set and is then pinned to the action bar;
        // otherwise the item is removed.
        if (shareInActionBar) {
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
        // The refresh item is kept only for expandable playlists. Its reference is stored so
        // startRefreshProgress can expand its action view, and a start request that arrived before
        // the menu existed is honoured now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cases that leave handled false, such as the repeat items with no playlist, fall through
        // to the superclass.
        boolean handled = false;
        switch (item.getItemId()) {
            // Saves the scroll position before re-expanding, so refreshList can restore it when
            // the expanded list arrives.
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                AnalyticsHelper.logEvent("Audio", "Refresh", "Audioplayer_1588498648_4eb49da85a");
                handled = true;
            }
            break;
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = true;
            }
            break;
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = true;
            }
            break;
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
            }
            break;
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
            }
            break;
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
            }
            break;
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()
                    );
                    startService(intent);
                }
                handled = true;
            }
            break;
            case R.id.goto_current_track: {
                handled = true;
                // getCurrentIndex returns -1 when no track is selected, which shows a toast
                // instead of scrolling.
                if (playlist != null && playlist.getCurrentIndex() != -1) {
                    layoutManager.scrollToPosition(playlist.getCurrentIndex());
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                            .show();
                }
            }
            break;
            // Prefers the service's now-playing text when it is prepared: for text "Song", a
            // remote current item and URI U, the result is listening_to("Song") followed by " U".
            // Empty or no_track text is dropped, leaving just the URI. Without a prepared service,
            // the local current item's text is used, and when everything is empty the app-name
            // fallback is used.
            case R.id.share: {
                String title = "";
                if (audioService != null && audioService.isPrepared()) {
                    title = audioService.getNowPlayingText();
                    if (title != null
                            && title.length() > 0
                            && !title.equals(getString(R.string.no_track))) {
                        title = getString(R.string.listening_to, title);
                    } else {
                        title = "";
                    }
                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.isRemote()) {
                        if (title.length() > 0) {
                            title += " ";
                        }
                        title += item1.uri;
                    }
                } else if (playlist != null
                        && playlist.getCurrentIndex() != -1) {
                    title = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (title.length() == 0) {
                    title = getString(R.string.listening_to, AppIdentity.getAppName(this, identityId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, title);
                startActivity(intent);
                handled = true;
            }
            break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Example: title "T", album "A", artist "R", year "Y" gives "T (A, R, Y)". Artist and year
     * only give "T (R, Y)". With no title, the URI alone is used. With neither, an empty string is
     * returned. Any other result is wrapped in listening_to.
     */
    private String buildNowPlayingText(AudioItem item) {
        String result = "";
        if (item != null) {
            String text = item.title;
            if (text != null && text.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    text += " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + artist;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasArtist) {
                        text += artist;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                // Remote items also get their URI appended after a space before wrapping, for
                // example "T (A)" with URI U becomes "T (A) U".
                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.uri;
                }
                result = text;
            } else {
                // Without a title, the bare URI is used with no album, artist or year, whether the
                // item is remote or not.
                final String location = item.uri;
                if (location != null && location.length() > 0) {
                    result = item.uri;
                }
            }
        }
        return result.length() > 0 ? getString(R.string.listening_to, result) : "";
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The info dialog's view is inflated once and kept in trackInfoView, so onPrepareDialog
        // can fill it again on every show. OK and cancel both clear showingTrackInfo so the dialog
        // is not restored after recreation.
        switch (id) {
            case DIALOG_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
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
                        });
                return builder.create();
            }
            // Cancelling the progress dialog cancels the running lookup and removes the dialog, so
            // the next request builds a fresh one; removeDialog runs only when a task was pending.
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTrackTask != null) {
                            pendingTrackTask.cancel(true);
                            pendingTrackTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                return dialog;
            }
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO: {
                // Each optional section (artist, album, year, stream metadata, description) has a
                // heading, a divider line and a text; all three are shown only when the text is
                // non-empty and hidden together otherwise, so no empty heading appears.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty or missing title shows the track_has_no_title string.
                        textView.setText(
                                trackInfoTitle != null && trackInfoTitle.length() > 0
                                        ? trackInfoTitle
                                        : getString(R.string.track_has_no_title)
                        );
                    }
                    View header = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    header = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    header = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    header = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    header = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // Restore scroll position after layout completes.
                            final ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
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
                        if (header != null) {
                            header.setVisibility(View.GONE);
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
            break;
            case DIALOG_GETTING_TRACK_INFO: {
                // Runs on every show of the progress dialog, so the lookup is started or restarted
                // here, including after recreation when pendingTrackItem was restored from the
                // bundle.
                final AudioItem item = pendingTrackItem;
                // With nothing to look up, the dialog is removed through a post, which runs after
                // onPrepareDialog has returned.
                if (item == null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    }
                    return;
                }
                // Live streams are asked for stream metadata only if their URI differs from
                // lastBadHtml. A failed lookup (null or empty metadata) records the URI, so the
                // next request for that stream skips the network and shows the empty info straight
                // away.
                if (item.source.isLiveStream()) {
                    String url = item.uri;
                    if (isNewHtml(url)) {
                        pendingTrackItem = item;
                        StreamInfoTask.Listener listener = new StreamInfoTask.Listener() {
                            public void onStreamInfo(StreamMetadata metadata) {
                                if (metadata == null || metadata == StreamMetadata.empty()) {
                                    lastBadHtml = item.uri;
                                }
                                showTrackInfo(item, metadata);
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(
                                listener
                        );
                        pendingTrackTask = task;
                        task.execute(new String[]{url});
                    } else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingTrackItem = item;
                    TrackInfoTask.Listener listener = new Audioplayer_1588498648_4eb49da85a$17(this, item);
                    // Asset tracks are read through an AssetFileDescriptor and other tracks by
                    // path; the same listener receives the result in both cases.
                    if (item.isAsset()) {
                        AssetTrackInfoTask task = new AssetTrackInfoTask(
                                listener
                        );
                        pendingTrackTask = task;
                        try {
                            String uri = item.uri;
                            // A non-empty playlist folder is prefixed to the asset path, so folder
                            // "music" and URI "a.mp3" open "music/a.mp3".
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            task.execute(afd);
                        } catch (IOException exc) {
                            exc.printStackTrace();
                            pendingTrackTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        showTrackInfo(item, StreamMetadata.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(
                                listener
                        );
                        pendingTrackTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            }
            break;
        }
    }

    /**
     * True while the info dialog is showing; it is saved and restored so onPrepareDialog refills
     * the dialog after recreation.
     */
    boolean showingTrackInfo;

    /**
     * Records a refresh-progress request made before the refresh menu item existed;
     * onCreateOptionsMenu starts the progress when it sees it.
     */
    private boolean startProgressWhenReady;

    /**
     * Refresh menu item, or null when the menu is not built yet or refresh is not offered;
     * startRefreshProgress and stopRefreshProgress check it for null.
     */
    private MenuItem refreshMenuItem;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it follows playlistExpandable
     * and is saved across recreation.
     */
    private boolean needRefreshAction;

    /**
     * Vertical scroll offset of the info dialog, captured in onSaveInstanceState and reapplied by
     * a post in onPrepareDialog.
     */
    int trackInfoScrollY;

    /**
     * These texts feed the info dialog sections; showTrackInfo writes them and they are kept in
     * the saved state so a rotated dialog shows the same data.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Inflated in onCreateDialog and reused for each show; onSaveInstanceState reads its scroll
     * view.
     */
    private View trackInfoView;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A lookup that was still running is saved as the item to look up, so onCreate and
        // onPrepareDialog can start it again after recreation.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        // Key spelling must match the one read in onCreate.
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putInt("PendingGroup", pendingGroup);
        outState.putInt("PendingItemId", pendingItemId);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the dialog is showing; otherwise the last stored
        // value is written.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Startup order: controls stub inflated, buttons wired, RecyclerView set up, saved state
        // restored, launch extras read, and only then the playlist loaded or built, because
        // refreshList and the load path rely on the recycler and the restored flags.
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1588498648_4eb49da85a_activity_title);
        boolean hasInfo = false;
        // The stub is filled with the music_controls layout; if inflation gives no view the stub
        // is hidden. NO_ID keeps the stub's own id on the inflated view.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            controls.setInflatedId(ViewStub.NO_ID);
            View inflated = controls.inflate();
            if (inflated == null) {
                controls.setVisibility(View.GONE);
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
        ImageButton omb = (ImageButton) findViewById(R.id.prev);
        if (omb != null) {
            omb.setOnClickListener(this);
        }
        omb = (ImageButton) findViewById(R.id.next);
        if (omb != null) {
            omb.setOnClickListener(this);
        }
        omb = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (omb != null) {
            omb.setOnClickListener(this);
        }
        omb = (ImageButton) findViewById(R.id.indicator_repeat);
        if (omb != null) {
            omb.setOnClickListener(this);
        }
        // Used without a null check, so the layout must contain R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // hasInfo is true when a track info dialog or lookup was in progress; it selects the
            // zero max age for the playlist load below.
            hasInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingGroup = savedInstanceState.getInt("PendingGroup", -1);
            pendingItemId = savedInstanceState.getInt("PendingItemId", -1);
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                hasInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // A restored title is shown at once instead of waiting for the service to connect.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no track was requested; any other value is played once the playlist and
            // service are both ready.
            pendingTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // If the manager is already loading or expanding, no new request is sent and the result
        // arrives by broadcast; otherwise an expandable list is loaded from its saved file, and a
        // fixed list is built inline.
        if (!Audioplayer_1588498648_4eb49da85a_PlaylistManager.isLoadingOrExpanding(this)) {
            // See if we may be able to expand the list, and if so, load
            // the last-used playlist.
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audioplayer_1588498648_4eb49da85a_track_types,
                    R.array.Audioplayer_1588498648_4eb49da85a_track_files
            );
            if (playlistExpandable) {
                needRefreshAction = true;
                // Normal starts accept a saved list up to one day old (86400000 ms = 24 × 60 × 60
                // × 1000); a restart with track info state passes 0 instead.
                long loadMaxAgeMs = (!showingTrackInfo && !hasInfo)
                        ? 86400000L
                        : 0L;
                // NOTE: Will trigger expanding the list if no saved list
                // is found.
                startPlaylistLoad(loadMaxAgeMs);
            } else {
                // Build the playlist directly from the bundled resources.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                // The same key is used by expandPlaylist, so both paths describe the same
                // playlist.
                builder.key = "Audioplayer_1588498648_4eb49da85a/playlist_23";
                final Playlist.PlaylistExpander expander = builder.withResources(
                        this,
                        R.array.Audioplayer_1588498648_4eb49da85a_track_files,
                        R.array.Audioplayer_1588498648_4eb49da85a_track_titles,
                        R.array.Audioplayer_1588498648_4eb49da85a_track_descriptions,
                        R.array.Audioplayer_1588498648_4eb49da85a_track_types
                );
                expander.kind = Playlist.PlaylistKind.AUTOMATIC;
                expander.shuffleMode = getShuffleModeOrDefault();
                expander.repeatMode = getRepeatModeOrDefault();
                expander.ownerClass = getClass().getName();
                playlist = expander.build();
                refreshList();
            }
        } else {
            // On a fresh start while the manager is busy, expandability is worked out here since
            // it could not be restored; after recreation the saved values are used.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Audioplayer_1588498648_4eb49da85a_track_types,
                        R.array.Audioplayer_1588498648_4eb49da85a_track_files
                );
                needRefreshAction = playlistExpandable;
            }
            // Show progress while the playlist is being expanded.
            if (Audioplayer_1588498648_4eb49da85a_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadBanner(
                Audioplayer_1588498648_4eb49da85a.this,
                (LinearLayout) findViewById(R.id.contentAdLayout)
        );
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 tells applyThemeColors to derive the colours from the toolbar theme instead of using
        // a given colour.
        applyThemeColors(-1);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1588498648_4eb49da85a_activity_title);
    }

    private void startPlaylistLoad(long loadMaxAgeMs) {
        // Loads the saved JSON playlist through the manager service, no older than the given age;
        // PlaylistManagerReceiver gets PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which starts an
        // expansion.
        Intent intent = new Intent(
                "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.action.LOAD",
                null,
                Audioplayer_1588498648_4eb49da85a.this,
                Audioplayer_1588498648_4eb49da85a_PlaylistManager.class
        );
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588498648_4eb49da85a_playlist.json"
        );
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS",
                loadMaxAgeMs
        );
        startService(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable lists only: an EXPANDED status from the manager leads to a new expansion,
        // and a SAVED status reloads the saved file; any other status does nothing.
        if (playlistExpandable) {
            AdHelper.resume();
            PlaylistStatus status = Audioplayer_1588498648_4eb49da85a_PlaylistManager.readStatus(
                    Audioplayer_1588498648_4eb49da85a.this
            );
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            // See if we have a previously saved playlist.
            if (status == PlaylistStatus.SAVED) {
                // Reload the list, accepting up to a day old backup.
                startPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * Clears the pending lookup first, so a later cancel of the progress dialog does not cancel a
     * finished task, then does all dialog and field work in a handler post on the main thread.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        pendingTrackTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            final AudioItem theItem = item;
            final StreamMetadata theMetadata = metadata;
            handler.post(new Runnable() {
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String metadataText = "";
                    // Stream metadata adds the current song below the station title after a blank
                    // line: title "Radio X" and song "Tune" give "Radio X", two separators, then
                    // "Tune". The status, listener counts, peak, maximum and bitrate lines fill
                    // the stream section, with no separator after the last.
                    if (theMetadata != null && theMetadata != StreamMetadata.empty()) {
                        final String sep = System.getProperty("line.separator");
                        trackInfoTitle = theItem.title;
                        if (theMetadata.getSongTitle().length() > 0) {
                            trackInfoTitle += sep + sep + theMetadata.getSongTitle();
                        }
                        metadataText = getString(theMetadata.online != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline
                        ) + sep;
                        metadataText += getString(
                                R.string.metadata_current_listeners,
                                theMetadata.currentListeners,
                                theMetadata.uniqueListeners
                        ) + sep;
                        metadataText += getString(
                                R.string.metadata_peak_listeners,
                                theMetadata.peakListeners
                        ) + sep;
                        metadataText += getString(
                                R.string.metadata_max_listeners,
                                theMetadata.maxListeners
                        ) + sep;
                        metadataText += getString(
                                R.string.metadata_bitrate,
                                theMetadata.bitrate
                        );
                    } else {
                        trackInfoTitle = theItem.title;
                    }
                    // Metadata text is empty unless stream metadata was found, which hides that
                    // section; artist, album and year are cleared here, so this path shows only
                    // the title, metadata and description.
                    trackInfoShoutcast = metadataText;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = theItem.description;
                    // A fresh lookup starts the dialog scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(theItem.uri);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // A running lookup is cancelled so its listener cannot show a dialog on a destroyed
        // activity.
        if (pendingTrackTask != null) {
            pendingTrackTask.cancel(true);
            pendingTrackTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears it
        // again.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Name of the cache file handed to the cache service's prefetch when it connects.
     */
    private static final String _cacheFileName = "Audioplayer_1588498648_4eb49da85a_cache.dat";

    /**
     * True only when the service's playlist is the same one as the local playlist; it gates the
     * transport buttons, the seek bar and every service broadcast.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    public void onPause() {
        // The scroll position is saved on every pause, so it survives leaving and recreation.
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Named preferences file holding the shuffle and repeat modes, separate from the
     * activity-private getPreferences file used for the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev625086.app643414.AudioActivity", MODE_PRIVATE);
    }

    private void saveListPosition() {
        if (layoutManager == null) {
            return;
        }
        // Uses the first fully visible row, and 0 when none is fully visible, such as an empty
        // list. The playback state name and current index are stored with it; commit writes them
        // synchronously.
        int topPos = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (topPos == RecyclerView.NO_POSITION) topPos = 0;
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", topPos);
                if (playlist != null) {
                    editor.putString("playerState", playlist.playbackState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // Scrolls to the stored top row, 0 when none was saved.
            int topPos = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(topPos);
            }
        }
    }

    /**
     * Starts the refresh indicator by expanding the refresh item's action view; if the menu is not
     * built yet, the request is remembered in startProgressWhenReady instead.
     */
    private void startRefreshProgress() {
        boolean start = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            start = false;
        }
        startProgressWhenReady = start;
    }

    /**
     * Collapses the indicator if the item exists and always clears the deferred request, so a
     * later menu build does not start it again.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    private void expandPlaylist() {
        // The manager receives a playlist shell carrying key, kind, modes and owner through its
        // static setter before the EXPAND intent is sent. The intent carries the four resource
        // array ids, the file name and a save-after-expanding flag; the result arrives as
        // PLAYLIST_EXPANDED, or ERROR with ERROR_EXPANDING.
        Intent intent = new Intent(
                "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audioplayer_1588498648_4eb49da85a_PlaylistManager.class
        );
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1588498648_4eb49da85a/playlist_23";
        expander.kind = Playlist.PlaylistKind.AUTOMATIC;
        expander.shuffleMode = getShuffleModeOrDefault();
        expander.repeatMode = getRepeatModeOrDefault();
        expander.ownerClass = getClass().getName();
        Audioplayer_1588498648_4eb49da85a_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1588498648_4eb49da85a_track_files
        );
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1588498648_4eb49da85a_track_titles
        );
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1588498648_4eb49da85a_track_descriptions
        );
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1588498648_4eb49da85a_track_types
        );
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588498648_4eb49da85a_playlist.json"
        );
        intent.putExtra(
                "com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true
        );
        startService(intent);
        // The indicator runs until PlaylistManagerReceiver stops it on expansion or error.
        startRefreshProgress();
    }

    private void refreshList() {
        // Builds the adapter the first time and otherwise swaps its playlist, then restores the
        // scroll position. With a service, a launch track index or a pending auto-play is started
        // only when the service is stopped, or paused on a different playlist, so active playback
        // and paused playback of this list are left alone.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1588498648_4eb49da85a));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            // Example: launched with AutoPlayTrack 3 while the service is stopped, track 3 plays
            // and the index is reset, so a later refresh cannot replay it.
            if (pendingTrackIndex >= 0) {
                boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !playingThis) {
                    playTrack(pendingTrackIndex);
                }
                pendingTrackIndex = -1;
            } else {
                if (!autoPlayPending) {
                    return;
                }
                boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !playingThis) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service instance is taken from the LocalBinder's reference, which is why this
            // activity can call the service directly.
            audioService = (AudioService) ((LocalBinder) service).serviceReference.get();
            serviceBound = true;
            refreshPlaybackUi();
            // Reconnecting while this list is paused starts the blinking time label, as the Paused
            // broadcast would.
            if (audioService != null
                    && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no or empty playlist receives ours without auto-start. If it
                // already holds the same playlist, the activity and adapter switch to the
                // service's copy so the current index and state match the real playback.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    // Use the service copy from here on.
                    playlist = servicePlaylist;
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                // Here a pending launch track plays without the state checks refreshList makes,
                // because the service has only just connected.
                if (pendingTrackIndex >= 0) {
                    playTrack(pendingTrackIndex);
                    pendingTrackIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Icons are redrawn from the stored modes once the service is available as a fallback
            // source.
            updateShuffleIcon(getShuffleModeOrDefault());
            updateRepeatIcon(getRepeatModeOrDefault());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }

    };

    private void playTrack(int pos) {
        // Selects the row first so the local current index matches what the service will play. The
        // item comes from the adapter, and nothing happens without both an item and a service.
        if (playlist != null) {
            playlist.setCurrentIndex(pos);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem)adapter.getItem(pos) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoStart(false);
            Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    Audioplayer_1588498648_4eb49da85a.this,
                    audioService.getClass()
            );
            intent.putExtra(
                    "com.mivorio.dev625086.app643414.extra.TRACK_INDEX",
                    pos
            );
            startService(intent);
            // Clearing titleView makes setTrackTitle look the view up again, and makes
            // refreshPlaybackUi treat the title as stale and reload the now-playing text.
            titleView = null;
            // If the service is not bound yet, the same intent is used for a bind and
            // serviceStarted is set so onStart does not bind again; otherwise the UI is refreshed
            // at once.
            if (!serviceBound) {
                serviceStarted = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // On connect the cache service is pointed at its data file and asked to prefetch this
            // screen's cache file; then a CacheSyncTask reconciles each track's cache state in the
            // background.
            audioCacheService = (AudioCacheService) ((LocalBinder) service).serviceReference.get();
            cacheServiceBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.prefetch(_cacheFileName);
            cacheSyncTask = new CacheSyncTask(Audioplayer_1588498648_4eb49da85a.this);
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheServiceBound = false;
            audioCacheApi = null;
        }

    };

    // Copies playback state from the service's playlist into a freshly
    // loaded playlist and hands it to the service.
    private void syncWithServicePlaylist(Playlist loaded) {
        if (audioService != null && loaded != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service list equals the current local list, the index is taken as
                // correct and only the state is copied. A service playing an unrelated list is
                // left untouched.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(loaded)) {
                        return;
                    }
                    // If the service's current index is unset or points at a different item than
                    // it is actually playing, the index is looked up in the new list by item and
                    // then by URI. Example: the service is on item X at index 5 of its own list,
                    // and X sits at index 2 of the loaded list, so index 2 is used.
                    int current = servicePlaylist.getCurrentIndex();
                    if (current == -1
                            || !AudioItem.areSame(
                            servicePlaylist.getItem(current),
                            audioService.getCurrentItem()
                    )) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            current = loaded.indexOf(item);
                            if (current == -1) {
                                current = loaded.indexOfUri(item.uri);
                            }
                        } else {
                            current = -1;
                        }
                    }
                    if (loaded.isValidIndex(current)) {
                        loaded.setCurrentIndex(current);
                    }
                }
                // Copying the service's state lets the adapter draw the right playing or paused
                // markers straight away.
                loaded.playbackState = audioService.getState();
            }
            // The loaded list replaces the service's playlist whenever no early return happened.
            audioService.setPlaylist(loaded);
            audioService.startIndex = 0;
        }
    }

    /**
     * Updates both our list and the service's list. The service list is reshuffled only when it is
     * not in our order (hasSameOrder), since ours was just shuffled. With no local list it is always reshuffled.
     * The mode is saved under "PLAYLIST_MODE".
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            // Switching to SEQUENTIAL only changes the mode field; no reordering is done here.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null
                ? audioService.getPlaylist()
                : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist != null
                    ? !servicePlaylist.hasSameOrder(playlist)
                    : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(shuffleMode);
        // Stored under "PLAYLIST_MODE" in getPrefs, which getShuffleModeOrDefault reads first, so
        // the stored choice outranks the playlist's own field.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    private Playlist.ShuffleMode getShuffleModeOrDefault() {
        // loadShuffleMode returns null only when the preferences object is missing; otherwise it
        // yields SEQUENTIAL by default, so the playlist and service fallbacks are reached only in
        // that case.
        Playlist.ShuffleMode shuffleMode = loadShuffleMode();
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

    private Playlist.ShuffleMode loadShuffleMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // The stored text must be the name of a ShuffleMode constant, as setShuffleMode writes
            // it; Enum.valueOf throws IllegalArgumentException for any other string.
            return Playlist.ShuffleMode.valueOf(
                    prefs.getString(
                            "PLAYLIST_MODE",
                            Playlist.ShuffleMode.SEQUENTIAL.name()
                    )
            );
        }
        return null;
    }

    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button == null) {
            return;
        }
        int color;
        // Sequential shows the plain shuffle drawable in iconColor, and shuffle tints the current
        // drawable with accentColor; any other mode resets the drawable and tint and returns
        // early.
        switch (shuffleMode) {
            case SEQUENTIAL:
                button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                color = iconColor;
                break;
            case SHUFFLE:
                color = accentColor;
                break;
            default:
                button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                return;
        }
        button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        // The service, the local list, the icon and the preferences are all updated, so the repeat
        // mode is the same whether playback is in the service or only local.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    private Playlist.RepeatMode getRepeatModeOrDefault() {
        // loadRepeatMode gives OFF by default when preferences exist, so the stored mode outranks
        // the playlist's and the service's fields.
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

    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view == null) {
            return;
        }
        int color;
        // ONE_TRACK uses the repeat-one drawable and ALL_TRACKS the plain one, both tinted with
        // accentColor at the end, while OFF uses iconColor.
        switch (repeatMode) {
            case OFF:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                color = iconColor;
                break;
            case ONE_TRACK:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                color = accentColor;
                break;
            case ALL_TRACKS:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                color = accentColor;
                break;
            default:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                view.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                return;
        }
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    private void showToast(String toastText) {
        // Empty text shows nothing; otherwise the shared Toast gets the new text and is shown
        // again.
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(
                        this,
                        "",
                        Toast.LENGTH_SHORT
                );
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // The stored text must be the name of a RepeatMode constant, as setRepeatMode writes
            // it; Enum.valueOf throws for any other string.
            return Playlist.RepeatMode.valueOf(
                    prefs.getString(
                            "REPEAT_MODE",
                            Playlist.RepeatMode.OFF.name()
                    )
            );
        }
        return null;
    }

    /**
     * Each tick flips the current time label between visible and invisible, giving a blink; it is
     * started when playback is paused and stopped by resetTimeLabel.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(
            new Runnable() {
                @Override
                public void run() {
                    if (currentTimeView != null) {
                        currentTimeView
                                .setVisibility(timeLabelVisible ? View.VISIBLE : View.INVISIBLE);
                        timeLabelVisible = !timeLabelVisible;
                    }
                }
            }
    );

    /**
     * Stops the blinking and shows the label at once.
     */
    private void resetTimeLabel() {
        if (blinkTimer == null || currentTimeView == null) {
            return;
        }
        blinkTimer.stop();
        currentTimeView.setVisibility(View.VISIBLE);
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Pause shows only when playing and the service holds this playlist, so one of the two
        // buttons is always visible and play shows for any other playlist.
        boolean showPause = playing && isPlayingThisPlaylist();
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

    // True when the cache holds an existing file for the given cache path.
    private boolean hasCachedFile(String path) {
        return audioCacheService != null
                && path != null
                && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    /**
     * Reconciles each playlist item's cache record with the cache settings, the files on disk and
     * the service's playback state off the main thread. It returns a Boolean change flag, and
     * onPostExecute redraws the rows only when something changed.
     */
    private class CacheSyncTask extends AsyncTask<Object, Object, Object> {

        Audioplayer_1588498648_4eb49da85a activity;

        public CacheSyncTask(Audioplayer_1588498648_4eb49da85a activity) {
            super();
            this.activity = activity;
        }

        @Override
        protected Object doInBackground(Object... params) {
            boolean changed = false;
            Playlist playlist = activity.playlist;
            AudioService audioService = activity.audioService;
            // With no playlist or cache service there is nothing to reconcile, so false is
            // returned.
            if (playlist == null || activity.audioCacheService == null) {
                return changed;
            }
            boolean keepDownloaded = CacheSettings.isCacheEnabled();
            boolean autoQueue = CacheSettings.isAutoDownload();
            if (audioService != null) {
                boolean playingThis = playlist.isSamePlaylist(
                        audioService.getPlaylist()
                );
                // When another playlist is playing, an empty item is compared instead, so no row
                // counts as the current track.
                final AudioItem currentItem = playingThis ? audioService.getCurrentItem() :
                        AudioItem.empty();
                int size = playlist.size();
                int counter = 0;
                // Both counters advance together, bounding the loop by the playlist size;
                // isCancelled lets onStop end the loop early.
                for (int i = 0; counter < size && !isCancelled(); ++i, ++counter) {
                    AudioItem item = playlist.getItem(i);
                    if (item == null) continue;
                    String uri = item.uri;
                    boolean currentTrack = item.isSameTrack(currentItem);
                    if (activity.audioCacheService.isDownloaded(uri)) {
                        CacheItem cacheItem =
                                activity.audioCacheService.getItem(uri);
                        // A merged entry is unmerged when caching is disabled or its file no
                        // longer exists.
                        if (cacheItem.merged) {
                            if (!(keepDownloaded && activity.hasCachedFile(cacheItem.fileName))) {
                                activity.audioCacheService.setMerged(uri, false);
                                changed = true;
                            }
                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            if (keepDownloaded && activity.hasCachedFile(cacheItem.fileName)) {
                                activity.audioCacheService.setMerged(uri, true);
                            } else {
                                activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                            }
                            changed = true;
                        }
                        CacheItem.CacheState newStatus = cacheItem.state;
                        // Queued entries are queued again when auto-download is on, but only
                        // remote, non-live items. Entries marked playing or streaming that are not
                        // the service's current track are set to STOPPED.
                        if (autoQueue && newStatus == CacheItem.CacheState.QUEUED) {
                            if (item.isRemote()
                                    && !item.source.isLiveStream()) {
                                activity.audioCacheService.queueDownload(item.uri);
                            }
                        } else if ((newStatus == CacheItem.CacheState.PLAYING
                                || newStatus == CacheItem.CacheState.STREAMING)
                                && (!playingThis || !currentTrack)) {
                            activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current track's status follows the service: STREAMING or PLAYING while
                    // playing, depending on isStreaming, and PAUSED while paused.
                    if (playingThis && currentTrack) {
                        if (audioService.isPlaying()) {
                            CacheItem.CacheState newStatus = audioService.isStreaming()
                                    ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                            activity.audioCacheService.setStatus(uri, newStatus);
                            changed = true;
                        } else if (audioService.isPaused()) {
                            activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without a service only the merge and file checks run; playback statuses are left
                // alone.
                int size = playlist.size();
                int counter = 0;
                for (int i = 0; counter < size && !isCancelled(); ++i, ++counter) {
                    AudioItem item = playlist.getItem(i);
                    if (item == null) continue;
                    String uri = item.uri;
                    if (!activity.audioCacheService.isDownloaded(uri)) continue;
                    CacheItem cacheItem =
                            activity.audioCacheService.getItem(uri);
                    if (cacheItem.merged) {
                        if (!(keepDownloaded && activity.hasCachedFile(cacheItem.fileName))) {
                            activity.audioCacheService.setMerged(uri, false);
                            changed = true;
                        }
                    } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                        if (keepDownloaded && activity.hasCachedFile(cacheItem.fileName)) {
                            activity.audioCacheService.setMerged(uri, true);
                        } else {
                            activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                        }
                        changed = true;
                    }
                }
            }
            return changed;
        }

        @Override
        protected void onPostExecute(Object result) {
            // A cancelled task leaves the UI alone, since the activity may be stopping.
            if (isCancelled()) {
                return;
            }
            boolean changed = (Boolean)result;
            if (changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }

    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored unless the service is playing this activity's playlist, so
            // another screen's playback cannot change this UI.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED".equals(action)) {
                String theState = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.STATE");
                intent.getIntExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                // The state extra must be the name of a PlaybackState constant; Enum.valueOf
                // throws otherwise.
                final AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(theState);
                switch (playbackState) {
                    // Preparing shows the pause button early, resets the seek bar and time to
                    // 0:00, and sets the new title.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetTimeLabel();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                    }
                    break;
                    // Playing goes through refreshPlaybackUi, which sets the seek range and starts
                    // the one-second progress updates.
                    case Playing: {
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        resetTimeLabel();
                    }
                    break;
                    // Paused starts the blinking time label instead of resetting it.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                    break;
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        resetTimeLabel();
                        // On stop the title is cleared unless it already reads no_track.
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                    }
                    break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so their playing markers follow the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // Position updates are applied only when the seek bar exists, which it does
                    // between refreshPlaybackUi and onStop.
                    int pos = intent.getIntExtra("com.mivorio.dev625086.app643414.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTime(getTimeText(pos));
                }
            } else if ("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. While the service is stopped, any new text is
                // blanked unless the title already reads no_track.
                if (text != null
                        && text.length() != 0) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
            } else if ("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev625086.app643414.broadcast.ERROR".equals(action)) {
                // Error details replace the title; a broadcast without details changes nothing.
                String details = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.ERROR_MESSAGE");
                if (details != null) {
                    setTrackTitle(details);
                }
            }
        }

    }

    private void refreshPlaybackUi() {
        // The seek bar is looked up again on each call because onStop nulls it. It is enabled only
        // while the service plays this playlist; otherwise the bar, times, buttons and title are
        // reset to idle.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (!audioService.isPrepared()) {
                    seekBar.setProgress(0);
                } else {
                    seekBar.setMax(audioService.getDuration());
                    // The title is refreshed from the service when it was cleared, never set, or
                    // still reads no_track, so a live broadcast title is not overwritten.
                    if (titleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    String theText = "0:00";
                    int seekPos = audioService.getPosition();
                    // Position and duration use -1 for unknown, which shows 0:00.
                    if (seekPos != -1) {
                        seekBar.setProgress(seekPos);
                        theText = getTimeText(seekPos);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime(theText);
                    theText = "0:00";
                    seekPos = audioService.getDuration();
                    if (seekPos != -1) {
                        theText = getTimeText(seekPos);
                    }
                    setTotalTime(theText);
                    // A progress update is posted after 1000 ms only while playing;
                    // progressUpdater keeps reposting itself after that.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek, and only while the service still plays this list;
                        // the time label follows the thumb either way.
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(getTimeText(progress));
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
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
                resetTimeLabel();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 1000 ms while the service is playing. The loop ends when
            // playback stops, the service is gone, or onStop has nulled the seek bar.
            if (audioService == null) return;
            if (seekBar != null) {
                int pos = audioService.getPosition();
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    setCurrentTime(getTimeText(pos));
                } else {
                    seekBar.setProgress(pos);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    private void setTrackTitle(String theText) {
        // The text is kept in statusText even when the view is missing, so it can be saved and
        // shown after recreation.
        statusText = theText;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(theText);
        }
    }

    private void setCurrentTime(String theText) {
        // Views are found lazily and cached; these setters do nothing if the layout lacks them.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(theText);
        }
    }

    private void setTotalTime(String theText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(theText);
        }
    }

    private static String getTimeText(int pos) {
        // Takes the same position units as the seek bar and service, and TimeFormatter turns them
        // into the text shown in the labels.
        return TimeFormatter.format(pos);
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds with the START action unless a bind is already done or issued; serviceStarted is
        // set first so playTrack and repeated onStart calls do not bind twice.
        if (!serviceBound && !serviceStarted) {
            serviceStarted = true;
            Intent intent = new Intent(
                    "com.mivorio.dev625086.app643414.audio.action.START",
                    null,
                    this,
                    AudioService.class
            );
            intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            // The flag comes from bindService's return value, so it is true as soon as the bind
            // request is accepted.
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null, and onStop
        // unregisters and nulls it, so each one is registered at most once per start.
        if (audioServiceReceiver == null) {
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
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev625086.app643414.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.broadcast.PLAYLIST_LOADED"
            );
            filter.addAction(
                    "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            );
            filter.addAction(
                    "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.broadcast.PLAYLIST_SAVED"
            );
            filter.addAction(
                    "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            );
            filter.addAction(
                    "com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.broadcast.ERROR"
            );
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // The UI is refreshed immediately, showing idle until the service connects and refreshes
        // it again.
        refreshPlaybackUi();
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

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The load result replaces the local list, gets the stored modes, is synced with the
            // service, shown, and saved back to file. The paused blink restarts if this list is
            // paused in the service.
            if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Hand the new playlist to the service only if the service
                // has no playlist or is already using this one.
                boolean playing = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatModeOrDefault();
                Playlist.ShuffleMode shuffleMode = getShuffleModeOrDefault();
                Playlist saved = Audioplayer_1588498648_4eb49da85a_PlaylistManager.getCurrentPlaylist();
                if (saved != null) {
                    playlist = saved;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleModeOrDefault());
                    updateRepeatIcon(getRepeatModeOrDefault());
                    savePlaylistToFile();
                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null
                            && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist, so expand it instead.
                expandPlaylist();
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Hand the new playlist to the service only if the service
                // has no playlist or is already using this one.
                boolean playing = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatModeOrDefault();
                Playlist.ShuffleMode shuffleMode = getShuffleModeOrDefault();
                Playlist saved = Audioplayer_1588498648_4eb49da85a_PlaylistManager.getCurrentPlaylist();
                if (saved != null) {
                    playlist = saved;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleModeOrDefault());
                    updateRepeatIcon(getRepeatModeOrDefault());
                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // The refresh indicator stops whether or not a playlist came back.
                stopRefreshProgress();
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to update.
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_4eb49da85a.PlaylistManager.broadcast.ERROR".equals(action)) {
                String theStatus = intent.getStringExtra(
                        "com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS"
                );
                if (theStatus != null) {
                    // The status must be the name of a PlaylistStatus constant; only
                    // ERROR_EXPANDING stops the indicator, and other errors leave it running.
                    PlaylistStatus status = PlaylistStatus.valueOf(theStatus);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving is skipped while the manager is already saving or expanding. The later steps
        // cancel the sync task, unbind both services, unregister the receivers and drop the cached
        // views, undoing onStart.
        if (playlistExpandable
                && !Audioplayer_1588498648_4eb49da85a_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinds when a bind was only issued as well, since bindService was already called and
        // must be paired with unbindService.
        if (serviceBound || serviceStarted) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceStarted = false;
        }
        resetTimeLabel();
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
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
        titleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    private void applyThemeColors(final int themePrimary) {
        // -1 means no colour was given, so the accent comes from the toolbar theme's toolbar
        // colour. iconColor then takes the theme's accent with accentColor as fallback. The
        // transport buttons and time and title text use accentColor, while the shuffle and repeat
        // indicators use iconColor.
        if (themePrimary == -1) {
            int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                accentColor = ThemeUtils.getToolbarColor(ThemeUtils.getThemedContext(this, themeId));
            }
        } else {
            accentColor = themePrimary;
        }
        // This is fallback.
        iconColor = accentColor;
        int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            iconColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeId), accentColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        View textView = findViewById(R.id.track_title);
        if (textView != null) {
            ((TextView) textView).setTextColor(accentColor);
        }
        textView = findViewById(R.id.time_current);
        if (textView != null) {
            ((TextView) textView).setTextColor(accentColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        textView = findViewById(R.id.time_total);
        if (textView != null) {
            ((TextView) textView).setTextColor(accentColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int titleColor, int primaryColor) {
        // A title colour of -1 means no swatch colour, so only the primary colour is applied;
        // otherwise the controls bar background changes too.
        if (titleColor != -1) {
            toolbarColor = titleColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(primaryColor);
    }

    private void setAsRingtone(int trackIndex, int ringtoneType) {
        // Checks in order: external storage mounted, a playlist, a valid item, not a live stream,
        // and a phone for the ringtone type; each failure shows a toast naming the sound type. On
        // success SetRingtoneService gets the item, the playlist folder and the type.
        if (!isExternalStorageMounted()) {
            Toast.makeText(
                    this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)
                    ),
                    Toast.LENGTH_LONG
            )
                    .show();
            return;
        }
        if (playlist != null) {
            AudioItem item = playlist.isValidIndex(trackIndex) ?
                    playlist.getItem(trackIndex) : null;
            if (item != null) {
                if (item.source.isLiveStream()) {
                    Toast.makeText(
                            this,
                            getString(
                                    R.string.unable_to_set_live_stream,
                                    getRingtoneTypeName(ringtoneType)
                            ),
                            Toast.LENGTH_LONG
                    )
                            .show();
                    return;
                }
                if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(
                            this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG
                    )
                            .show();
                    return;
                }
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            } else {
                Toast.makeText(
                        this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG
                )
                        .show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
        }
    }

    private static boolean isExternalStorageMounted() {
        // True only when external storage is in the MEDIA_MOUNTED state; read-only or removed
        // storage counts as unavailable.
        return Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState());
    }

    private void requestWriteSettingsPermission(final int type, final int itemId) {
        // First permission step: the pending track is remembered, then OK opens the system
        // write-settings screen for this package with request code 50; onActivityResult checks the
        // outcome and continues with requestRingtonePermission.
        pendingGroup = type;
        pendingItemId = itemId;
        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev625086.app643414"));
                                startActivityForResult(intent, 50);
                            }
                            break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Cancelled
                                pendingGroup = -1;
                                pendingItemId = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelled
                        pendingGroup = -1;
                        pendingItemId = -1;
                    }
                }
        );
    }

    private void showPermissionDialog(
            String message,
            DialogInterface.OnClickListener okHandler,
            DialogInterface.OnCancelListener cancelHandler) {
        // The same click listener serves both OK and Cancel, so callers switch on the button id;
        // back or outside taps go to the cancel listener.
        new AlertDialog.Builder(Audioplayer_1588498648_4eb49da85a.this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okHandler)
                .setNegativeButton(android.R.string.cancel, okHandler)
                .setOnCancelListener(cancelHandler)
                .create()
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * False for null or for the URI whose last stream lookup failed, which skips a repeat network
     * lookup.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Written from the stream lookup listener and read when preparing the dialog, and kept in the
     * saved state; volatile makes writes from another thread visible.
     */
    volatile String lastBadHtml;

    /**
     * Item whose lookup is pending, or null; it is saved as a Parcelable so the lookup can resume
     * after recreation.
     */
    AudioItem pendingTrackItem;

    /**
     * Running lookup task, kept so the progress dialog's cancel and onDestroy can cancel it.
     */
    TrackInfoTask pendingTrackTask;

    /**
     * Dialog ids passed to showDialog and removeDialog; the two values must stay distinct.
     */
    static final int DIALOG_TRACK_INFO = 2;

    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Menu group ids choose the context action; ringtone, notification and alarm use 1–3 so they
     * match the sound type codes and permission request codes.
     */
    private static final int GROUP_RINGTONE = 1;

    private static final int GROUP_NOTIFICATION = 2;

    private static final int GROUP_ALARM = 3;

    private static final int GROUP_SHARE = 4;

    private static final int GROUP_TRACK_INFO = 6;

    private static final int GROUP_DOWNLOAD = 11;

    private static final int GROUP_QUEUE_DOWNLOAD = 12;

    private static final int GROUP_CACHE_CANCEL_DOWNLOAD = 13;

    private static final int GROUP_PLAY = 14;

    private static final int GROUP_SELECT = 15;

    private static final int GROUP_PAUSE = 16;

    private static final int GROUP_STOP = 17;

    private static final int GROUP_FORGET_PROGRESS = 18;

    private static final int GROUP_CACHE_DELETE = 19;

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults
    ) {
        switch (requestCode) {
            case 1: {
                // A denial leaves nothing to do; a grant sets the sound for the remembered track,
                // with each request code matching its sound type.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemId, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemId, RingtoneManager.TYPE_ALARM);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // The pending track is cleared after every result, including codes passed to the
        // superclass.
        pendingGroup = -1;
        pendingItemId = -1;
    }

    private boolean hasPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Treated as having a phone when no TelephonyManager is available, so only a reported
        // PHONE_TYPE_NONE hides ringtone support.
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private String getRingtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
        }
        // Only the three RingtoneManager types are valid; any other value throws
        // IllegalArgumentException.
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    private boolean canWriteSettings() {
        // Before API 23 apps could write system settings without the special grant, so this
        // returns true there.
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                // The settings screen returns no grant result, so the permission is checked again;
                // if it is now granted and a track is remembered, the storage step follows,
                // otherwise the pending state is cleared.
                if (canWriteSettings()) {
                    if (pendingGroup != -1 && pendingItemId != -1) {
                        requestRingtonePermission(pendingGroup, pendingItemId);
                    }
                } else {
                    // Cancelled.
                    pendingGroup = -1;
                    pendingItemId = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
