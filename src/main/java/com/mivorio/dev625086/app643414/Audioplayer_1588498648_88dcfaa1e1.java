/*
 * Runs an audio playlist screen. A playlist is loaded, expanded from resource arrays or built
 * directly, shown in a RecyclerView, and played by a bound playback service that is driven through
 * start-service intents. Playback, playlist-manager and ringtone results come back as local
 * broadcasts, and their receivers update the seek bar, title, buttons and rows. A background task
 * reconciles each track's cache state with files on disk. Activity and service share one Playlist
 * object where possible, and stored shuffle and repeat preferences override the playlist's own
 * modes. Services are bound and receivers registered in onStart, and both are released in onStop.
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
 * Screen for one playlist, acting as click listener for the transport buttons and the mode
 * indicators, and as the adapter's listener for row taps and row context menus.
 */
public class Audioplayer_1588498648_88dcfaa1e1 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {
    private static boolean enabled = true;
    /**
     * Bound playback service. It is null until playbackConnection connects and is set back to null
     * in onDestroy, so most handlers test it before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True once bindService for the cache service succeeded or its connection arrived. onStop
     * unbinds only when it is set, and onStart binds again only when it is clear.
     */
    private boolean cacheBound;
    /**
     * Cache service taken from the cache binder. CacheSyncTask and the download, cancel, reset and
     * delete menu actions use it directly when it is present.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cache sync task created each time the cache service connects. onStop cancels it and drops
     * the reference.
     */
    private CacheSyncTask playlistLoadTask;
    /**
     * One theme checker shared by all instances. isParentReachable asks it whether the activity's
     * theme is the material theme.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    /**
     * Toolbar swatch colour used as the background of the music controls once onToolbarSwatchReady
     * delivers a colour other than -1.
     */
    private int toolbarColor;
    /**
     * Last text handed to setTrackTitle, kept even when the title view is missing. Several
     * handlers compare it with the no_track string before they overwrite it, and it is saved as
     * StatusText.
     */
    private String currentTitle;

    /**
     * Builds the share text for an item. A title together with any of artist, album or year gives
     * "title (parts)", with the parts joined by ", " in that order. Example: "Song", artist "Ann",
     * no album, year "1999" gives "Song (Ann, 1999)". Without a title the uri is used, and without
     * either an empty string, which is returned as is. For streams, a space and the uri follow the
     * title part. Any non-empty result is wrapped in listening_to.
     */
    private String describeNowPlaying(AudioItem item) {
        String nowPlaying = "";
        if (item == null || item.title == null || item.title.length() <= 0) {
            if (item != null && item.uri != null && item.uri.length() > 0)
                nowPlaying = item.uri;
        } else {
            String title = item.title;
            String artist = item.artist;
            String album = item.album;
            String year = item.year;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            String embeddedInfo = "";
            // The branches keep the order artist, album, year and put a comma only between parts
            // that are present. Example: album "Best" and year "2001" with no artist give "Song
            // (Best, 2001)", and a year alone gives "Song (2001)".
            if (hasArtist || hasAlbum || hasYear) {
                embeddedInfo += title + " (";
                if (hasArtist) {
                    embeddedInfo += artist;
                    if (hasAlbum)
                        embeddedInfo += ", " + album;
                    if (hasYear)
                        embeddedInfo += ", " + year;
                } else if (hasAlbum) {
                    embeddedInfo += album;
                    if (hasYear)
                        embeddedInfo += ", " + year;
                } else {
                    if (hasYear)
                        embeddedInfo += year;
                }
                embeddedInfo += ")";
            } else {
                embeddedInfo = title;
            }
            // Remote items add their uri after a space even when there are no tags, so an untagged
            // stream titled "Radio" yields "Radio", a space and its uri.
            if (item.isRemote()) {
                if (embeddedInfo.length() > 0) {
                    embeddedInfo += " ";
                }
                embeddedInfo += item.uri;
            }
            nowPlaying = embeddedInfo;
        }
        return nowPlaying.length() > 0 ? getString(com.mivorio.dev625086.app643414.R.string.listening_to, nowPlaying) : "";
    }

    /**
     * Shuffle and repeat modes live in this named private preferences file. The list position and
     * playback state are written instead to the activity's own getPreferences file.
     */
    private SharedPreferences getModePreferences() {
        return getSharedPreferences("com.mivorio.dev625086.app643414.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Reads REPEAT_MODE and defaults to OFF when nothing was stored. Enum.valueOf throws
     * IllegalArgumentException if the stored text is not a RepeatMode constant name.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences preferences = getModePreferences();
        if (preferences != null) {
            String name = preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(name);
        }
        return mode;
    }

    /**
     * The stored preference wins whenever the preferences object exists. The playlist's mode, then
     * the service's mode, then OFF are used only when loadRepeatMode returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadRepeatMode();
        if (mode == null) {
            if (playlist != null)
                mode = playlist.repeatMode;
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = Playlist.RepeatMode.OFF;
        }
        return mode;
    }

    /**
     * Reads PLAYLIST_MODE and defaults to SEQUENTIAL when nothing was stored. Enum.valueOf throws
     * IllegalArgumentException if the stored text is not a ShuffleMode constant name.
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences preferences = getModePreferences();
        if (preferences != null) {
            String name = preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(name);
        }
        return mode;
    }

    /**
     * The same precedence as getRepeatMode applies: the stored preference, then the playlist, then
     * the service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadShuffleMode();
        if (mode == null) {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Scrolls to the row index stored by saveListPosition, or to row 0 when nothing was stored. It
     * does nothing before the layout manager exists.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first completely visible row, which is 0 when no row is fully visible
     * (NO_POSITION), together with the playlist's playback state and current index. commit writes
     * synchronously, so the values are stored before onPause returns.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == RecyclerView.NO_POSITION)
                firstVisible = 0;
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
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
     * True only when a service is bound, a playlist exists and the service's playlist counts as
     * the same list. Most control updates use it to ignore playback that belongs to a different
     * list.
     */
    private boolean isPlayingThisPlaylist() {
        boolean isThis = false;
        if (audioService != null && playlist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            isThis = playlist.isSamePlaylist(audioPlaylist);
        }
        return isThis;
    }

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Refresh action in the options menu. It is null until onCreateOptionsMenu runs, and stays
     * null when refreshNeeded removed the action.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when refresh progress was requested before the menu existed. onCreateOptionsMenu then
     * starts the progress, and the flag is saved across recreation as
     * StartProgressWhenActionReady.
     */
    private boolean refreshProgressing;
    /**
     * Whether the refresh action stays in the options menu. It is set for expandable playlists and
     * saved as NeedRefreshAction.
     */
    private boolean refreshNeeded;

    /**
     * Progress is shown by expanding the refresh item's action view. Without the item, the request
     * is only remembered in refreshProgressing until onCreateOptionsMenu runs.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshProgressing = false;
        } else {
            // The menu isn't ready yet, start the progress once it is
            refreshProgressing = true;
        }
    }

    /**
     * Collapses the refresh action view when there is one and always clears the deferred request.
     * It is called on PLAYLIST_EXPANDED, on ERROR_EXPANDING and in onStop.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshProgressing = false;
    }

    /**
     * Setting a sound requires external storage to be in the MEDIA_MOUNTED state. Read-only or
     * absent storage counts as unavailable.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Reports telephony when the TelephonyManager is missing or its phone type is anything other
     * than PHONE_TYPE_NONE. Only a device reporting PHONE_TYPE_NONE is treated as lacking
     * telephony, and that hides or refuses the ringtone action.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = false;
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if(tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE){
            hasTelephony = true;
        }
        return hasTelephony;
    }

    /**
     * True when the resource track list can be expanded by the playlist manager. Expandable lists
     * are loaded from and saved to the JSON file, while others are built straight from the
     * resource arrays. The value is saved as PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    /**
     * When true, refreshPlaylistAdapter or the service connection starts track 0 once both the
     * playlist and the service exist. It is cleared after that use and at the start of onCreate.
     */
    private boolean pendingExpand;

    /**
     * Before API 23 the WRITE_SETTINGS permission is granted at install time, so only newer
     * versions ask Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        boolean canWriteSettings;
        if (Build.VERSION.SDK_INT < 23)
            canWriteSettings = true;
        else
            canWriteSettings = Settings.System.canWrite(this);
        return canWriteSettings;
    }

    /**
     * Pending sound request. Code 1 means ringtone, 2 notification and 3 alarm, and
     * pendingTrackIndex holds the chosen row. Both are -1 when nothing is waiting. They carry the
     * request across permission dialogs, the settings screen and recreation through saved state.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    /**
     * Stores the request, then does one of three things: shows a rationale dialog, asks the system
     * for WRITE_EXTERNAL_STORAGE, or, when the permission is already granted, sets the sound at
     * once and clears the pending values. A system request reports back to
     * onRequestPermissionsResult under the same code.
     */
    private void requestStoragePermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        // Check if the storage permission has been granted
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // showConfirmDialog attaches this listener to both buttons. Positive therefore
                // asks the system with the stored code, and negative or any other button drops the
                // pending request.
                DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1588498648_88dcfaa1e1.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);

                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                // Dismissing the rationale with back or an outside touch also drops the request,
                // so stale values cannot be used by a later permission result.
                DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showConfirmDialog(getString(com.mivorio.dev625086.app643414.R.string.file_save_permission_request), onClick, onCancel);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
          // Permission has already been granted

