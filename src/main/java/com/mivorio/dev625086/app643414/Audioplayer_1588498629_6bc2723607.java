/*
 * An Android activity that lists a fixed set of audio tracks in a RecyclerView and drives a bound
 * AudioService through intents for play, pause, stop, previous and next, with a seek bar, shuffle
 * and repeat controls, and a track title. The playlist is either built directly from four resource
 * arrays or obtained from the playlist manager service, which loads or expands it and broadcasts
 * the result back, where PlaylistManagerReceiver adopts the staged copy and hands it to the audio
 * service. onStart binds AudioService and AudioCacheService and registers three local receivers,
 * and onStop undoes all of it, so every service reference is valid only between those two calls.
 * Context-menu actions set a track as ringtone, notification or alarm after a write-settings and
 * storage permission sequence, share text, manage downloads, and open a track-info dialog filled
 * by background tasks. Shuffle and repeat modes are saved in shared preferences and applied to
 * both the activity's playlist and the service's.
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

public class Audioplayer_1588498629_6bc2723607 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {

    private static boolean initialized;
    /**
     * Used by isParentReachable to test whether the "material" theme is active.
     */
    private static MivorioActivity.ThemeChecker themeChecker;
    // Marker value for a toolbar color that has not been resolved yet
    private static final int COLOR_UNSET = -536870913;
    /**
     * Starts at -1 from the constructor and is passed to AppIdentity.getAppName when share text
     * must fall back to the app name.
     */
    int stationId;
    /**
     * Set to true in onRetainCustomNonConfigurationInstance, just before a configuration change,
     * and reset to false in onPause.
     */
    private boolean retainingInstance;
    /**
     * Inflated in onCreateDialog for DIALOG_TRACK_INFO; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track-info description, saved in the bundle and reapplied by a
     * posted scrollTo when the dialog is prepared.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are what the track-info dialog displays. showTrackInfoDialog or
     * showFileTrackInfo fills them, onSaveInstanceState saves them, and onCreate restores them, so
     * an open dialog survives recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Main tint for the play, pause, prev and next buttons, the title and both time labels, and
     * for the repeat and shuffle icons when their mode is active; resolved in applyToolbarColors.
     */
    private int accentColor;
    /**
     * Tint for the shuffle and repeat icons in their inactive state; derived from accentColor
     * through the toolbar theme when one is set.
     */
    private int iconColor;
    /**
     * Item whose details are being fetched for the track-info dialog. It is saved as
     * "GettingTrackInfo" so that after recreation onPrepareDialog starts the fetch again.
     */
    AudioItem pendingItem;
    /**
     * Background task that fetches track info; cancelled when the progress dialog is cancelled or
     * the activity is destroyed.
     */
    TrackInfoTask pendingTask;
    /**
     * Uri of the last live stream whose metadata fetch came back empty; isNewSource returns false
     * for it, so the dialog opens without another fetch. Kept across recreation through the
     * bundle.
     */
    volatile String lastFailedSource;
    /**
     * The activity's playlist. It can be swapped for the service's own instance in
     * onServiceConnected, or for the manager's staged copy in PlaylistManagerReceiver.
     */
    private Playlist playlist;
    /**
     * The menu group (1 to 3) and list position of a ringtone request waiting on a permission
     * step; -1 in both means nothing is pending. Both are kept through the settings screen, the
     * permission dialog and recreation.
     */
    private int pendingRingtoneType;
    private int pendingTrackIndex;
    /**
     * Request code for the system write-settings screen; onActivityResult matches on it, separate
     * from the menu-group codes used for runtime permission requests.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS_PERMISSION = 50;

    protected RecyclerView playlistView;
    protected LinearLayoutManager layoutManager;

    /**
     * Dialog ids for the legacy showDialog, onCreateDialog, onPrepareDialog and removeDialog path.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Set when the refresh animation is asked for before the options menu has created refreshItem;
     * onCreateOptionsMenu starts the animation then and clears it.
     */
    private boolean startProgressWhenReady;
    /**
     * When false, onCreateOptionsMenu removes the refresh item; set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * When true, track 0 starts once both the playlist and the service are available, after which
     * the flag is cleared.
     */
    private boolean autoPlayPending;
    /**
     * True when the playlist comes through the manager's load and expand path instead of directly
     * from resources; decides onRestart reloading and onStop saving.
     */
    private boolean playlistExpandable;
    private MenuItem refreshItem;
    /**
     * True while the track-info dialog should show content; cleared by its OK button or by cancel,
     * and saved in the bundle.
     */
    boolean showingTrackInfo;
    private AudioCacheApi cacheListener;
    private AudioCacheService audioCacheService;
    /**
     * Set in onStart from bindService's return value and cleared in onStop or on disconnect, so
     * unbindService is called only after a successful bind.
     */
    private boolean cacheBound;
    /**
     * Cache reconciliation task started each time the cache service connects; onStop cancels it.
     */
    private CacheUpdateTask cacheTask;
    private PlayerType playerType;
    /**
     * One Toast is reused so rapid mode changes replace the visible text instead of queuing
     * several toasts.
     */
    private Toast toast;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. Compared with
     * the no_track string to decide whether the title may be overwritten, and saved in the bundle.
     */
    private String statusText;
    /**
     * The views below are looked up lazily by their setters; onStop nulls titleView and seekBar so
     * they are looked up again after the next start.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView titleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    /**
     * Feature switches for the context menu: ringtone, notification and alarm items are offered,
     * share is not, and the toolbar share action is removed.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean showShareAction;
    /**
     * Receivers are created and registered in onStart, unregistered and nulled in onStop; a null
     * field means not registered.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * The bound audio service, null until onServiceConnected and cleared in onDestroy; nearly
     * every method checks it before use.
     */
    private AudioService audioService;
    /**
     * serviceBound is true once the connection is reported; serviceBinding is true from the
     * bindService call onward, so onStart and playTrack never bind twice while a bind is still
     * pending.
     */
    private boolean serviceBound;
    private boolean serviceBinding;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none; consumed once by
     * onServiceConnected or refreshPlaylistView.
     */
    private int autoPlayTrack;

    /**
     * Connection that wires the activity to the audio service and reconciles the two playlists
     * when the binding completes.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder service) {
            // The binder holds a reference to the service, and get() can return null, which is why
            // the following checks test audioService again.
            audioService = (AudioService) ((LocalBinder) service).serviceReference.get();
            serviceBound = true;
            // Brings the seek bar, time labels and buttons up to date with the service state
            // before any playlist work.
            updatePlaybackUi();
            // A service paused on this playlist makes the current-time label blink, as the Paused
            // broadcast does.
            if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinker != null) {
                    blinker.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
                // A service with no playlist receives this one without auto-start, so binding
                // alone never starts playback.
                if (serviceList == null || serviceList.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                } else if (playlist.isSamePlaylist(serviceList)) {
                    playlist = serviceList;
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
                // The intent's track takes precedence over autoPlayPending and each is consumed
                // once. Unlike refreshPlaylistView, this path plays without checking whether the
                // service is stopped or paused.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Icons are redrawn from the effective modes, which come from preferences first.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            // Only the flag is cleared; audioService keeps its last value until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Connection to the cache service. On connect it selects the cache data files and runs a fresh
     * CacheUpdateTask against the current playlist.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder service) {
            audioCacheService = (AudioCacheService) ((LocalBinder) service).serviceReference.get();
            cacheBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.prefetch("Audioplayer_1588498629_6bc2723607_cache.dat");
            cacheTask = new CacheUpdateTask();
            // The task reads the activity's playlist and services in onPreExecute, so the activity
            // must be set before execute.
            cacheTask.activity = Audioplayer_1588498629_6bc2723607.this;
            cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            cacheBound = false;
            cacheListener = null;
        }
    };

    /**
     * On API 23 and later the system WRITE_SETTINGS toggle is checked through
     * Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true; // Permission is granted at install time
        }
    }

    /**
     * First permission step: records the pending request and asks the user to open the system
     * write-settings screen. The screen's result arrives in onActivityResult under code 50, which
     * continues to requestWriteSettingsOrSave; OK is the only path that keeps the pending values.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int trackIndex) {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(
            getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    switch(which) {
                        case Dialog.BUTTON_POSITIVE:
                            // The action string is the system settings screen for write
                            // permission, and the "package:" uri opens it on this app's page.
                            Intent request = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                            request.setData(Uri.parse("package:com.mivorio.dev625086.app643414"));
                            startActivityForResult(request, REQUEST_CODE_WRITE_SETTINGS_PERMISSION);
                            break;
                        case Dialog.BUTTON_NEGATIVE:
                            pendingRingtoneType = -1;
                            pendingTrackIndex = -1;
                            break;
                        default:
                            pendingRingtoneType = -1;
                            pendingTrackIndex = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                }
            }
        );
    }

    /**
     * Second permission step, reached once settings may be written: needs WRITE_EXTERNAL_STORAGE
     * before SetRingtoneService is started. Without it, the menu group (1 to 3) is used as the
     * request code so onRequestPermissionsResult can tell which sound type was asked for.
     */
    private void requestWriteSettingsOrSave(int ringtoneType, int trackIndex) {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system suggests a rationale, the request waits for the user to confirm;
            // otherwise the permission is requested at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            switch(which) {
                                case Dialog.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Audioplayer_1588498629_6bc2723607.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRingtoneType /* request code */);
                                    break;
                                case Dialog.BUTTON_NEGATIVE:
                                    pendingRingtoneType = -1;
                                    pendingTrackIndex = -1;
                                    break;
                                default:
                                    pendingRingtoneType = -1;
                                    pendingTrackIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            pendingRingtoneType = -1;
                            pendingTrackIndex = -1;
                        }
                    }
                );
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
            }
        } else {
            // Maps the menu group to the RingtoneManager type, for example MENU_GROUP_ALARM (3) to
            // TYPE_ALARM; an unknown group starts nothing.
            switch (ringtoneType) {
                case MENU_GROUP_RINGTONE:
                    startSetRingtoneService(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case MENU_GROUP_NOTIFICATION:
                    startSetRingtoneService(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case MENU_GROUP_ALARM:
                    startSetRingtoneService(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            // Cleared only on this immediate path; while a permission request is outstanding the
            // values stay for onRequestPermissionsResult.
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * The same click listener serves OK and Cancel and tells them apart by the button id; back or
     * an outside touch goes to the cancel listener.
     */
    private void showConfirmDialog(String request, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setMessage(request)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .setOnCancelListener(cancelListener)
            .create();
        dialog.show();
    }

    /**
     * Checks in order: storage mounted, playlist present, index valid, item not a live stream, and
     * phone capability when the type is TYPE_RINGTONE. The first failure shows a long toast; on
     * success the item, the playlist folder and the type go to SetRingtoneService as extras.
     */
    private void startSetRingtoneService(final int trackIndex, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
            if (item != null) {
                if (item.source.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                } else {
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
            } else {
                Toast.makeText(this, getString(R.string.error_could_not_get_selected_item), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
        }
    }

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; otherwise any phone type other
        // than PHONE_TYPE_NONE does.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Accepts only the three RingtoneManager types that startSetRingtoneService and
     * onRequestPermissionsResult pass; any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int ringtoneTypeStringId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: ringtoneTypeStringId = R.string.ringtone; break;
            case RingtoneManager.TYPE_NOTIFICATION: ringtoneTypeStringId = R.string.notification_sound; break;
            case RingtoneManager.TYPE_ALARM: ringtoneTypeStringId = R.string.alarm_sound; break;
            default: throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(ringtoneTypeStringId);
    }

    /**
     * Each setter looks its view up on first use and silently does nothing while the layout lacks
     * it.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private void setTrackTitle(String text) {
        // Recorded before the view check, so the text survives into the bundle even when no title
        // view exists.
        statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Compares with Playlist.isSamePlaylist rather than identity; false until the service connects
     * or when the service plays another playlist.
     */
    private boolean isPlayingCurrentPlaylist() {
        return  (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Stops the blink and forces the label visible, since the blinker may have stopped on its
     * invisible phase; nothing happens until currentTimeView has been looked up.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True only when the cache service is bound, the path is non-empty and a file exists where the
     * service maps that path.
     */
    private boolean isCachedFileAvailable(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    /**
     * Installs or updates the adapter, then restores the saved scroll position. Auto-play starts
     * only when the service is stopped, or paused on a different playlist, so a paused session of
     * this same playlist is not restarted.
     */
    private void refreshPlaylistView() {
        if (playlistView == null) {
            return; // We aren't ready
        }
        // The first call creates the adapter with this activity as both item-click and
        // context-menu listener; later calls only swap in the new playlist.
        if (playlistView.getAdapter() == null) {
            playlistView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1588498629_6bc2723607));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Scrolls back to the first fully visible row saved by saveListPosition.
        restoreListPosition();
        // Without a playlist or service the auto-play values are kept for onServiceConnected to
        // consume.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean sameTracks = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameTracks)) {
                    playTrack(autoPlayTrack);
                }
                // Consumed even when playback was skipped because the service was playing or
                // paused on this same playlist.
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean sameTracks = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameTracks)) {
                    playTrack(0);
                }
            } else {
                // Neither auto-play request is pending, so there is nothing to clear.
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * False for null and for the uri that last failed a metadata fetch; any other uri counts as
     * new.
     */
    private boolean isNewSource(String source) {
        return (source != null && !source.equals(lastFailedSource));
    }

    /**
     * -1 means "resolve from the theme": the accent is read from the toolbar_theme attribute, and
     * when that attribute is absent accentColor keeps its previous value, which is COLOR_UNSET on
     * the first call. iconColor equals accentColor unless the theme provides an accent derived
     * from it.
     */
    private void applyToolbarColors(final int textAndIconColor) {
        if (textAndIconColor == -1) {
            int iconTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (iconTheme != 0) {
                accentColor = ThemeUtils.getToolbarColor(ThemeUtils.getThemedContext(this, iconTheme));
            }
        } else {
            accentColor = textAndIconColor;
        }
        iconColor = accentColor;
        int iconTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (iconTheme != 0) {
            iconColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, iconTheme), accentColor);
        }
        // Now apply the colors set above
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(accentColor);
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
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
    }

    /**
     * Marks the track as current first so the adapter can highlight it. The item is taken from the
     * adapter, so playlistView must already be set. When both item and service exist, the playlist
     * is handed over without auto-start and a play intent carrying TRACK_INDEX is sent; nothing
     * happens otherwise.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem)adapter.getItem(trackIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoStart(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Nulling the title view makes the next updatePlaybackUi rewrite the title from the
            // service's now-playing text.
            titleView = null;
            // The play intent doubles as the bind intent when the service is not yet bound; the UI
            // is refreshed later by onServiceConnected.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Asks the playlist manager to rebuild the list from the resource arrays and save it
     * afterwards. The builder is staged with setCurrentPlaylist before the service starts, and the
     * result arrives as a PLAYLIST_EXPANDED or ERROR broadcast.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498629_6bc2723607.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1588498629_6bc2723607_PlaylistManager.class);
        // The builder carries the playlist key, kind, current modes and owning class; the manager
        // picks it up through setCurrentPlaylist.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1588498629_6bc2723607/playlist_16";
        expander.kind = Playlist.PlaylistKind.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClass = this.getClass().getName();
        Audioplayer_1588498629_6bc2723607_PlaylistManager.setCurrentPlaylist(expander.build());
        // Resource ids of the four parallel arrays (files, titles, descriptions, types) that the
        // manager expands into tracks.
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1588498629_6bc2723607_track_files);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1588498629_6bc2723607_track_titles);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588498629_6bc2723607_track_descriptions);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1588498629_6bc2723607_track_types);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498629_6bc2723607_playlist.json");
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * With the menu not yet created the start is deferred through startProgressWhenReady, which
     * onCreateOptionsMenu consumes.
     */
    private void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clearing the flag also cancels a deferred start, so a finished expansion does not leave a
     * spinner to appear later.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Background reconciliation of cache entries against the playlist and the playback state. It
     * returns a Boolean telling whether any entry changed, and onPostExecute refreshes the list
     * only in that case.
     */
    final class CacheUpdateTask extends AsyncTask {
        Audioplayer_1588498629_6bc2723607 activity;
        private Playlist taskPlaylist;
        private AudioCacheService taskCache;
        private AudioService taskAudio;

        @Override
        protected final void onPreExecute() {
            // Runs on the UI thread before the background work and snapshots the activity's
            // playlist and services, so the loop works on fixed references.
            taskPlaylist = activity.playlist;
            taskCache = activity.audioCacheService;
            taskAudio = activity.audioService;
        }

        /**
         * Same test as the activity's isCachedFileAvailable, but against the snapshot taken in
         * onPreExecute.
         */
        private boolean isCachedFileOnDisk(String path) {
            return taskCache != null && path != null && path.length() > 0
                    && new File(taskCache.getFilePath(path)).exists();
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            boolean changed = false;
            // Nothing is done without both a playlist and a cache service; the result is then
            // false.
            if (taskPlaylist != null && taskCache != null) {
                boolean isKeepLocal = CacheSettings.isCacheEnabled();
                boolean isAutoQueue = CacheSettings.isAutoDownload();
                if (taskAudio != null) {
                    boolean isSameTracks = taskPlaylist.isSamePlaylist(taskAudio.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty() takes the place
                    // of its current item; the state updates below also require isSameTracks.
                    AudioItem currentItem = isSameTracks ? taskAudio.getCurrentItem() : AudioItem.empty();
                    int size = taskPlaylist.size();
                    // Stops early when cancelled, for example by onStop.
                    for (int index = 0; index < size && !isCancelled(); ++index) {
                        AudioItem item = taskPlaylist.getItem(index);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        boolean isCurrentItem = item.isSameTrack(currentItem);
                        if (taskCache.isDownloaded(uri)) {
                            CacheItem cacheItem = taskCache.getItem(uri);
                            // Merged entries stay merged only when keep-local is enabled and the
                            // cached file exists; otherwise they are unmerged. A DOWNLOADED entry
                            // becomes merged under the same test and is reset to NONE otherwise.
                            if (cacheItem.merged) {
                                boolean alwaysKeep = (isKeepLocal && isCachedFileOnDisk(cacheItem.fileName));
                                if (!alwaysKeep) {
                                    taskCache.setMerged(uri, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean alwaysKeep = (isKeepLocal && isCachedFileOnDisk(cacheItem.fileName));
                                if (alwaysKeep) {
                                    taskCache.setMerged(uri, true);
                                } else {
                                    taskCache.setStatus(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            CacheItem.CacheState state = cacheItem.state;
                            // With auto-download on, entries still QUEUED are queued again, but
                            // only for remote tracks that are not live streams.
                            if (isAutoQueue && state == CacheItem.CacheState.QUEUED) {
                                if (item.isRemote() && !item.source.isLiveStream()) {
                                    taskCache.queueDownload(item.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                    && (!isSameTracks || !isCurrentItem)) {
                                taskCache.setStatus(uri, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The service's current track gets STREAMING or PLAYING from the service
                        // state, or PAUSED; when it is neither playing nor paused it is skipped
                        // without marking a change.
                        if (isSameTracks && isCurrentItem) {
                            if (taskAudio.isPlaying()) {
                                if (taskAudio.isStreaming()) {
                                    taskCache.setStatus(uri, CacheItem.CacheState.STREAMING);
                                } else {
                                    taskCache.setStatus(uri, CacheItem.CacheState.PLAYING);
                                }
                            } else {
                                if (!taskAudio.isPaused()) {
                                    continue;
                                }
                                taskCache.setStatus(uri, CacheItem.CacheState.PAUSED);
                            }
                            changed = true;
                        }
                    }
                } else {
                    // Without an audio service only the merged and downloaded reconciliation runs;
                    // no playback states are touched.
                    int size = taskPlaylist.size();
                    for (int index = 0; index < size && !isCancelled(); ++index) {
                        AudioItem item = taskPlaylist.getItem(index);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        if (!taskCache.isDownloaded(uri)) {
                            continue;
                        }
                        CacheItem cacheItem = taskCache.getItem(uri);
                        if (cacheItem.merged) {
                            boolean alwaysKeep = (isKeepLocal && isCachedFileOnDisk(cacheItem.fileName));
                            if (alwaysKeep) {
                                continue;
                            }
                            taskCache.setMerged(uri, false);
                        } else {
                            if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                continue;
                            }
                            boolean alwaysKeep = (isKeepLocal && isCachedFileOnDisk(cacheItem.fileName));
                            if (alwaysKeep) {
                                taskCache.setMerged(uri, true);
                            } else {
                                taskCache.setStatus(uri, CacheItem.CacheState.NONE);
                            }
                        }
                        changed = true;
                    }
                }
            } else if (taskPlaylist != null) {
                AudioCacheService cacheService = taskCache;
            }
            return changed;
        }

        @Override
        protected final void onPostExecute(Object changedResult) {
            // Skips the refresh when the task was cancelled, nothing changed or the list view is
            // gone.
            if (isCancelled() || !(Boolean)changedResult || activity.playlistView == null) {
                return;
            }
            RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected final void onCancelled() {
        }

    }


    /**
     * Finds the seek bar again on every call, since onStop nulls it. When the service plays this
     * playlist, the bar is enabled, filled from the service once prepared and given a listener
     * that seeks; otherwise every control is reset to the idle "no track" state.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    int duration = audioService.getDuration();
                    // The bar's range is the track duration, so progress values are positions in
                    // the same unit the service reports.
                    seekBar.setMax(duration);
                    // The title is taken from the service only when none is shown or it still
                    // reads no_track, so an error message or restored text is not replaced.
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    String text = "";
                    int position = audioService.getPosition();
                    // A position of -1 means the service cannot report one, and the bar and label
                    // fall back to zero.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        text = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        text = "0:00";
                    }
                    setCurrentTimeText(text);
                    duration = audioService.getDuration();
                    text = duration != -1 ? TimeFormatter.format(duration) : "0:00";
                    setTotalTimeText(text);
                    // While playing, seekBarUpdater keeps the bar moving once per second.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                        // Only user drags seek, and only when the service plays this playlist;
                        // programmatic setProgress calls arrive with fromUser false.
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(final SeekBar seekBar) {
                    }
                    @Override
                    public void onStopTrackingTouch(final SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                // The adapter is refreshed so no row stays highlighted as playing.
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Phase of the blink; each tick shows or hides the current-time label and flips it.
     */
    private boolean blinkVisible;
    /**
     * Blinks the current-time label while playback is paused; started on the Paused state and
     * stopped by stopBlinking.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Created with the activity on the main thread, so posts from task callbacks run there, where
     * dialogs and views may be touched.
     */
    private final Handler handler = new Handler();
    /**
     * Screen rotation read in onCreate; -1 until then.
     */
    private int displayRotation = -1;

    private void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only when the service is playing this playlist; in every other
        // case the play button shows, so exactly one of them is visible.
        boolean isActive = ((isPlaying && isPlayingCurrentPlaylist()));
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isActive) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isActive) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the mode to the service and to the playlist, redraws the icon, stores the enum name
     * under "REPEAT_MODE" and shows the message when it is non-empty. commit writes synchronously,
     * so getRepeatMode reads the new value right away.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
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
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF (and any unexpected mode) uses the plain repeat icon in iconColor; ALL_TRACKS uses the
     * same icon in accentColor; ONE_TRACK uses the repeat-one icon in accentColor.
     */
    private void updateRepeatIcon(Playlist.RepeatMode newMode) {
        final ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            switch(newMode) {
                case OFF:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    // Assume off;
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Preferences win over the playlist and the service. Because loadRepeatModePref defaults to
     * OFF, the fallbacks apply only when no preferences object is available.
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

    private Playlist.RepeatMode loadRepeatModePref() {
        SharedPreferences prefs = getPrefs();
        return prefs != null
                ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }

    /**
     * Sets the mode on the activity's playlist and the service's, shuffling each when switching to
     * SHUFFLE. The service list is not shuffled again when it already has the same order as this
     * playlist, as when both are the same instance. Switching to SEQUENTIAL only changes the mode
     * field here.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !serviceList.hasSameOrder(playlist))) {
                serviceList.shuffle();
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored under "PLAYLIST_MODE" with a synchronous commit, which getShuffleMode
                // reads first.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch(shuffleMode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                // SHUFFLE keeps whatever drawable is set and only recolours it to the accent.
                case SHUFFLE:
                    button.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    // Assume off
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Same precedence as getRepeatMode: preferences, then playlist, then service, then SEQUENTIAL;
     * the fallbacks apply only without a preferences object.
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

    private Playlist.ShuffleMode loadShuffleModePref() {
        SharedPreferences prefs = getPrefs();
        return prefs != null
                ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
    }

    /**
     * Empty or null messages show nothing; otherwise the shared toast's text is replaced and
     * shown.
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
     * Named preference file for the shuffle and repeat modes; list position uses the activity's
     * own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev625086.app643414.AudioActivity", Context.MODE_PRIVATE);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    private int toolbarColor;

    /**
     * A swatch of -1 means none was found and the controls keep their background; the colours are
     * applied either way, with -1 making applyToolbarColors resolve from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textAndIconColor) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColors(textAndIconColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as the -1 a RecyclerView reports for a row no longer bound, are
        // ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498629_6bc2723607");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stages the current playlist with setCurrentPlaylist and has the manager write it to the JSON
     * file.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498629_6bc2723607.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1588498629_6bc2723607_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498629_6bc2723607_playlist.json");
        Audioplayer_1588498629_6bc2723607_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the manager to read the JSON playlist, accepting a saved file only within maxAgeMillis,
     * for example 86,400,000 ms, which is 24 hours. The answer comes back as PLAYLIST_LOADED, or
     * as PLAYLIST_NOT_LOADED, which triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498629_6bc2723607.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1588498629_6bc2723607_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498629_6bc2723607_playlist.json");
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(MENU_GROUP_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(MENU_GROUP_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(MENU_GROUP_NOTIFICATION, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(MENU_GROUP_ALARM, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(MENU_GROUP_SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the list position set by onCreateItemContextMenu; -1 means an item that
        // did not come from that menu.
        final int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        AudioItem audioItem;
        Intent intent = null;
        switch (item.getGroupId()) {
            case MENU_GROUP_TRACK_INFO: {
                if (playlist != null) {
                    AudioItem trackInfoItem = playlist.getItem(position);
                    if (trackInfoItem != null) {
                        // Setting pendingItem before showDialog lets onPrepareDialog start the
                        // fetch for that item.
                        pendingItem = trackInfoItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            }
            case MENU_GROUP_RINGTONE: {
                if (ringtoneEnabled) {
                    // With write-settings access the storage step runs directly; otherwise the
                    // settings screen comes first and its result resumes the flow.
                    if (canWriteSettings()) {
                        requestWriteSettingsOrSave(MENU_GROUP_RINGTONE, position);
                    } else {
                        requestWriteSettingsPermission(MENU_GROUP_RINGTONE, position);
                    }
                }
                break;
            }
            case MENU_GROUP_NOTIFICATION: {
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestWriteSettingsOrSave(MENU_GROUP_NOTIFICATION, position);
                    } else {
                        requestWriteSettingsPermission(MENU_GROUP_NOTIFICATION, position);
                    }
                }
                break;
            }
            case MENU_GROUP_ALARM: {
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestWriteSettingsOrSave(MENU_GROUP_ALARM, position);
                    } else {
                        requestWriteSettingsPermission(MENU_GROUP_ALARM, position);
                    }
                }
                break;
            }
            case MENU_GROUP_SHARE: {
                if (shareEnabled) {
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // getTrackLabel already wraps the text in listening_to; an empty label
                            // falls back to the app name.
                            String trackLabel = getTrackLabel(audioItem);
                            if (trackLabel.length() == 0) {
                                String stationName = AppIdentity.getAppName(this, stationId);
                                trackLabel = getString(R.string.listening_to, stationName);
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
                        } else {
                            Toast.makeText(this, getString(R.string.error_could_not_get_selected_item), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            }
            case MENU_GROUP_DOWNLOAD_AND_PLAY: {
                if (playlist != null) {
                    audioItem = playlist.getItem(position);
                    // Only remote tracks that are not live streams can be downloaded and played.
                    if (audioItem != null && audioItem.isRemote() && !audioItem.source.isLiveStream()) {
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        // The play intent carries everything the service needs to play this track
                        // once the download completes, including the playlist id, the manager
                        // prefix and a pending intent that reloads the playlist JSON.
                        Intent playIntent = new Intent("com.mivorio.dev625086.app643414.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1588498629_6bc2723607_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev625086.app643414.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1588498629_6bc2723607_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1588498629_6bc2723607_playlist.json");
                        // With flags 0, an existing PendingIntent with the same request code and
                        // an equal intent is returned with its old extras. That is why each one
                        // takes its own code from IdGenerator.next().
                        playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (playPendingIntent != null) {
                            // A bound cache service takes the download directly; otherwise an
                            // explicit DOWNLOAD intent with autoplay starts the cache service.
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.uri, false, true, playPendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY_INTENT", playPendingIntent);
                                startService(downloadIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                            AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498629_6bc2723607");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case MENU_GROUP_QUEUE: {
                if (playlist != null) {
                    audioItem = playlist.getItem(position);
                    // Items that are not remote, or are live streams, are left alone.
                    if (audioItem == null || !audioItem.isRemote() || audioItem.source.isLiveStream()) {
                        break;
                    }
                    if (audioCacheService != null) {
                        audioCacheService.queueDownload(audioItem.uri);
                    } else {
                        intent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", audioItem.uri);
                        intent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
                break;
            }
            case MENU_GROUP_QUEUE_CANCEL: {
                if (playlist != null && audioCacheService != null) {
                    audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            case MENU_GROUP_PLAY:
            case MENU_GROUP_PLAY_ALWAYS: {
                playTrack(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498629_6bc2723607");
                break;
            }
            case MENU_GROUP_PAUSE: {
                // Pause and stop act only when the service plays this playlist and the row is its
                // current track.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case MENU_GROUP_STOP: {
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case MENU_GROUP_PLAY_RESET: {
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    // For the playing track the service also seeks to 0; for any other row only
                    // the cached progress is reset, which requires a bound cache service.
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
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case MENU_GROUP_DELETE: {
                if (playlist != null) {
                    AudioItem audioToDelete = playlist.getItem(position);
                    if (audioToDelete != null) {
                        if (audioCacheService != null) {
                            // A bound cache service deletes directly; otherwise a DELETE intent
                            // starts it.
                            audioCacheService.deleteCachedFile(audioToDelete.uri);
                        } else {
                            Intent deleteIntent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", audioToDelete.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        // True for every recognised group, even when its guards meant nothing was done.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item becomes an always-visible toolbar action with its icon only when
        // showShareAction is set; otherwise it is removed.
        if (showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Keeps a handle to the refresh item so the animation can expand it; a deferred start is
        // run now that the item exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation(); // This will set startProgressWhenReady = false
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Delegates to the base activity's three-argument overload, which receives the inflater
        // too.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the banner into the content ad layout after the base class has handled the delayed
        // load.
        AdHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleParent = menu.findItem(R.id.shuffle_mode);
        if (shuffleParent != null) {
            SubMenu subMenu = shuffleParent.getSubMenu();
            if (subMenu != null) {
                // Checks the radio item matching the effective mode; any mode other than
                // SEQUENTIAL marks "on".
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                MenuItem item = subMenu.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatParent = menu.findItem(R.id.repeat_mode);
        if (repeatParent != null) {
            SubMenu subMenu = repeatParent.getSubMenu();
            if (subMenu != null) {
                int menuItemId = R.id.repeat_mode_off;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // ONE_TRACK and ALL_TRACKS have their own items; OFF and anything else check the
                // "off" item.
                switch(repeatMode) {
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                    case OFF:
                    default:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem item = subMenu.findItem(menuItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Playlist.ShuffleMode shuffleMode;
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.repeat_mode_off:
                // Repeat items are handled only with a playlist and otherwise fall through to
                // super; shuffle items are always handled.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                handled = true;
                break;
            case R.id.goto_current_track: {
                if (playlist != null && playlist.getCurrentIndex() != -1) {
                    layoutManager.scrollToPosition(playlist.getCurrentIndex());
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved first so refreshPlaylistView can restore it when
                // the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                AnalyticsHelper.logEvent("Audio", "Refresh", "Audioplayer_1588498629_6bc2723607");
                break;
            }
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case R.id.share: {
                String text = "";
                // With a prepared service the text is listening_to over its now-playing text,
                // followed by the uri when the current item is remote, for example "<listening_to
                // text> <uri>". Without one, the playlist's current item is labelled by
                // getTrackLabel.
                if (audioService != null && audioService.isPrepared()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.isRemote()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += item1.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = getTrackLabel(playlist.getCurrentItem());
                }
                // Falls back to listening_to with the app name when nothing else produced text.
                if (text.length() == 0) {
                    String stationName = AppIdentity.getAppName(this, stationId);
                    text = getString(R.string.listening_to, stationName);
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(sendIntent);
                break;
            }
            default:
                handled = false;
                break;
        }
        // Unhandled ids go to the base class.
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Called from the track-info tasks' listeners; the pending state is cleared at once and the
     * dialog work is posted to the main-thread handler. The progress dialog is removed before the
     * info dialog is shown.
     */
    void showTrackInfoDialog(final AudioItem item, final StreamMetadata metadata) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    // Identity comparison with the shared empty instance; any other metadata is
                    // formatted.
                    if (metadata != null && metadata != StreamMetadata.empty()) {
                        String newline = System.getProperty("line.separator");
                        // A song title is appended after a blank line, for example item title
                        // "Station" and song "Tune" give "Station", an empty line, then "Tune".
                        trackInfoTitle = metadata.getSongTitle().length() > 0
                                ? item.title + newline + newline + metadata.getSongTitle()
                                : item.title;
                        // Five lines: online or offline status, current and unique listeners,
                        // peak, maximum and bitrate, each through its string resource.
                        trackInfoShoutcast = "" +
                            (metadata.online != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)) + newline +
                            getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + newline +
                            getString(R.string.metadata_peak_listeners, metadata.peakListeners) + newline +
                            getString(R.string.metadata_max_listeners, metadata.maxListeners) + newline +
                            getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // Live streams have no artist, album or year, so those sections are hidden in
                    // the dialog.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewSource(item.uri);
                }
            });
        }

    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen is reachable only under the "material" theme.
        return Audioplayer_1588498629_6bc2723607.themeChecker.isTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    private static String getAnalyticsEventName() {
        // Always yields "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Builds "title (album, artist, year) uri", leaving out empty parts, and wraps the result in
     * listening_to. For example, title "Song", artist "Band", no album, year "1999" and uri "u"
     * give "Song (Band, 1999) u". Without a title only the uri is used, and album, artist and year
     * are dropped. An empty label (a null item, or no title and no uri) is returned as "".
     */
    private String getTrackLabel(AudioItem item) {
        String trackLabel = "";
        if (item != null) {
            trackLabel = item.title;
            if (trackLabel == null || trackLabel.length() <= 0) {
                trackLabel = "";
                if (item.uri != null && item.uri.length() > 0) {
                    trackLabel = item.uri;
                }
            } else {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = ((album != null && album.length() > 0));
                boolean hasArtist = ((artist != null && artist.length() > 0));
                boolean hasYear = ((year != null && year.length() > 0));
                if (hasAlbum || hasArtist || hasYear) {
                    trackLabel += " (";
                    if (hasAlbum) {
                        trackLabel += album;
                        if (hasArtist) {
                            trackLabel += ", " + artist;
                        }
                        if (hasYear) {
                            trackLabel += ", " + year;
                        }
                    } else if (hasArtist) {
                        trackLabel += artist;
                        if (hasYear) {
                            trackLabel += ", " + year;
                        }
                    } else if (hasYear) {
                        trackLabel += year;
                    }
                    trackLabel += ")";
                }
                String uri = item.uri;
                // Only remote items get their uri appended after the title and details.
                if (item.isRemote()) {
                    if (trackLabel.length() > 0) {
                        trackLabel += " ";
                    }
                    trackLabel += uri;
                }
            }
        }
        // A non-empty label is wrapped in listening_to.
        return trackLabel.length() > 0 ? getString(R.string.listening_to, trackLabel) : "";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Position is saved on every pause so a later refresh or recreation can scroll back to it.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MENU_GROUP_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtoneService(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case MENU_GROUP_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtoneService(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case MENU_GROUP_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtoneService(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists the manager's recorded status decides: EXPANDED expands again,
        // SAVED reloads the JSON if at most 24 hours old, and any other status does nothing.
        if (playlistExpandable) {
            AdHelper.resume();
            PlaylistStatus status = Audioplayer_1588498629_6bc2723607_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // -1 means no row is fully visible, for example an empty list, and is stored as 0.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    // Playback state and current index are stored next to the position when a
                    // playlist exists.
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
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                // Applied only once the layout manager exists; the default is the top row.
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1588498629_6bc2723607_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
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
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Moves the seek bar and current-time label from the service's position and reschedules itself
     * every 1000 ms while the service is playing. It stops once playback stops, the service is
     * gone or onStop has nulled the seek bar.
     */
    private Runnable seekBarUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen's resultCode is not used; canWriteSettings is checked again instead.
        // With access granted, the pending request continues to the storage step; without it, the
        // request is dropped.
        switch (requestCode) {
            case REQUEST_CODE_WRITE_SETTINGS_PERMISSION: {
                if (canWriteSettings()) {
                    if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                        requestWriteSettingsOrSave(pendingRingtoneType, pendingTrackIndex);
                    }
                } else {
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reflects playback broadcasts in the UI, ignoring all of them while the service is not
     * playing this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) return;

            if ("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED".equals(action)) {
                String currentState = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.STATE");
                intent.getIntExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                // valueOf throws when the STATE extra is missing or names no PlaybackState.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(currentState);
                switch (state) {
                    // While preparing, the pause button is already shown and the position is reset
                    // to zero.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    }
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    // On Stopped the title is blanked unless it already reads no_track.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Every state change refreshes the list so the row highlight follows the service.
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev625086.app643414.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.NOW_PLAYING_TEXT");
                // An empty now-playing text becomes no_track; with the service stopped and a title
                // other than no_track showing, the title is blanked instead.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev625086.app643414.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /**
     * Handles the playlist manager's results: a loaded or expanded playlist replaces the
     * activity's, a failed load starts an expansion, and an expansion error stops the refresh
     * animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev625086.app643414.Audioplayer_1588498629_6bc2723607.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist is replaced: true when the service has no
                // playlist or holds the same one as the old activity playlist.
                boolean isPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // The loaded copy gets the effective modes from preferences rather than the ones
                // it was saved with.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist copy = Audioplayer_1588498629_6bc2723607_PlaylistManager.getCurrentPlaylist();
                if (copy != null) {
                    playlist = copy;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Runs after playlist was assigned, so setPlaylistFromReceiver compares the
                    // service's list with this new copy.
                    setPlaylistFromReceiver(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // The adopted copy is written back to the JSON file.
                    savePlaylist();
                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updatePlaybackUi();
                    // Blink the position while paused
                    if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498629_6bc2723607.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498629_6bc2723607.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption as for a loaded playlist, except there is no save here, since the
                // expand request asked the manager to save after expanding. The refresh animation
                // stops even when no copy was staged.
                boolean isPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist copy = Audioplayer_1588498629_6bc2723607_PlaylistManager.getCurrentPlaylist();
                if (copy != null) {
                    playlist = copy;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setPlaylistFromReceiver(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (isPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498629_6bc2723607.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498629_6bc2723607.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws if the status extra names no PlaylistStatus; only
                    // ERROR_EXPANDING has an effect.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch(playlistStatus) {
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
     * Hands a newly received playlist to the service while keeping its position. If the service
     * holds a different list that is not the same playlist, nothing is handed over. Otherwise the
     * current index is carried across: the service list's index is kept if it still points at the
     * service's current item, else the item is searched for in the new list, first as an item and
     * then by uri. For example, a track at index 2 of the old list that sits at index 4 of the new
     * one makes 4 current. The service state is copied into the list before it is set.
     */
    private void setPlaylistFromReceiver(Playlist receivedList) {
        if (audioService != null && receivedList != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                if (!serviceList.isEqualTo(playlist)) {
                    if (!serviceList.isSamePlaylist(receivedList)) {
                        return;
                    }
                    int currentIndex = serviceList.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.areSame(serviceList.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentIndex = receivedList.indexOf(audioItem);
                            if (currentIndex == -1) {
                                currentIndex = receivedList.indexOfUri(audioItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (receivedList.isValidIndex(currentIndex)) {
                        receivedList.setCurrentIndex(currentIndex);
                    }
                }
                // Runs whenever the service has a list, including the case where it equals the
                // received one and the index search is skipped.
                receivedList.playbackState = audioService.getState();
            }
            audioService.setPlaylist(receivedList);
            audioService.startIndex = 0;
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev625086.app643414.SetRingtoneService.ERROR".equals(action);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-read on each start from the podcast preferences.
        playerType = PodcastPreferences.getPlayerType(this);
        // serviceBinding blocks a second bind while the first is still pending; the START intent
        // carries player type 0.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev625086.app643414.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // bindService's return value decides cacheBound, so onStop unbinds only after a
            // successful bind.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered with the local broadcast manager only when its field is
        // null, which onStop restores, so a start never registers one twice. broadcastManager is
        // assigned in onCreate.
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
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev625086.app643414.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev625086.app643414.Audioplayer_1588498629_6bc2723607.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498629_6bc2723607.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498629_6bc2723607.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498629_6bc2723607.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498629_6bc2723607.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        // The UI is reset or refreshed right away; the service state arrives later in
        // onServiceConnected.
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is saving or expanding it, cancels the
     * cache task, and drops the binding and receivers. seekBar and titleView are nulled, so the
     * next start looks them up again and rewrites the title.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Skipped while the manager is saving or expanding.
        if (playlistExpandable && !Audioplayer_1588498629_6bc2723607_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            // Cancelled so a late onPostExecute does not refresh the list after the stop.
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // A bind still pending counts too, since bindService has already been called for it.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        stopBlinking();
        if (cacheBound) {
            unbindService(cacheServiceConnection);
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
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        titleView = null;
        seekBar = null;
        // A running refresh animation is stopped along with any deferred start; on return,
        // onCreate or onRestart asks again when needed.
        stopRefreshAnimation();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs are built once and reused until removeDialog discards them; their content is
        // filled in onPrepareDialog.
        final Dialog dialog;
        switch(id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(Audioplayer_1588498629_6bc2723607.this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Clearing the flag keeps onPrepareDialog and the saved state from
                            // reopening the dialog.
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
                break;
            case DIALOG_GETTING_TRACK_INFO: {
                dialog = new ProgressDialog(Audioplayer_1588498629_6bc2723607.this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                // Cancelling while a fetch is running cancels the task, drops the pending item and
                // removes the dialog, so the next request builds a fresh one.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            Audioplayer_1588498629_6bc2723607.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch(id) {
            case DIALOG_TRACK_INFO: {
                // Fills the dialog only while it is meant to be showing and the view exists.
                if (!showingTrackInfo || trackInfoView == null) {
                    return;
                }
                TextView trackTitleView = ((TextView) trackInfoView.findViewById(R.id.title_text));
                if (trackTitleView != null) {
                    String title = trackInfoTitle;
                    // An empty title shows the track_has_no_title string.
                    if (title == null || title.length() <= 0) {
                        title = getString(R.string.track_has_no_title);
                    }
                    trackTitleView.setText(title);
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView details = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section (artist, album, year, stream status, description) shows its
                // heading, divider line and text only when its string is non-empty, and hides all
                // three otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (details != null) {
                        details.setText(trackInfoArtist);
                        details.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (details != null) {
                        details.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                details = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (details != null) {
                        details.setText(trackInfoAlbum);
                        details.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (details != null) {
                        details.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                details = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (details != null) {
                        details.setText(trackInfoYear);
                        details.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (details != null) {
                        details.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                details = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (details != null) {
                        details.setText(trackInfoShoutcast);
                        details.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (details != null) {
                        details.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                details = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (details != null) {
                        details.setText(trackInfoDescription);
                        details.setVisibility(View.VISIBLE);
                        final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            // Posted so the saved offset is applied after the dialog's views are
                            // laid out.
                            scroll.post(new Runnable() {
                                @Override
                                public void run() {
                                    scroll.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (details != null) {
                        details.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                // Preparing the progress dialog is what starts the fetch, including after
                // recreation when pendingItem comes back from the bundle.
                final AudioItem item = pendingItem;
                if (item != null) {
                    if (item.source.isLiveStream()) {
                        // A live stream whose uri last failed skips the fetch and shows the dialog
                        // with empty metadata.
                        if (isNewSource(item.uri)) {
                            pendingItem = item;
                            StreamInfoTask.Listener streamTaskListener = new StreamInfoTask.Listener() {
                                @Override
                                public void onStreamInfo(StreamMetadata metadata) {
                                    // Anything other than the shared empty metadata counts as
                                    // success.
                                    if (metadata != StreamMetadata.empty()) {
                                        showTrackInfoDialog(item, metadata);
                                        return;
                                    }
                                    // No metadata means the fetch failed. Remembering the
                                    // failed uri makes the next request for this stream skip
                                    // the fetch.
                                    lastFailedSource = item.uri;
                                    showTrackInfoDialog(item, StreamMetadata.empty());
                                }
                            };
                            StreamInfoTask streamTask = new StreamInfoTask(streamTaskListener);
                            pendingTask = streamTask;
                            streamTask.execute(new String[]{item.uri});
                        } else {
                            showTrackInfoDialog(item, StreamMetadata.empty());
                        }
                    } else {
                        pendingItem = item;
                        TrackInfoTask.Listener fileTaskListener = new TrackInfoTask.Listener() {
                            @Override
                            public void onTrackInfo(final TrackInfo result) {
                                String title = "";
                                String album = "";
                                String artist = "";
                                String year = "";
                                String description = "";
                                // Fetched fields are used as found, with nulls turned into empty
                                // strings; when nothing is fetched the item's own album, artist,
                                // year and description are used, and the title always falls back
                                // to the item title.
                                if (result != null) {
                                    if (result.title != null) {
                                        title = result.title;
                                    }
                                    if (result.album != null) {
                                        album = result.album;
                                    }
                                    if (result.artist != null) {
                                        artist = result.artist;
                                    }
                                    if (result.year != null) {
                                        year = result.year;
                                    }
                                    if (result.description != null) {
                                        description = result.description;
                                    }
                                } else {
                                    album = item.album != null ? item.album : "";
                                    artist = item.artist != null ? item.artist : "";
                                    year = item.year != null ? item.year : "";
                                    description = item.description != null ? item.description : "";
                                }
                                showFileTrackInfo(title.length() > 0 ? title : item.title, album, artist, year, description);
                            }
                        };
                        // Asset tracks are opened from the APK assets; anything else goes to
                        // FileInfoTask with the uri.
                        if (item.isAsset()) {
                            AssetTrackInfoTask assetTask = new AssetTrackInfoTask(fileTaskListener);
                            pendingTask = assetTask;
                            try {
                                String fileName = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // The path is "folder/uri" when the playlist has a non-empty
                                // folder, for example "audio" and "a.mp3" give "audio/a.mp3";
                                // otherwise the uri alone.
                                String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTrackInfoDialog(item, StreamMetadata.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            FileInfoTask fileTask = new FileInfoTask(fileTaskListener);
                            pendingTask = fileTask;
                            fileTask.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // Without a pending item there is nothing to fetch, so the progress dialog is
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
                break;
            }
            default:
                break;
        }
    }

    /**
     * Stores the fetched fields, clears the pending state and then switches dialogs on the
     * main-thread handler, since the listener may not be called on the UI thread.
     */
    private void showFileTrackInfo(String title, String album, String artist, String year, String description) {
        pendingTask = null;
        pendingItem = null;
        trackInfoTitle = title;
        trackInfoAlbum = album;
        trackInfoArtist = artist;
        trackInfoYear = year;
        // File tracks have no stream status section.
        trackInfoShoutcast = "";
        trackInfoDescription = description;
        trackInfoScrollY = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(DIALOG_GETTING_TRACK_INFO);
                showingTrackInfo = true;
                showDialog(DIALOG_TRACK_INFO);
            }
        });
    }

    static {
        initialized = true;
        // One ThemeChecker shared by every instance, used by isParentReachable.
        themeChecker = new MivorioActivity.ThemeChecker();
    }

    /**
     * Sets the -1 "none" markers, COLOR_UNSET tints and the context-menu feature switches before
     * onCreate runs.
     */
    public Audioplayer_1588498629_6bc2723607() {
        stationId = -1;
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
        autoPlayTrack = -1;
        playerType = PlayerType.STREAM;
        toast = null;
        accentColor = COLOR_UNSET;
        iconColor = COLOR_UNSET;
        serviceBound = false;
        serviceBinding = false;
        ringtoneEnabled = true;
        notificationEnabled = true;
        alarmEnabled = true;
        shareEnabled = false;
        showShareAction = false;
        blinkVisible = false;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Must be set here, since onStart registers the receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1588498629_6bc2723607_activity_title);
        final ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated controls keep the id from their own layout.
            controlsStub.setInflatedId(View.NO_ID);
            View controls = controlsStub.inflate();
            // A null result hides the stub so it takes no space.
            if(controls == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }
        // Every control button routes to this activity's onClick.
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
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        playlistView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size lets the RecyclerView skip relayout of itself when adapter contents change.
        playlistView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);
        boolean trackInfoDialog = false;
        // Restores the dialog, permission and menu state written by onSaveInstanceState; a
        // restored pendingItem means a track-info fetch was in progress.
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastFailedSource = bundle.getString("LastBad7Html");
            pendingRingtoneType = bundle.getInt("PendingRingtoneType", -1);
            pendingTrackIndex = bundle.getInt("PendingTrackIndex", -1);
            pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                trackInfoDialog = true;
            }
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            // The restored title is shown at once, before any service state arrives.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = this.getIntent();
        if (intent != null) {
            // AutoPlayTrack from the launching intent, -1 when absent.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // Unless the manager is loading or expanding, expandable sources are loaded from the JSON
        // file and all others are built directly from the resource arrays. While a track-info
        // dialog is being restored, the load passes 0 instead of 86,400,000 ms.
        if (!Audioplayer_1588498629_6bc2723607_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588498629_6bc2723607_track_types, R.array.Audioplayer_1588498629_6bc2723607_track_files);
            if (playlistExpandable) {
                // Expandable playlists get a refresh action in the options menu.
                needRefreshAction = true;
                long maxAgeMillis = !(showingTrackInfo || trackInfoDialog) ? 86400000L : 0L;
                loadPlaylist(maxAgeMillis);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1588498629_6bc2723607/playlist_16";
                Playlist.PlaylistExpander sourcesExpander = expander.withResources(this, R.array.Audioplayer_1588498629_6bc2723607_track_files, R.array.Audioplayer_1588498629_6bc2723607_track_titles, R.array.Audioplayer_1588498629_6bc2723607_track_descriptions, R.array.Audioplayer_1588498629_6bc2723607_track_types);
                sourcesExpander.kind = Playlist.PlaylistKind.AUTOMATIC;
                sourcesExpander.shuffleMode = getShuffleMode();
                sourcesExpander.repeatMode = getRepeatMode();
                sourcesExpander.ownerClass = this.getClass().getName();
                // Built synchronously, so the list is filled before the services connect.
                playlist = sourcesExpander.build();
                refreshPlaylistView();
            }
        } else {
            // The manager is loading or expanding. Expandability is recomputed only on a fresh
            // start, because a restored bundle already carries it.
            if (bundle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588498629_6bc2723607_track_types, R.array.Audioplayer_1588498629_6bc2723607_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1588498629_6bc2723607_PlaylistManager.isExpanding(this)) {
                // An expansion already in progress shows its animation again.
                startRefreshAnimation();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 makes applyToolbarColors resolve the colours from the theme before any swatch
        // arrives.
        applyToolbarColors(-1);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a fetch in progress is saved; its presence on restore makes onPrepareDialog run the
        // fetch again.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastFailedSource);
        outState.putInt("PendingRingtoneType", pendingRingtoneType);
        outState.putInt("PendingTrackIndex", pendingTrackIndex);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The live scroll offset is read only while the dialog is showing; otherwise no offset is
        // written and onCreate restores 0.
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

    @Override
    public void onDestroy() {
        // A running fetch is cancelled so its listener does not touch dialogs of a destroyed
        // activity.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(final View v) {
        if (v != null) {
            int clickedId = v.getId();
            // Play hands the playlist to the service and plays the playlist's current index, or 0
            // without a playlist, with player type 0.
            if (clickedId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498629_6bc2723607");
                }
            } else if (clickedId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (clickedId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (clickedId == R.id.prev) {
                // When the service plays this playlist, previous and next go to it; otherwise only
                // the local selection moves and the list is refreshed to show it.
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged(); // Highlight the new selection
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
                    }
                }
            } else if (clickedId == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged(); // Highlight the new selection
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
                    }
                }
            } else if (clickedId == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Toggles between SEQUENTIAL and SHUFFLE and toasts the new state.
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
                }
            } else if (clickedId == R.id.indicator_repeat) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting each new mode; any
                // other mode is left unchanged.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch(repeatMode) {
                    case OFF:
                        // next is one track
                        repeatMode = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        // next is all tracks
                        repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        // next is repeat off
                        repeatMode = Playlist.RepeatMode.OFF;
                        setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Context menu groups; ringtone, notification and alarm also serve as permission request codes
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GROUP_QUEUE = 12;
    private static final int MENU_GROUP_QUEUE_CANCEL = 13;
    /**
     * PLAY and PLAY_ALWAYS both start the chosen track the same way.
     */
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_PLAY_ALWAYS = 15;
    /**
     * PAUSE and STOP act only on the service's current track of this playlist.
     */
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_PLAY_RESET = 18;
    private static final int MENU_GROUP_DELETE = 19;

}