            switch (requestCode) {
                // Codes map to RingtoneManager types: 1 ringtone, 2 notification, 3 alarm. Any
                // other code sets nothing but still clears the pending values below.
                case 1:
                    setItemAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setItemAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setItemAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Item whose info is being fetched. It is set before showDialog(3) and cleared when the result
     * is shown or the fetch is cancelled. It is saved as GettingTrackInfo, and a restored value
     * makes onCreate reload the playlist at once.
     */
    AudioItem trackInfoItem;
    /**
     * Running metadata task. It is kept so that cancelling the progress dialog, or onDestroy, can
     * cancel it.
     */
    TrackInfoTask metadataTask;

    /**
     * Asks the playlist manager service to load the saved JSON playlist if it is no older than
     * maxAge milliseconds. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.action.LOAD", null,
                this, Audioplayer_1588498648_88dcfaa1e1_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498648_88dcfaa1e1_playlist.json");
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
    }

    /**
     * Describes an AUTOMATIC playlist with the current modes and owner class, and registers it as
     * the manager's current playlist. It then sends the four resource array ids so the service can
     * expand them and save the result. Completion comes back as PLAYLIST_EXPANDED or ERROR, and
     * both stop the refresh progress started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1588498648_88dcfaa1e1_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.key = "Audioplayer_1588498648_88dcfaa1e1/playlist_24";
        playlistExpander.kind = Playlist.PlaylistKind.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.ownerClass = getClass().getName();
        // The description is stored on the manager class before the service starts.
        // PLAYLIST_EXPANDED later reads the filled list back through getCurrentPlaylist.
        Audioplayer_1588498648_88dcfaa1e1_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev625086.app643414.R.array.Audioplayer_1588498648_88dcfaa1e1_track_files);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev625086.app643414.R.array.Audioplayer_1588498648_88dcfaa1e1_track_titles);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev625086.app643414.R.array.Audioplayer_1588498648_88dcfaa1e1_track_descriptions);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev625086.app643414.R.array.Audioplayer_1588498648_88dcfaa1e1_track_types);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498648_88dcfaa1e1_playlist.json");
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        startRefreshProgress();
    }

    /**
     * Hands the current playlist to the manager class and asks its service to write it to the same
     * JSON file that loadPlaylist reads. The manager answers with PLAYLIST_SAVED, which needs no
     * action here.
     */
    private void savePlaylistToFile() {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.action.SAVE", null,
                this, Audioplayer_1588498648_88dcfaa1e1_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME", "Audioplayer_1588498648_88dcfaa1e1_playlist.json");
        Audioplayer_1588498648_88dcfaa1e1_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, so row views are
     * reused. It then restores the saved scroll position before any auto-play is considered.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, com.mivorio.dev625086.app643414.R.layout.audio_list_row_audioplayer_1588498648_88dcfaa1e1));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        // A track is only started when the service is stopped, or is paused on a different
        // playlist. A service already playing or paused on this list keeps its state.
        if (playlist != null && audioService != null) {
            // Example: the activity is launched with AutoPlayTrack 2. If the service is stopped,
            // track 2 plays. If the service is paused on this same list, it stays paused.
            // autoPlayTrack resets to -1 either way, so the request runs once.
            if (autoPlayTrack >= 0) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (pendingExpand) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
            } else {
                // Nothing is pending, so the method returns and pendingExpand is left as it is.
                return;
            }
            pendingExpand = false;
        }
    }

    /**
     * Result callback for an info fetch. It clears the request fields first so the fetch counts as
     * finished. Then, on the UI handler, it closes the progress dialog (id 3), fills the trackInfo
     * fields and shows the info dialog (id 2).
     */
    void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        metadataTask = null;
        trackInfoItem = null;

        // Close the progress dialog
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    String shoutcastInfo;
                    // Without stream metadata, only the item's title and description are shown.
                    // The empty shoutcast text makes onPrepareDialog hide that section.
                    if (metadata == null || metadata == StreamMetadata.empty()) {
                        shoutcastInfo = "";

                        trackInfoTitle = item.title;
                    } else {
                        String n = System.getProperty("line.separator");

                        trackInfoTitle = metadata.getSongTitle();
                        // A non-empty song title goes two line separators below the item title.
                        // "Radio" and "Song X" give "Radio", a blank line, then "Song X". An empty
                        // song title leaves just "Radio".
                        if (trackInfoTitle.length() > 0)
                            trackInfoTitle = item.title + n + n + trackInfoTitle;
                        else
                            trackInfoTitle = item.title;

                        shoutcastInfo = "";
                        // online is read as a flag: any non-zero value selects the online status
                        // text.
                        shoutcastInfo += getString(metadata.online != 0 ? com.mivorio.dev625086.app643414.R.string.metadata_status_online : com.mivorio.dev625086.app643414.R.string.metadata_status_offline);
                        shoutcastInfo += n;
                        // Each statistic becomes one line of the shoutcast text. The lines are
                        // status, current and unique listeners, peak, maximum and bitrate,
                        // separated by the platform line separator.
                        shoutcastInfo += getString(com.mivorio.dev625086.app643414.R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners);
                        shoutcastInfo += n;
                        shoutcastInfo += getString(com.mivorio.dev625086.app643414.R.string.metadata_peak_listeners, metadata.peakListeners);
                        shoutcastInfo += n;
                        shoutcastInfo += getString(com.mivorio.dev625086.app643414.R.string.metadata_max_listeners, metadata.maxListeners);
                        shoutcastInfo += n;
                        shoutcastInfo += getString(com.mivorio.dev625086.app643414.R.string.metadata_bitrate, metadata.bitrate);
                    }
                    trackInfoShoutcast = shoutcastInfo;
                    // Fetched stream info carries no artist, album or year, so those sections are
                    // blanked and hidden by onPrepareDialog.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Playlist shown in the list. It is replaced by the manager's loaded or expanded list, by a
     * list built from resources, or by the service's own instance when both describe the same
     * list. It is null until one of those paths runs.
     */
    private Playlist playlist;

    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase()+"_event";
    }

    /**
     * Both buttons share onClick, which tells them apart by the button argument. onCancel covers
     * dismissal by back or an outside touch.
     */
    private void showConfirmDialog(final String message, final android.content.DialogInterface.OnClickListener onClick, final android.content.DialogInterface.OnCancelListener onCancel) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Audioplayer_1588498648_88dcfaa1e1.this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, onClick)
                .setNegativeButton(android.R.string.cancel, onClick)
                .setOnCancelListener(onCancel)
                .create().show();
    }

    /**
     * Applies the mode to the service and the playlist, updates the indicator, and stores it under
     * REPEAT_MODE, which getRepeatMode reads first. A null or empty toast message shows nothing.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, final String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
            playlist.repeatMode = mode;
        updateRepeatIndicator(mode);

        // Save the repeat mode in shared preferences
        SharedPreferences preferences = getModePreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * OFF shows the plain repeat icon tinted with toolbarIconColor. ONE_TRACK uses the repeat-one
     * icon. ONE_TRACK and ALL_TRACKS both end tinted with activeIconColor by the setColorFilter
     * call after the switch. Any other value returns early with the plain icon in the toolbar
     * colour.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeatIndicator = (ImageView)findViewById(com.mivorio.dev625086.app643414.R.id.indicator_repeat);
        if (repeatIndicator != null) {
            int color = activeIconColor;
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(com.mivorio.dev625086.app643414.R.drawable.ic_repeat_black_24dp));
                    color = toolbarIconColor;
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(com.mivorio.dev625086.app643414.R.drawable.ic_repeat_one_black_24dp));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(com.mivorio.dev625086.app643414.R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, com.mivorio.dev625086.app643414.R.attr.colorPrimary));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(com.mivorio.dev625086.app643414.R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * SHUFFLE reorders the local list. The service's list is shuffled separately only when it is
     * not equal to the local one, so a list both of them hold is shuffled once. SEQUENTIAL only
     * changes the mode fields here. The mode is stored under PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, final String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !audioPlaylist.isEqualTo(playlist))) {
                audioPlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);

        // Save the shuffle mode in shared preferences
        SharedPreferences preferences = getModePreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * SEQUENTIAL restores the shuffle icon in the toolbar colour. SHUFFLE keeps the current
     * drawable and only changes its tint to activeIconColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleIndicator = (ImageButton)findViewById(com.mivorio.dev625086.app643414.R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(com.mivorio.dev625086.app643414.R.drawable.ic_shuffle_black_24dp));
                    color = toolbarIconColor;
                    break;
                case SHUFFLE:
                    color = activeIconColor;
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(com.mivorio.dev625086.app643414.R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    private Toast infoToast = null;
    /**
     * Reuses one Toast and changes its text, so quick repeated toggles update the same toast
     * instead of creating a new one each time. Null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (infoToast == null) {
                infoToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (infoToast != null) {
                infoToast.setText(message);
                infoToast.show();
            }
        }
    }

    // What icon colors do we choose?
    private int activeIconColor = -536870913;
    /**
     * Both icon colours start from the same constant until applyThemeColors replaces them.
     */
    private int toolbarIconColor = -536870913;

    /**
     * A defaultIconColor of -1 asks for the colour to be read from the toolbar theme attribute. If
     * that attribute is unset, activeIconColor keeps its previous value. toolbarIconColor then
     * comes from the theme's accent lookup with activeIconColor as its fallback argument, or
     * equals activeIconColor when there is no toolbar theme.
     */
    private void applyThemeColors(int defaultIconColor) {
        if (defaultIconColor == -1) {
            int appBarTheme = ThemeUtils.getAttrResourceId(this, com.mivorio.dev625086.app643414.R.attr.toolbar_theme);
            if (appBarTheme != 0) {
                Context themedContext = ThemeUtils.getThemedContext(this, appBarTheme);
                defaultIconColor = ThemeUtils.getToolbarColor(themedContext);
                activeIconColor = defaultIconColor;
            }
        } else {
            activeIconColor = defaultIconColor;
        }
        toolbarIconColor = activeIconColor;
        int appBarTheme = ThemeUtils.getAttrResourceId(this, com.mivorio.dev625086.app643414.R.attr.toolbar_theme);
        if (appBarTheme != 0) {
            Context themedContext = ThemeUtils.getThemedContext(this, appBarTheme);
            toolbarIconColor = ThemeUtils.getAccentColor(themedContext, activeIconColor);
        }
        // Transport buttons and the time and title texts use activeIconColor, while the shuffle
        // and repeat indicators below use toolbarIconColor.
        ImageView playButton = (ImageView)findViewById(com.mivorio.dev625086.app643414.R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView)findViewById(com.mivorio.dev625086.app643414.R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView titleText = (TextView)findViewById(com.mivorio.dev625086.app643414.R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(activeIconColor);
        }
        TextView timeText = (TextView)findViewById(com.mivorio.dev625086.app643414.R.id.time_current);
        if (timeText != null) {
            timeText.setTextColor(activeIconColor);
        }

        ImageView prevButton = (ImageView)findViewById(com.mivorio.dev625086.app643414.R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView)findViewById(com.mivorio.dev625086.app643414.R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIndicator = (ImageView)findViewById(com.mivorio.dev625086.app643414.R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalText = (TextView)findViewById(com.mivorio.dev625086.app643414.R.id.time_total);
        if (totalText != null) {
            totalText.setTextColor(activeIconColor);
        }
    }

    /**
     * Index handed to AppIdentity.getAppName when building the fallback share text.
     */
    int sharePlaceholderIndex = -1;

    /**
     * serviceBindPending is set when bindService is called and keeps onStart from binding a second
     * time before the connection arrives. onStop unbinds when either flag is set and clears both.
     */
    private boolean serviceBound = false;
    private boolean serviceBindPending = false;

    // Context menu features
    private boolean showRingtoneMenu = true;
    /**
     * Fixed feature switches for the row context menu and the share action. Ringtone, notification
     * and alarm entries are on, and sharing is off in the context menu and on the toolbar.
     */
    private boolean showNotificationMenu = true;
    private boolean showAlarmMenu = true;
    private boolean showShareMenu = false;
    private boolean showShareOnBar = false;

    /**
     * Visibility applied on the next blink tick. Each tick applies it and then flips it, so the
     * time text alternates between shown and hidden.
     */
    private boolean blinkVisible = false;
    /**
     * Handler bound to the thread that creates the activity. Info-fetch results are posted through
     * it so the dialog work runs there.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Blinks the current-time text while playback is paused. It is started on a Paused state or
     * when a paused service is found, and stopped by resetTimeDisplay.
     */
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
            @Override
            public void run() {
                if (currentTimeView != null) {
                    if (blinkVisible)
                        currentTimeView.setVisibility(View.VISIBLE);
                    else
                        currentTimeView.setVisibility(View.INVISIBLE);
                    blinkVisible = !blinkVisible;
                }
            }
    });

    /**
     * Stops the blinking and forces the time visible, so a stop, play or onStop cannot leave it
     * hidden mid-blink.
     */
    private void resetTimeDisplay() {
        if (timeBlinker != null && currentTimeView != null) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Display rotation read in onCreate, or -1 when no display was available.
     */
    private int displayRotation = -1;

    /**
     * Views cached on first lookup. onStop drops seekBar and trackTitleView so they are looked up
     * again after the next start.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Finds and caches the view on first use. If the view is still missing, the text is dropped.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(com.mivorio.dev625086.app643414.R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(com.mivorio.dev625086.app643414.R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Records the title before touching the view, so currentTitle reflects the last requested text
     * even when no title view exists.
     */
    private void setTrackTitle(String title) {
        currentTitle = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(com.mivorio.dev625086.app643414.R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Polls the service position once and reposts itself after 1000 ms for as long as the service
     * reports playing. A position of -1 shows 0:00. The chain ends on the first run that finds the
     * service not playing, or when the service or seek bar is null.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Shows one of the play and pause buttons. Pause appears only when playing is true and the
     * service is playing this playlist; otherwise play appears. A button missing from the layout
     * is skipped.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean playingThis = playing && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.mivorio.dev625086.app643414.R.id.play);
        }
        if (playButton == null) {
        } else if (playingThis) {
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.mivorio.dev625086.app643414.R.id.pause);
        }
        if (pauseButton == null) {
        } else if (playingThis) {
            pauseButton.setVisibility(View.VISIBLE);
        } else {
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the control strip from the service. With no service, or when the service holds a
     * different list, everything resets to 0:00 and no_track and the rows are redrawn. Otherwise
     * the seek bar is enabled, sized to the duration once the track is prepared, and given a
     * listener that seeks on user drags.
     */
    private void updateSeekBarAndControls() {
        seekBar = (SeekBar)findViewById(com.mivorio.dev625086.app643414.R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        if (audioService == null || !isPlayingThisPlaylist()) {
            // No player service...
            seekBar.setEnabled(false);
            seekBar.setProgress(0);

            updatePlayPauseButtons(false);

            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(com.mivorio.dev625086.app643414.R.string.no_track));
            resetTimeDisplay();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        seekBar.setEnabled(true);

        if (audioService.isPrepared()) {
            seekBar.setMax(audioService.getDuration());
            // The title is replaced only when none has been shown or it still reads no_track. This
            // keeps text that arrived through NOW_PLAYING_TEXT_CHANGED or an error broadcast.
            if (trackTitleView == null || currentTitle == null || currentTitle.equals(getString(com.mivorio.dev625086.app643414.R.string.no_track))) {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int position = audioService.getPosition();
            // A position or duration of -1 from the service is shown as 0:00 instead of being
            // formatted.
            if (position != -1) {
                seekBar.setProgress(position);
                setCurrentTimeText(TimeFormatter.format(position));
            } else {
                seekBar.setProgress(0);
                setCurrentTimeText("0:00");
            }
            int duration = audioService.getDuration();
            if (duration != -1) {
                setTotalTimeText(TimeFormatter.format(duration));
            } else {
                setTotalTimeText("0:00");
            }

            // Starts the one-second progress poll while the service is playing.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            seekBar.setProgress(0);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
                // Only user drags seek. Programmatic setProgress calls, such as those from the
                // poll, also reach this listener but with fromUser false.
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
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        boolean playing = audioService.isPlaying();

        updatePlayPauseButtons(playing);
    }

    /**
     * Applies playlist manager results. playingThis is computed before the playlist field is
     * replaced: it is false with no service, and true when the service has no playlist or holds
     * the same list.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Are we playing this playlist?
            final boolean playingThis;
            if (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))) {
                playingThis = false;
            } else {
                playingThis = true;
            }

            // A loaded list gets the stored modes and is synced with the service, which copies the
            // service's current index and state when it holds the same list. It is then redrawn,
            // its indicators are updated, and it is saved back to the file.
            if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1588498648_88dcfaa1e1_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncPlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    savePlaylistToFile();

                    // The service gets the new object directly only when it was on this list or
                    // had none.
                    if (playingThis) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    // A service paused on this list gets the blinking time, matching the handling
                    // of a Paused broadcast.
                    updateSeekBarAndControls();
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (timeBlinker != null) {
                            timeBlinker.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so it is built from the resource arrays
                // instead. The result arrives later as PLAYLIST_EXPANDED.
                expandPlaylist();
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Expansion is handled like a load, except nothing is saved here, because
                // expandPlaylist asked the manager to save after expanding.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1588498648_88dcfaa1e1_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncPlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (playingThis) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // The refresh progress stops whether or not a playlist came back.
                stopRefreshProgress();
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // Enum.valueOf throws IllegalArgumentException on a status name that is not a
                    // PlaylistStatus constant. Of the valid statuses, only ERROR_EXPANDING has an
                    // effect.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch(status) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        default:
                    }
                }
            }
        }
    }

    /**
     * Reconciles the download-cache entry of every playlist item with the files on disk and with
     * the player's state, then redraws the rows if anything changed. host must be set before
     * execute, because onPreExecute reads the playlist and the service through it.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        Audioplayer_1588498648_88dcfaa1e1 host;
        private Playlist list;
        private AudioItem[] items;
        private AudioService player;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread, so the items are copied before the worker reads them.
            list = host.playlist;
            player = host.audioService;
            // Without a playlist, items stays null and doInBackground changes nothing.
            if (list != null) {
                items = new AudioItem[list.size()];
                for (int index = 0; index < items.length; index++) {
                    items[index] = list.getItem(index);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean hasChanged = false;

            // Needs the copied items and a bound cache service; without them the task reports no
            // change.
            if (items != null && host.audioCacheService != null) {
                // With caching disabled, every exists check below is false. Merged entries are
                // then unmerged and DOWNLOADED entries are set to NONE.
                boolean cleanupEnabled = CacheSettings.isCacheEnabled();
                boolean prefetchEnabled = CacheSettings.isAutoDownload();
                if (player != null) {
                    // When the service plays another list, currentItem is AudioItem.empty(), so no
                    // item counts as the current track.
                    boolean playingThis = list.isSamePlaylist(player.getPlaylist());
                    AudioItem currentItem = (playingThis ? player.getCurrentItem() : AudioItem.empty());
                    int songCount = items.length;
                    // Cancellation is checked before each item, so onStop stops the scan between
                    // items.
                    for (int index = 0; index < songCount && !isCancelled(); index++) {
                        AudioItem item = items[index];
                        if (item == null)
                            continue;
                        String uri = item.uri;
                        boolean currentTrack = item.isSameTrack(currentItem);
                        if (host.audioCacheService.isDownloaded(uri)) {
                            CacheItem obj = host.audioCacheService.getItem(uri);
                            boolean exists;
                            // A merged entry whose file is gone is unmerged and counts as a
                            // change. A present file leaves the entry as it is.
                            if (obj.merged) {
                                // We've downloaded the file at some point
                                exists = cleanupEnabled && (host.audioCacheService != null && obj.fileName != null && obj.fileName.length() > 0 && new File(host.audioCacheService.getFilePath(obj.fileName)).exists());
                                if (!exists) {
                                    // File's missing...reset
                                    host.audioCacheService.setMerged(uri, false);
                                    hasChanged = true;
                                }
                            } else if (obj.state == CacheItem.CacheState.DOWNLOADED) {
                                exists = cleanupEnabled && (host.audioCacheService != null && obj.fileName != null && obj.fileName.length() > 0 && new File(host.audioCacheService.getFilePath(obj.fileName)).exists());
                                if (exists) {
                                    // Keep the cache entry
                                    host.audioCacheService.setMerged(uri, true);
                                } else {
                                    // No reason to keep the cache information
                                    host.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                }
                                hasChanged = true;
                            }

                            CacheItem.CacheState state = obj.state;
                            // With auto download on, a QUEUED entry is queued again, but only for
                            // remote items that are not live streams.
                            if (prefetchEnabled && state == CacheItem.CacheState.QUEUED) {
                                if (item.isRemote() && !item.source.isLiveStream()) {
                                    host.audioCacheService.queueDownload(item.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING
                                    || state == CacheItem.CacheState.STREAMING)
                                    && (!playingThis || !currentTrack)) {
                                // A PLAYING or STREAMING mark on any track other than the current
                                // one of this list becomes STOPPED. Example: after the service
                                // switched to another list, a row still marked PLAYING is reset.
                                host.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                hasChanged = true;
                            }
                        }
                        // Is it the current track?
                        if (playingThis && currentTrack) {
                            // The current track of this list is marked STREAMING or PLAYING while
                            // the player plays and PAUSED while it is paused, whether or not it
                            // was downloaded. A stopped player leaves its mark unchanged.
                            if (player.isPlaying()) {
                                if (player.isStreaming()) {
                                    host.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                } else {
                                    host.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                }
                                hasChanged = true;
                            } else if (player.isPaused()) {
                                host.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                hasChanged = true;
                            }
                        }
                    }
                } else {
                    // No audio player...just check for files missing on disk
                    int songCount = items.length;
                    // Without a bound player, only the disk checks run and there is no current
                    // track to mark.
                    for (int index = 0; index < songCount && !isCancelled(); index++) {
                        AudioItem item = items[index];
                        if (item == null)
                            continue;
                        String uri = item.uri;
                        if (host.audioCacheService.isDownloaded(uri)) {
                            CacheItem obj = host.audioCacheService.getItem(uri);
                            boolean exists;
                            if (obj.merged) {
                                // We've downloaded the file at some point
                                exists = cleanupEnabled && (host.audioCacheService != null && obj.fileName != null && obj.fileName.length() > 0 && new File(host.audioCacheService.getFilePath(obj.fileName)).exists());
                                if (exists) {
                                    // Keep the cache entry
                                    continue;
                                }
                                // File's missing...reset
                                host.audioCacheService.setMerged(uri, false);
                                hasChanged = true;
                            } else if (obj.state == CacheItem.CacheState.DOWNLOADED) {
                                exists = cleanupEnabled && (host.audioCacheService != null && obj.fileName != null && obj.fileName.length() > 0 && new File(host.audioCacheService.getFilePath(obj.fileName)).exists());
                                if (exists) {
                                    // Keep the cache entry
                                    host.audioCacheService.setMerged(uri, true);
                                } else {
                                    // No reason to keep the cache information
                                    host.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                }
                                hasChanged = true;
                            }
                        }
                    }
                }
            } else if (list != null) {
                AudioCacheService cacheService = host.audioCacheService;
            }
            return hasChanged;
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(Boolean b) {
            // Rows are redrawn only when something changed and the task was not cancelled.
            if (!isCancelled() && b && host.recyclerView != null) {
                RecyclerView.Adapter adapter = host.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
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
     * Applies playback broadcasts to the controls. Every broadcast is ignored unless the service
     * is playing this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist())
                return;

            if ("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.STATE");
                intent.getIntExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // Preparing shows the new title and already counts as playing for the buttons,
                    // while the time restarts from 0:00.
                    case Preparing: // The player is loading stuff, probably a remote track
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        resetTimeDisplay();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");
                        break;
                    // Stopped resets the position and buttons and blanks the title, unless the
                    // title already reads no_track.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(com.mivorio.dev625086.app643414.R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");

                        updatePlayPauseButtons(false);

                        resetTimeDisplay();
                        if (currentTitle != null && !currentTitle.equals(getString(com.mivorio.dev625086.app643414.R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Playing re-reads everything from the service through
                    // updateSeekBarAndControls, which also restarts the one-second progress poll.
                    case Playing:
                        updateSeekBarAndControls();

                        updatePlayPauseButtons(true);

                        resetTimeDisplay();
                        break;
                    // Paused blinks the time until a later state change calls resetTimeDisplay.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (timeBlinker != null) {
                            timeBlinker.start();
                        }
                        break;
                    default:
                }
                // Rows are redrawn after every state change so that each row's playback mark stays
                // current.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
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
                // Empty text shows no_track. While the service is stopped, incoming text blanks
                // any title other than no_track. Example: stopped, showing "Song A", and receiving
                // "Song B" gives an empty title. If the title read no_track, "Song B" is shown.
                String nowPlaying = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.NOW_PLAYING_TEXT");
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(com.mivorio.dev625086.app643414.R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && currentTitle != null && !currentTitle.equals(getString(com.mivorio.dev625086.app643414.R.string.no_track))) {
                    nowPlaying = "";
                }
                setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED".equals(action)) {
                // No UI update yet
            } else if ("com.mivorio.dev625086.app643414.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.ERROR_MESSAGE");
                // A non-null error message replaces the title until the next title update.
                if (message != null) {
                    setTrackTitle(message);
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

    /**
     * On connect, the controls are refreshed and the lists reconciled. A service with no list, or
     * an empty one, gets this list with autostart off. A service holding the same list shares its
     * instance with this activity and the adapter. A service on a different list is left alone.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is this app's LocalBinder, and the service object is read from its
            // serviceReference.
            audioService = (AudioService) ((LocalBinder) service).serviceReference.get();
            serviceBound = true;

            updateSeekBarAndControls();
            if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (timeBlinker != null) {
                    timeBlinker.start();
                }
            }
            // Do we need to set up the playlist?
            if (playlist != null && audioService != null){
               Playlist atLastPlaylist = audioService.getPlaylist();
                if (atLastPlaylist == null || atLastPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                } else if (playlist.isSamePlaylist(atLastPlaylist)) {
                    playlist = atLastPlaylist;
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(atLastPlaylist);
                    }
                }
                // Unlike refreshPlaylistAdapter, the connection plays a pending track whatever
                // state the service is in.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingExpand = false;
                } else if (pendingExpand) {
                    playTrack(0);
                    pendingExpand = false;
                }
            }
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };
    /**
     * Set while the activity hands over a non-configuration instance, and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * Track index from the AutoPlayTrack intent extra, or -1 when there is none. It is consumed
     * once, by refreshPlaylistAdapter or by the service connection.
     */
    private int autoPlayTrack = -1;

    /**
     * Selects the cache data files, then starts a CacheSyncTask. audioCacheService is assigned
     * first because the task reads it through its host.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((LocalBinder) service).serviceReference.get();
            cacheBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.prefetch("Audioplayer_1588498648_88dcfaa1e1_cache.dat");
            playlistLoadTask = new CacheSyncTask();
            playlistLoadTask.host = Audioplayer_1588498648_88dcfaa1e1.this;
            playlistLoadTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            metadataItemHolder = null;
        }
    };

    private AudioCacheApi metadataItemHolder;

    /**
     * True while the info dialog is up. It is saved, and a restored true makes onCreate reload the
     * playlist immediately (max age 0).
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog's content. onSaveInstanceState captures it and
     * onPrepareDialog reapplies it.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Uri of the last live stream whose info fetch returned empty metadata. volatile makes a write
     * from the fetch listener visible to other threads.
     */
    volatile String lastBadHtml;

    /**
     * True for a non-null uri other than lastBadHtml. A repeat of the last failed uri therefore
     * skips the network fetch.
     */
    private boolean isNewHtml(String html) {
        return html != null && html.equals(lastBadHtml) == false;
    }

    /**
     * Dialog 2 is refilled from the trackInfo fields every time it is shown. Dialog 3 starts the
     * info fetch for trackInfoItem, and the fetch result reaches showTrackInfo or the file
     * listener.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv;
                TextView titleTv = (TextView) trackInfoView.findViewById(com.mivorio.dev625086.app643414.R.id.title_text);
                if (titleTv != null) {
                    // An empty or missing title shows the track_has_no_title text instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleTv.setText(trackInfoTitle);
                    else
                        titleTv.setText(getString(com.mivorio.dev625086.app643414.R.string.track_has_no_title));
                }

                View headingView;
                View lineView;

                // Each optional section has a heading, a divider line and a text. All three are
                // shown together when the value is non-empty and hidden together otherwise; the
                // same pattern repeats for album, year, shoutcast and description.
                headingView = trackInfoView.findViewById(com.mivorio.dev625086.app643414.R.id.artist_heading);
                lineView = trackInfoView.findViewById(com.mivorio.dev625086.app643414.R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(com.mivorio.dev625086.app643414.R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                headingView = trackInfoView.findViewById(com.mivorio.dev625086.app643414.R.id.album_heading);
                lineView = trackInfoView.findViewById(com.mivorio.dev625086.app643414.R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(com.mivorio.dev625086.app643414.R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                headingView = trackInfoView.findViewById(com.mivorio.dev625086.app643414.R.id.year_heading);
                lineView = trackInfoView.findViewById(com.mivorio.dev625086.app643414.R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(com.mivorio.dev625086.app643414.R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                headingView = trackInfoView.findViewById(com.mivorio.dev625086.app643414.R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(com.mivorio.dev625086.app643414.R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(com.mivorio.dev625086.app643414.R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                headingView = trackInfoView.findViewById(com.mivorio.dev625086.app643414.R.id.description_heading);
                lineView = trackInfoView.findViewById(com.mivorio.dev625086.app643414.R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(com.mivorio.dev625086.app643414.R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(com.mivorio.dev625086.app643414.R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the dialog has laid out the
                            // description.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

            }
        } else if (id == 3) {
            final AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.source.isLiveStream()) {
                    // A uri that failed before goes straight to showTrackInfo with empty metadata,
                    // which closes the progress dialog without a fetch.
                    if (isNewHtml(item.uri)) {
                        trackInfoItem = item;

                        StreamInfoTask.Listener trackInfoListener = new StreamInfoTask.Listener() {
                            @Override
                            public void onStreamInfo(StreamMetadata metadata) {
                                // A failure is recorded before showing, so the next request for
                                // this uri skips the fetch.
                                if (metadata == StreamMetadata.empty())
                                    lastBadHtml = item.uri;
                                showTrackInfo(item, metadata);
                            }
                        };
                        StreamInfoTask streamInfoTask = new StreamInfoTask(trackInfoListener);
                        metadataTask = streamInfoTask;
                        streamInfoTask.execute(item.uri);
                    } else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    // Files and assets read their embedded tags; a file that cannot be read (null)
                    // shows the item's own text.
                    trackInfoItem = item;

                    // Listener that receives the read tags for this item.
                    TrackInfoTask.Listener trackInfoListener = new Audioplayer_1588498648_88dcfaa1e1$17(this, item);
                    if (item.isAsset()) {
                        AssetTrackInfoTask assetInfoTask = new AssetTrackInfoTask(trackInfoListener);
                        metadataTask = assetInfoTask;
                        String path;
                        try {
                            path = item.uri;
                            // Asset paths are relative to the playlist folder when one is set.
                            // Folder "music" and uri "a.mp3" give "music/a.mp3", while a null or
                            // empty folder keeps "a.mp3".
                            if (playlist != null && playlist.folder != null && !"".equals(playlist.folder)) {
                                path = playlist.folder + "/" + path;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            assetInfoTask.execute(afd);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            metadataTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);

                                        trackInfoTitle = item.title;
                                        trackInfoAlbum = "";
                                        trackInfoArtist = "";
                                        trackInfoYear = "";
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = item.description;
                                        trackInfoScrollY = 0;

                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    } else {
                        // Anything that is neither a live stream nor an asset is read as a file
                        // from its uri.
                        FileInfoTask fileInfoTask = new FileInfoTask(trackInfoListener);
                        metadataTask = fileInfoTask;
                        fileInfoTask.execute(item.uri);
                    }
                }
            } else {
                // Close the progress dialog
                if (uiHandler != null) {
                    // With no item to look up, the progress dialog is simply closed through the
                    // handler.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
        }
    }

    /**
     * Dialog 2 wraps a track-info view kept in trackInfoView for onPrepareDialog and
     * onSaveInstanceState; OK or cancel clears showingTrackInfo. Dialog 3 is an indeterminate
     * progress dialog. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(Audioplayer_1588498648_88dcfaa1e1.this);
                trackInfoView = inflater.inflate(com.mivorio.dev625086.app643414.R.layout.audio_track_info, null);

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Audioplayer_1588498648_88dcfaa1e1.this);
                dialog = builder.setTitle(com.mivorio.dev625086.app643414.R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int button) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            } break;
            case 3: {
                dialog = new ProgressDialog(Audioplayer_1588498648_88dcfaa1e1.this);
                ((ProgressDialog)dialog).setMessage(getString(com.mivorio.dev625086.app643414.R.string.getting_track_info));
                ((ProgressDialog)dialog).setIndeterminate(true);
                ((ProgressDialog)dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the running fetch and forgets the
                        // item, so the request no longer counts as in progress.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
            } break;
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.mivorio.dev625086.app643414.R.string.Audioplayer_1588498648_88dcfaa1e1_activity_title);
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Transport buttons talk to the service through start intents built from the service's
            // action getters and aimed at its class.
            if (id == com.mivorio.dev625086.app643414.R.id.play) {
                if (audioService != null) {
                    // Play first hands the local playlist to the service, then starts at the
                    // playlist's current index, or at 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_88dcfaa1e1");
                }
            } else if (id == com.mivorio.dev625086.app643414.R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == com.mivorio.dev625086.app643414.R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == com.mivorio.dev625086.app643414.R.id.prev) {
                // When the service holds another list or there is no service, previous and next
                // only move this list's cursor and redraw the rows, without playing. With no
                // playlist they show an error toast.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, com.mivorio.dev625086.app643414.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == com.mivorio.dev625086.app643414.R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, com.mivorio.dev625086.app643414.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == com.mivorio.dev625086.app643414.R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat cycles OFF, ONE_TRACK,
                // ALL_TRACKS and back to OFF, each with a toast.
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL)
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(com.mivorio.dev625086.app643414.R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(com.mivorio.dev625086.app643414.R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(com.mivorio.dev625086.app643414.R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(com.mivorio.dev625086.app643414.R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(com.mivorio.dev625086.app643414.R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Pushes the local list to the service after carrying over the service's current track and
     * playback state when the service holds the same list. A service holding a different list is
     * left untouched.
     */
    private void syncPlaylist(Playlist local) {
        if (audioService == null || local == null)
            return;

        Playlist remote = audioService.getPlaylist();
        if (remote != null) {
            // A list equal to the playlist field needs no index carry-over; only the playback
            // state is copied.
            if (!remote.isEqualTo(playlist)) {
                if (!remote.isSamePlaylist(local))
                    return;
                int currentIndex = remote.getCurrentIndex();
                // The service's index is trusted only if it still points at the item the service
                // is playing. Otherwise that item is looked up in the local list, first as an item
                // and then by uri. Example: index -1 with the playing uri at local row 5 gives 5.
                if (currentIndex == -1 || !AudioItem.areSame(remote.getItem(currentIndex), audioService.getCurrentItem())) {
                    AudioItem currItem = audioService.getCurrentItem();
                    if (currItem != null) {
                        currentIndex = local.indexOf(currItem);
                        if (currentIndex == -1)
                            currentIndex = local.indexOfUri(currItem.uri);
                    } else {
                        currentIndex = -1;
                    }
                }
                // isValidIndex rejects -1 and out-of-range results, leaving the local index as it
                // was.
                if (local.isValidIndex(currentIndex))
                    local.setCurrentIndex(currentIndex);
            }
            local.playbackState = audioService.getState();
        }
        // Reached when the service has no list or holds the same list, so the local object becomes
        // the service's.
        audioService.setPlaylist(local);
        audioService.startIndex = 0;
    }

    // Context menu groups
    private static final int MENU_GROUP_RINGTONE = 1;
    /**
     * Group ids of the row context menu. onContextItemSelected switches on the group, while the
     * item id carries the track index.
     */
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_RESET = 18;

    /**
     * Checks storage, the index, live streams and telephony, then hands the item, the playlist
     * folder and the type to SetRingtoneService. Each refusal shows a toast instead.
     */
    private void setItemAsRingtone(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex))
                    item = playlist.getItem(trackIndex);
                if (item != null) {
                    if (item.source.isLiveStream()) {
                        String message = getString(com.mivorio.dev625086.app643414.R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType));
                        Toast.makeText(Audioplayer_1588498648_88dcfaa1e1.this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Audioplayer_1588498648_88dcfaa1e1.this, com.mivorio.dev625086.app643414.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(Audioplayer_1588498648_88dcfaa1e1.this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(Audioplayer_1588498648_88dcfaa1e1.this, com.mivorio.dev625086.app643414.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audioplayer_1588498648_88dcfaa1e1.this, com.mivorio.dev625086.app643414.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(com.mivorio.dev625086.app643414.R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType));
            Toast.makeText(Audioplayer_1588498648_88dcfaa1e1.this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to label strings. Any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        int stringResId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                stringResId = com.mivorio.dev625086.app643414.R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringResId = com.mivorio.dev625086.app643414.R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                stringResId = com.mivorio.dev625086.app643414.R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(stringResId);
    }

    /**
     * The menu item id carries the track index, because onCreateItemContextMenu adds every entry with
     * the index as its id. The group id picks the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Which track was the context menu opened for?
        int contextMenuItem = item.getItemId();

        // NO_POSITION (-1) means the entry carries no track index, so the superclass handles it.
        if (contextMenuItem == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        int menuGroupId = item.getGroupId();
        switch (menuGroupId) {
            case MENU_GROUP_TRACK_INFO:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(contextMenuItem);
                    if (audioItem != null) {
                        // showDialog(3) opens the progress dialog, and its onPrepareDialog starts
                        // the fetch for this stored item.
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            case MENU_GROUP_RINGTONE:
                if (showRingtoneMenu) {
                    // Write-settings is requested first. onActivityResult then continues to the
                    // storage permission with the same code and row.
                    if(!canWriteSettings()) {
                        requestWriteSettingsPermission(1, contextMenuItem);
                    } else {
                        requestStoragePermission(1, contextMenuItem);
                    }
                }
                break;

            case MENU_GROUP_NOTIFICATION:
                if (showNotificationMenu) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(2, contextMenuItem);
                    } else {
                        requestStoragePermission(2, contextMenuItem);
                    }
                }
                break;

            case MENU_GROUP_ALARM:
                if (showAlarmMenu) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(3, contextMenuItem);
                    } else {
                        requestStoragePermission(3, contextMenuItem);
                    }
                }
                break;

            case MENU_GROUP_SHARE:
                if (showShareMenu) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(contextMenuItem);
                        if (item2 != null) {
                            String nowPlaying = describeNowPlaying(item2);
                            // When describeNowPlaying has nothing, the share text names the app
                            // instead.
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(com.mivorio.dev625086.app643414.R.string.listening_to, AppIdentity.getAppName(this, sharePlaceholderIndex));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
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

            // Download then play: a remote, non-live item is downloaded with a PendingIntent that
            // starts the PLAY action for this row. That intent carries the playlist id, the
            // manager's action prefix, the title, and a PendingIntent for reloading the playlist
            // file.
            case 11: // Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(contextMenuItem);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.source.isLiveStream()) {
                        // Each PendingIntent gets a fresh request code from IdGenerator, so the
                        // load and play PendingIntents do not replace each other or earlier ones.
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.mivorio.dev625086.app643414.audio.action.PLAY", null,
                                this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", contextMenuItem);
                        playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1588498648_88dcfaa1e1_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev625086.app643414.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1588498648_88dcfaa1e1_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1588498648_88dcfaa1e1_playlist.json");
                        playIntent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoplayIntent != null) {
                            // A bound cache service starts the download directly. Otherwise a
                            // DOWNLOAD intent carrying the autoplay PendingIntent goes to the
                            // cache service.
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.uri, false, true, autoplayIntent);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(intent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                            AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_88dcfaa1e1");
                        } else {
                            Toast.makeText(this, com.mivorio.dev625086.app643414.R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 12: // Download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(contextMenuItem);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.source.isLiveStream()) {
                        // Download only: without a bound cache service a DOWNLOAD intent is sent
                        // with AUTOPLAY false; with one, the uri joins its download queue.
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.queueDownload(audioItem.uri);
                        }
                    }
                }
                break;

            case 13: // Cancel download
                // Cancelling needs a bound cache service; otherwise the entry does nothing.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(contextMenuItem);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            case 14:
            // Both codes play the chosen row.
            case 15: // Play
                playTrack(contextMenuItem);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_88dcfaa1e1");
                break;

            case MENU_GROUP_PAUSE:
                // Pause and stop act only when the chosen row is the current track of the
                // service's list. Autostart is switched off before the service action is sent.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(contextMenuItem)) {
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case MENU_GROUP_STOP:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(contextMenuItem)) {
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case MENU_GROUP_RESET:
                // Reset rewinds a current track of the service's list to 0 and clears its stored
                // cache progress. For any other row, only the stored progress is cleared. Rows are
                // redrawn when either happened.
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(contextMenuItem)) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(contextMenuItem), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(contextMenuItem), 0);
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

            case 19: // Delete download
                // Deletes the cached file, sending a DELETE intent when the cache service is not
                // bound.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(contextMenuItem);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteCachedFile(audioItem.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Stores the request and asks for confirmation. Positive opens the system write-settings
     * screen for this package, whose return is handled in onActivityResult; negative or cancel
     * drops the request.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int button) {
                switch (button) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev625086.app643414"));
                        startActivityForResult(intent, SYSTEM_SETTINGS_PERMISSION_REQUEST);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request), onClick, onCancel);
    }

    /**
     * Codes 1 to 3 set the stored row as the matching sound when the first result is granted. An
     * empty result array leaves nothing set. The pending request is cleared for every code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the write-settings screen, canWriteSettings is checked again. If the
        // permission is granted, a complete pending request continues to the storage step; if not,
        // the request is dropped.
        if (requestCode == SYSTEM_SETTINGS_PERMISSION_REQUEST) {
            if (canWriteSettings()) {
                // Continue with the storage permission for the pending ringtone request
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inflates the controls, wires the buttons and the list, restores saved state, then loads,
     * builds or waits for the playlist depending on the manager's state, and finally applies theme
     * colours.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(com.mivorio.dev625086.app643414.R.string.Audioplayer_1588498648_88dcfaa1e1_activity_title);

        // Inflates the music controls from the stub. NO_ID leaves the inflated root with its own
        // layout id, and a failed inflate hides the stub.
        ViewStub musicControlsStub = (ViewStub)findViewById(com.mivorio.dev625086.app643414.R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(com.mivorio.dev625086.app643414.R.layout.music_controls);
            musicControlsStub.setInflatedId(ViewStub.NO_ID);
            if (musicControlsStub.inflate() == null)
                musicControlsStub.setVisibility(View.GONE);
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.mivorio.dev625086.app643414.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.mivorio.dev625086.app643414.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(com.mivorio.dev625086.app643414.R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(com.mivorio.dev625086.app643414.R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // recyclerView is dereferenced at once and later by several handlers without a null check,
        // so the layout must contain it.
        recyclerView = (RecyclerView)findViewById(com.mivorio.dev625086.app643414.R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean gettingInfo = false;
        // These keys must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingRequestCode = savedInstanceState.getInt("PendingRequestCode", -1);
            pendingTrackIndex = savedInstanceState.getInt("PendingTrackIndex", -1);
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored item means a fetch was in progress, and gettingInfo then forces an
            // immediate playlist reload below.
            gettingInfo = trackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            currentTitle = savedInstanceState.getString("StatusText");
            if (currentTitle != null)
                setTrackTitle(currentTitle);

            refreshProgressing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Row to auto-play from the launching intent, or -1 for none.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        pendingExpand = false;
        // When the manager is already loading, no new load starts here; the result arrives through
        // the receiver registered in onStart.
        if (!Audioplayer_1588498648_88dcfaa1e1_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev625086.app643414.R.array.Audioplayer_1588498648_88dcfaa1e1_track_types, com.mivorio.dev625086.app643414.R.array.Audioplayer_1588498648_88dcfaa1e1_track_files);
            // Load the existing playlist
            if (playlistExpandable) {
                refreshNeeded = true;
                // Max age 0 reloads at once while an info dialog or fetch is being restored.
                // Otherwise 24*60*60*1000 = 86,400,000 ms, one day, is the maximum age of the
                // saved file.
                loadPlaylist(showingTrackInfo || gettingInfo ? 0 : 24*60*60*1000);
            } else {
                // A non-expandable list is built straight from the four resource arrays and shown
                // at once, without the manager service.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.key = "Audioplayer_1588498648_88dcfaa1e1/playlist_24";
                playlistExpander = playlistExpander.withResources(this, com.mivorio.dev625086.app643414.R.array.Audioplayer_1588498648_88dcfaa1e1_track_files, com.mivorio.dev625086.app643414.R.array.Audioplayer_1588498648_88dcfaa1e1_track_titles, com.mivorio.dev625086.app643414.R.array.Audioplayer_1588498648_88dcfaa1e1_track_descriptions, com.mivorio.dev625086.app643414.R.array.Audioplayer_1588498648_88dcfaa1e1_track_types);
                playlistExpander.kind = Playlist.PlaylistKind.AUTOMATIC;
                playlistExpander.shuffleMode = getShuffleMode();
                playlistExpander.repeatMode = getRepeatMode();
                playlistExpander.ownerClass = getClass().getName();
                playlist = playlistExpander.build();

                refreshPlaylistAdapter();
            }
        } else {
            // Only a fresh start recomputes expandability; a recreation keeps the saved
            // PlaylistIsExpandable value.
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev625086.app643414.R.array.Audioplayer_1588498648_88dcfaa1e1_track_types, com.mivorio.dev625086.app643414.R.array.Audioplayer_1588498648_88dcfaa1e1_track_files);
            }
            // If the manager is still expanding, refresh progress is shown; it is deferred until
            // the menu exists.
            if (Audioplayer_1588498648_88dcfaa1e1_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdHelper.loadBanner(this, adLayout);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 reads the icon colour from the toolbar theme. onToolbarSwatchReady may apply a real
        // colour later.
        applyThemeColors(-1);
    }

    @Override
    protected void setContentView() {
        setContentView(com.mivorio.dev625086.app643414.R.layout.audio_main);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = (LinearLayout)findViewById(com.mivorio.dev625086.app643414.R.id.contentAdLayout);
        AdHelper.loadBanner(this, adLayout);
    }

    /**
     * Request code for the write-settings screen, separate from the permission codes 1 to 3.
     */
    private static final int SYSTEM_SETTINGS_PERMISSION_REQUEST = 50;

    /**
     * Every entry uses the track index as its item id so onContextItemSelected can find the row.
     * An invalid index adds nothing. The ringtone entry also needs telephony.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);

                menu.add(MENU_GROUP_TRACK_INFO, index, 0, com.mivorio.dev625086.app643414.R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(com.mivorio.dev625086.app643414.R.string.audio_context_menu_title);
            }
            if (showRingtoneMenu && hasTelephony()) {
                menu.add(MENU_GROUP_RINGTONE, index, 0, com.mivorio.dev625086.app643414.R.string.audio_context_menu_ringtone);
            }
            if (showNotificationMenu) {
                menu.add(MENU_GROUP_NOTIFICATION, index, 0, com.mivorio.dev625086.app643414.R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmMenu) {
                menu.add(MENU_GROUP_ALARM, index, 0, com.mivorio.dev625086.app643414.R.string.audio_context_menu_alarm_sound);
            }
            if (showShareMenu) {
                menu.add(MENU_GROUP_SHARE, index, 0, com.mivorio.dev625086.app643414.R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.mivorio.dev625086.app643414.R.menu.audio_list_options_menu, menu);

        // The share action is removed unless showShareOnBar is set, in which case it is pinned to
        // the bar with the share icon.
        if (!showShareOnBar) {
            menu.removeItem(com.mivorio.dev625086.app643414.R.id.share);
        } else {
            MenuItem item = menu.findItem(com.mivorio.dev625086.app643414.R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    int iconDrawableId = com.mivorio.dev625086.app643414.R.drawable.ic_share_black_24dp;
                    item.setIcon(iconDrawableId);
                }
            }
        }

        // The refresh action stays only for expandable lists, and a progress request made before
        // the menu existed starts now.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(com.mivorio.dev625086.app643414.R.id.refresh);
            if (refreshProgressing) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(com.mivorio.dev625086.app643414.R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * The repeat items do nothing until a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case com.mivorio.dev625086.app643414.R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }

                handled = true;
                break;

            case com.mivorio.dev625086.app643414.R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = true;
                break;

            case com.mivorio.dev625086.app643414.R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = true;
                break;

            case com.mivorio.dev625086.app643414.R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case com.mivorio.dev625086.app643414.R.id.share: {
                String nowPlaying = "";
                // With a prepared service, the share text is its now-playing text wrapped in
                // listening_to, left empty when that text is empty or no_track. A remote item's
                // uri is appended after a space. Otherwise the playlist's current item is
                // described, and the app name is the last fallback.
                if (audioService != null && audioService.isPrepared()) {
                    nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && nowPlaying.equals(getString(com.mivorio.dev625086.app643414.R.string.no_track)) == false) {
                        nowPlaying = getString(com.mivorio.dev625086.app643414.R.string.listening_to, nowPlaying);
                    } else {
                        nowPlaying = "";
                    }

                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null && item2.isRemote()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += item2.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlaying = describeNowPlaying(playlist.getCurrentItem());
                }
                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(com.mivorio.dev625086.app643414.R.string.listening_to, AppIdentity.getAppName(this, sharePlaceholderIndex));
                }
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
                startActivity(intent);

                handled = true;
            } break;

            case com.mivorio.dev625086.app643414.R.id.refresh: {
                // The list position is saved before expanding, so the refreshed list can scroll
                // back to it.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                AnalyticsHelper.logEvent("Audio", "Refresh", "Audioplayer_1588498648_88dcfaa1e1");

                handled = true;
            } break;

            case com.mivorio.dev625086.app643414.R.id.goto_current_track: {
                if (playlist != null && playlist.getCurrentIndex() != -1) {
                    layoutManager.scrollToPosition(playlist.getCurrentIndex());
                } else {
                    Toast.makeText(this, com.mivorio.dev625086.app643414.R.string.no_current_track, Toast.LENGTH_LONG).show();
                }

                handled = true;
            } break;
        }
        // Items not handled here, including repeat items without a playlist, go to the superclass.
        return handled ? handled : super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putInt("PendingRequestCode", pendingRequestCode);
        outState.putInt("PendingTrackIndex", pendingTrackIndex);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the info dialog shows. Otherwise the key is absent
        // and onCreate falls back to 0.
        if (showingTrackInfo&& trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(com.mivorio.dev625086.app643414.R.id.scrollview);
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

        outState.putBoolean("StartProgressWhenActionReady", refreshProgressing);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", currentTitle);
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
    public void onPause() {
        super.onPause();

        // Saving here means the position is also current when the refresh action or recreation
        // reads it.
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Checks the submenu entries that match the stored modes each time the menu is prepared.
     * Unknown repeat modes check the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(com.mivorio.dev625086.app643414.R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu subMenu = shuffleMenu.getSubMenu();
            if (subMenu != null) {
                int selectedMenuItemId = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? com.mivorio.dev625086.app643414.R.id.shuffle_mode_off : com.mivorio.dev625086.app643414.R.id.shuffle_mode_on;
                MenuItem selectedItem = subMenu.findItem(selectedMenuItemId);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenu = menu.findItem(com.mivorio.dev625086.app643414.R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu subMenu = repeatMenu.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int selectedMenuItemId;
                switch (repeatMode) {
                    case ONE_TRACK:
                        selectedMenuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        selectedMenuItemId = R.id.repeat_mode_all;
                        break;
                    case OFF:
                    default:
                        selectedMenuItemId = com.mivorio.dev625086.app643414.R.id.repeat_mode_off;
                        break;
                }

                MenuItem selectedItem = subMenu.findItem(selectedMenuItemId);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On return to an expandable list, the saved manager status decides: EXPANDED triggers a fresh
     * expansion, SAVED reloads the file with a one-day (86,400,000 ms) maximum age, and other
     * statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.resume();
            PlaylistStatus status = Audioplayer_1588498648_88dcfaa1e1_PlaylistManager.readStatus(this);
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
    public void onStart() {
        super.onStart();

        // Player type is read again on every start.
        podcastPreferences = PodcastPreferences.getPlayerType(this);

        // Starts and binds the playback service with the START action. The pending flag blocks a
        // second bind until onStop clears it.
        if (!serviceBound && !serviceBindPending) {
            // Start the audio service and bind to it if needed
            serviceBindPending = true;
            Intent intent = new Intent("com.mivorio.dev625086.app643414.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // cacheBound takes bindService's result, so a failed bind is retried on the next
            // start.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver field is nulled in onStop, so these checks register each receiver once per
        // start.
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

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev625086.app643414.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_88dcfaa1e1.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Refreshes the controls from whatever service state is known before the connection
        // callbacks arrive.
        updateSeekBarAndControls();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Expandable lists are written back to the file on every stop unless a save is already
        // running.
        if (playlistExpandable && !Audioplayer_1588498648_88dcfaa1e1_PlaylistManager.isSaving(this))
            savePlaylistToFile();
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }

        if (serviceBound || serviceBindPending) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBindPending = false;
        }
        resetTimeDisplay();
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
        // Dropping the cached views makes the next start look them up again.
        trackTitleView = null;
        seekBar = null;

        stopRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int color, int iconColor) {
        // A colour of -1 leaves the controls' background alone, but icon colours are still
        // applied.
        if (color != -1) {
            toolbarColor = color;
            LinearLayout musicControls = (LinearLayout)findViewById(com.mivorio.dev625086.app643414.R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(iconColor);
    }

    @Override
    public void onDestroy()
    {
        // Cancels any running info fetch so its result does not reach this destroyed activity's
        // dialogs.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(com.mivorio.dev625086.app643414.R.array.activity_000_classes);
    }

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

    @Override
    public void onItemClick(int index) {
        // Negative indices, such as NO_POSITION, are ignored.
        if (index < 0)
            return;
        playTrack(index);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_88dcfaa1e1");
    }

    /**
     * Moves the playlist to the row, hands the list to the service with autostart off, and starts
     * the PLAY action for that index. Nothing plays without a service.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);

        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        // The item comes from the adapter; with no adapter or no item at that row, nothing plays.
        AudioItem audioItem = adapter == null ? null : (AudioItem)adapter.getItem(trackIndex);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                audioService.setAutoStart(false);
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                // Clearing the cached title view makes the next update look it up again.
                trackTitleView = null;

                // When the service is not bound yet, the same play intent is also used to bind it,
                // and the connection refreshes the controls. Otherwise they are refreshed at once.
                if (!serviceBound) {
                    serviceBindPending = true;
                    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBarAndControls();
                }
            }
        }
    }

    /**
     * Player type, STREAM until onStart reads the stored preference.
     */
    private PlayerType podcastPreferences = PlayerType.STREAM;

}
