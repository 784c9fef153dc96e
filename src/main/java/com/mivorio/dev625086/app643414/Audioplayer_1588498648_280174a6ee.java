/*
 * Shows an audio playlist in a RecyclerView and drives a bound AudioService with play, pause,
 * stop, previous and next intents, while the service's local broadcasts update the controls. The
 * playlist is either built from array resources or loaded, expanded and saved by the playlist
 * manager service, whose broadcasts replace the playlist field. CacheSyncTask reconciles the bound
 * AudioCacheService's download state with files on disk and with the player. Context menu entries
 * set ringtones through a write-settings then storage permission chain, or open a track info
 * dialog filled by background lookups. onStart binds services and registers receivers, and onStop
 * undoes both.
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
 * Serves as click listener for the player controls and as item click and context menu listener for
 * PlaylistAdapter; refreshPlaylistView passes this activity for both adapter roles when it creates
 * the adapter.
 */
public class Audioplayer_1588498648_280174a6ee extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {

    /**
     * Request code for the system write-settings screen opened by handleWriteSettingsPermission;
     * onActivityResult matches it to continue the ringtone chain. It is kept apart from codes 1 to
     * 3, which serve as the storage permission request codes.
     */
    private static final int RINGTONE_WRITE_SETTINGS_PERMISSION_REQUEST = 50;

    private static boolean enabled = true;
    /**
     * Shared by all instances; isParentReachable asks it whether the current theme is the one
     * named "material".
     */
    private static MivorioActivity.ThemeChecker parentReachability = new MivorioActivity.ThemeChecker();


    /**
     * Reconciles the cache entry of each playlist track on an AsyncTask thread and returns a
     * Boolean telling whether any entry changed, so onPostExecute can redraw the list. With a
     * bound player it also marks the current track as playing, streaming or paused and demotes
     * stale playing entries to STOPPED; without one, only the downloaded-file checks run. The
     * activity field must be set before execute.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Owning activity, read without a null check in both callbacks; cacheConnection assigns it
         * right before calling execute.
         */
        Audioplayer_1588498648_280174a6ee activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean updated = false;
            // The three references are read once, so the loop keeps working with them even if the
            // activity fields are reassigned on the main thread meanwhile.
            Playlist currentPlaylist = activity.playlist;
            AudioCacheService cacheService = activity.audioCacheService;
            AudioService playerService = activity.audioService;
            if (currentPlaylist != null && cacheService != null) {
                // keepCached decides whether a downloaded file found on disk stays merged into the
                // cache; autoDownload decides whether QUEUED entries are handed to queueDownload.
                boolean keepCached = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownload();

                if (playerService != null) {
                    // The service's current item is used for comparison only when the service
                    // plays this same list; otherwise each track is compared with
                    // AudioItem.empty().
                    boolean playingPlaylist = currentPlaylist.isSamePlaylist(playerService.getPlaylist());
                    AudioItem currentTrack = playingPlaylist
                            ? playerService.getCurrentItem()
                            : AudioItem.empty();
                    int trackCount = currentPlaylist.size();

                    for (int i = 0; i < trackCount; ++i) {
                        // Checked once per track, so the cancel(true) issued in onStop ends the
                        // walk at the next track.
                        if (isCancelled()) {
                            break;
                        }

                        AudioItem track = currentPlaylist.getItem(i);
                        if (track != null) {
                            String path = track.uri;
                            boolean isCurrent = track.isSameTrack(currentTrack);

                            // Only entries the cache reports as downloaded are reconciled or
                            // examined for queued and stale states.
                            if (cacheService.isDownloaded(path)) {
                                CacheItem cacheItem = cacheService.getItem(path);
                                // A merged entry stays merged only when keepCached is on and the
                                // named file exists; for example, with caching turned off each
                                // merged entry is unmerged and the list is marked changed.
                                if (cacheItem.merged) {
                                    boolean filePresent = false;
                                    if (keepCached) {
                                        // if there is a file, it should be kept
                                        if (cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String filePath = cacheService.getFilePath(cacheItem.fileName);
                                            if (new File(filePath).exists()) {
                                                filePresent = true;
                                            }
                                        }
                                    }
                                    if (!filePresent) {
                                        cacheService.setMerged(path, false);
                                        updated = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A downloaded but unmerged entry is merged when caching is on
                                    // and its file exists, and otherwise reset to NONE; either way
                                    // the list is marked changed.
                                    boolean filePresent = false;
                                    if (keepCached) {
                                        // if there is a file, merge it
                                        if (cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String filePath = cacheService.getFilePath(cacheItem.fileName);
                                            if (new File(filePath).exists()) {
                                                filePresent = true;
                                            }
                                        }
                                    }
                                    if (filePresent) {
                                        cacheService.setMerged(path, true);
                                    }
                                    else {
                                        // return the entry to NONE
                                        cacheService.setStatus(path, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }

                                // The state drives two follow-ups: QUEUED entries may start
                                // downloading, and stale PLAYING or STREAMING marks become
                                // STOPPED, for example after the player switched to another list.
                                CacheItem.CacheState currentState = cacheItem.state;
                                // Auto download starts only for remote tracks that are not live
                                // streams.
                                if (autoDownload && currentState == CacheItem.CacheState.QUEUED) {
                                    if (track.isRemote() && !track.source.isLiveStream()) {
                                        cacheService.queueDownload(track.uri);
                                    }
                                }
                                else if (currentState == CacheItem.CacheState.PLAYING || currentState == CacheItem.CacheState.STREAMING) {
                                    // the status says playing/streaming but the track is not the one playing
                                    if (!playingPlaylist || !isCurrent) {
                                        cacheService.setStatus(path, CacheItem.CacheState.STOPPED);
                                        updated = true;
                                    }
                                }
                            }

                            // Runs for each non-null track, downloaded or not: the current track
                            // of the playing list takes STREAMING or PLAYING while the service
                            // plays and PAUSED while it is paused; a stopped service leaves the
                            // stored state alone.
                            if (playingPlaylist) {
                                if (isCurrent) {
                                    if (playerService.isPlaying()) {
                                        if (playerService.isStreaming()) {
                                            cacheService.setStatus(path, CacheItem.CacheState.STREAMING);
                                        }
                                        else {
                                            cacheService.setStatus(path, CacheItem.CacheState.PLAYING);
                                        }
                                        updated = true;
                                    }
                                    else if (playerService.isPaused()) {
                                        cacheService.setStatus(path, CacheItem.CacheState.PAUSED);
                                        updated = true;
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // No player is bound, so play states are left alone and only the file checks
                    // run, with the same rules as above.
                    int trackCount = currentPlaylist.size();
                    for (int i = 0; i < trackCount; ++i) {
                        if (isCancelled()) {
                            break;
                        }

                        AudioItem track = currentPlaylist.getItem(i);
                        if (track != null) {
                            String path = track.uri;

                            if (cacheService.isDownloaded(path)) {
                                CacheItem cacheItem = cacheService.getItem(path);
                                if (cacheItem.merged) {
                                    boolean fileAvailable = false;
                                    if (keepCached) {
                                        // if there is a file, it should be kept
                                        if (cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String filePath = cacheService.getFilePath(cacheItem.fileName);
                                            if (new File(filePath).exists()) {
                                                fileAvailable = true;
                                            }
                                        }
                                    }
                                    if (!fileAvailable) {
                                        cacheService.setMerged(path, false);
                                        updated = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileAvailable = false;
                                    if (keepCached) {
                                        // if there is a file, merge it
                                        if (cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String filePath = cacheService.getFilePath(cacheItem.fileName);
                                            if (new File(filePath).exists()) {
                                                fileAvailable = true;
                                            }
                                        }
                                    }

                                    if (fileAvailable) {
                                        cacheService.setMerged(path, true);
                                    }
                                    else {
                                        // return the entry to NONE
                                        cacheService.setStatus(path, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (currentPlaylist != null) {
                AudioCacheService service = cacheService;
            }

            // Autoboxed to Boolean; onPostExecute casts it back.
            return updated;
        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean)result;
            // A cancelled task, or a run that changed nothing, leaves the list untouched.
            if (!isCancelled() && changed) {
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
     * Null until playbackConnection receives the binder, and again after onDestroy; callers check
     * it before use.
     */
    AudioService audioService;


    /**
     * serviceBound follows the connection callbacks; bindRequested is set as soon as bindService
     * is called, so onStart does not bind twice and onStop unbinds even when the connection has
     * not arrived yet.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    int listeningFallback = -1; // passed to the app name lookup when there is nothing to share

    /**
     * Set when the activity hands back a non-configuration instance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * Whether the track resources need expanding by the playlist manager; restored from saved
     * state, it decides whether onRestart reloads the list and onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh item in the options menu; saved and restored with the instance.
     */
    private boolean needRefreshAction;
    AudioItem pendingTrack;         // track we are retrieving info for
    TrackInfoTask trackInfoTask;    // retrieves track info
    /**
     * Uri of the last stream whose metadata lookup came back empty, so preparing dialog 3 skips a
     * second lookup for it; volatile, so a write from the lookup listener is seen by other
     * threads, and saved across recreation.
     */
    volatile String lastBadHtml;

    int trackInfoScrollY;           // tracks scroll position of the TrackInfo dialog content
    /**
     * Ringtone request in flight: the type code 1, 2 or 3 for ringtone, notification or alarm, and
     * the playlist index of the track; -1 means none. Both survive the permission dialogs, the
     * system settings screen and recreation through saved state; the permission results and the
     * dialogs' negative and cancel paths reset them.
     */
    private int pendingPermissionType = -1;
    private int pendingRingtoneType = -1;

    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    String trackInfoTitle;          // track info dialog contents
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * True while the track info dialog is meant to be up; its OK and cancel handlers clear it, and
     * onCreate restores it to pick the playlist load age.
     */
    boolean showingTrackInfo;

    /**
     * Inflated by onCreateDialog for dialog 2 and filled in onPrepareDialog; onSaveInstanceState
     * reads its scroll position.
     */
    private View trackInfoView;

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * Looked up again in each updateSeekBar and dropped in onStop; progressRunnable and the
     * position broadcast skip their work while it is null.
     */
    private SeekBar seekBar;

    /**
     * Receivers are registered through it in onStart and unregistered in onStop; each receiver
     * field is null exactly while that receiver is not registered.
     */
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * These views are found lazily on first use; trackTitleView is reset in playTrackAt and onStop
     * so the next write looks it up again.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Tint for the play, pause, previous and next controls and the title and time text;
     * applyThemeColors replaces it once a toolbar color is resolved.
     */
    private int themeColor = -536870913;

    /**
     * Last text passed to setTrackTitleText, kept even when no view exists; compared with the
     * no_track string to decide whether the title may be overwritten, and saved across recreation.
     */
    private String statusText;

    /**
     * Tint for the shuffle and repeat indicators; applyThemeColors sets it from themeColor and the
     * toolbar theme.
     */
    private int accentColor = -536870913;

    /**
     * List shown in the RecyclerView; replaced by lists the playlist manager loads or expands, and
     * by the service's own copy when the bound service already plays the same list.
     */
    private Playlist playlist;

    /**
     * These flags gate the context menu entries and the handlers behind them; sharing starts off.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = false;

    /**
     * Whether onCreateOptionsMenu keeps the share item as an always-shown action.
     */
    private boolean showShareAction = false;


    /**
     * Set when refresh progress was asked for before the menu item existed; onCreateOptionsMenu
     * replays it, and it is saved with the instance.
     */
    private boolean progressStartPending;

    /**
     * Created during construction on the main thread, so runnables posted to it run there.
     */
    private final Handler handler = new Handler();

    /**
     * Non-null only after onCreateOptionsMenu kept the refresh item.
     */
    private MenuItem refreshMenuItem;
    private AudioCacheApi cacheInfoTask;
    /**
     * cacheBound holds the bindService result and is cleared on disconnect or unbind;
     * audioCacheService comes from the binder, and cacheTask is started on connect and cancelled
     * in onStop.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private CacheSyncTask cacheTask;

    /**
     * Builds the share text for a track: the title, then whichever of artist, album and year exist
     * in parentheses, then the path when the item asks for it. With no title, the path alone is
     * used. For example, title "Song", artist "Band", no album and year "1999" give "Song (Band,
     * 1999)"; with the path shown, a space and the path follow. A null info, or an empty title and
     * path, yields an empty string.
     */
    private String describeNowPlaying(AudioItem info) {
        String result = "";
        String title = "";
        if (info != null) {
            title = info.title;
            if (title != null && title.length() > 0) {
                String artist = info.artist;
                String album = info.album;
                String year = info.year;

                boolean artistAvailable = artist != null && artist.length() > 0;
                boolean albumAvailable = album != null && album.length() > 0;
                boolean yearAvailable = year != null && year.length() > 0;

                if (artistAvailable || albumAvailable || yearAvailable) {
                    title += " (";
                    if (artistAvailable) {
                        title += artist;
                        if (albumAvailable) {
                            title += ", " + album;
                        }
                        if (yearAvailable) {
                            title += ", " + year;
                        }
                    }
                    else if (albumAvailable) {
                        title += album;
                        if (yearAvailable) {
                            title += ", " + year;
                        }
                    }
                    else if (yearAvailable) {
                        title += year;
                    }

                    title += ")";
                }

                result = title;

                // Only remote items get their uri appended after a space.
                boolean pathShown = info.isRemote();
                if (pathShown) {
                    result = (result.length() > 0 ? title + " " : title) + info.uri;
                }
            }
            else {
                String path = info.uri;
                if (path != null && path.length() > 0) {
                    result = info.uri;
                }
            }
        }
        // Non-empty text goes into the listening_to format; callers treat an empty result as
        // nothing to share and fall back to the app name.
        return result.length() > 0 ? getString(R.string.listening_to, result) : "";
    }

    /**
     * True for a non-null uri other than the last one whose stream metadata came back empty; a
     * null uri gives false, so no lookup is started for it.
     */
    private boolean isDifferentFromLastHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Receives the request to set an item as a ringtone, notification or alarm sound. Checks permissions.
     */
    private void handleStoragePermission(int requestCode, int itemIndex) {
        // Stored before any dialog so the rationale listener and onRequestPermissionsResult can
        // act on it later; requestCode doubles as the permission request code, so the result
        // arrives with the same 1, 2 or 3.
        pendingPermissionType = requestCode;
        pendingRingtoneType = itemIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Explain to the user why we need to write to external storage
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener responseListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        // The positive button requests with the stored pendingPermissionType; the
                        // negative button, any other button and cancelling all drop the pending
                        // request.
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1588498648_280174a6ee.this,
                                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingPermissionType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingRingtoneType = -1;
                                break;
                        }

                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionType = -1;
                        pendingRingtoneType = -1;
                    }
                };

                showPermissionDialog(message, responseListener, cancelListener);
            }
            else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        requestCode);
            }
        }
        else {
            // we already have permission; continue to set the ringtone
            switch (requestCode) {
                // Permission is already granted: codes 1, 2 and 3 map to ringtone, notification
                // and alarm; any other code sets nothing, and the pending request is cleared in
                // every case.
                case 1:
                {
                    setTrackAsRingtoneType(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2:
                {
                    setTrackAsRingtoneType(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3:
                {
                    setTrackAsRingtoneType(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }

            pendingPermissionType = -1;
            pendingRingtoneType = -1;
        }
    }

    /**
     * Starts the playlist manager's LOAD action for this activity's saved JSON playlist, passing
     * maxAgeMillis as an extra; the outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast to PlaylistManagerReceiver.
     */
    private void loadPlaylistFile(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.action.LOAD", null,
                this, Audioplayer_1588498648_280174a6ee_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588498648_280174a6ee_playlist.json");
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Fills the track info fields and shows the track info dialog on the UI thread.
     * @param itemInfo the selected track
     * @param metadata any shoutcast metadata available; may be null
     */
    void prepareTrackInfo(AudioItem itemInfo, final StreamMetadata metadata) {
        // Clearing these marks the lookup as finished, so cancelling the waiting dialog afterwards
        // finds no task to cancel.
        trackInfoTask = null;
        final AudioItem info = itemInfo;
        pendingTrack = null;
        if (handler != null) {
            // The dialog work is posted to the main-thread handler, so this method can be called
            // from a lookup callback on any thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Dismisses the waiting dialog and discards its managed instance before the
                    // info dialog is shown.
                    removeDialog(3);

                    String shoutcastString;
                    // Both a null result and the shared empty instance, compared by identity,
                    // leave the title as is and the stream section empty.
                    if (metadata == null || metadata == StreamMetadata.empty()) {
                        trackInfoTitle = info.title;
                        shoutcastString = "";
                    }
                    else {
                        String lineEnding = System.getProperty("line.separator");
                        // A song title is added after a blank line; for example a track titled
                        // Radio with song Tune shows Radio, an empty line, then Tune.
                        if (metadata.getSongTitle().length() > 0) {
                            trackInfoTitle = info.title + lineEnding + lineEnding
                                    + metadata.getSongTitle();
                        }
                        else {
                            trackInfoTitle = info.title;
                        }

                        StringBuilder sb = new StringBuilder();
                        // Five lines follow: online or offline status, current and unique
                        // listeners, peak listeners, maximum listeners, then bitrate, each
                        // formatted from a string resource.
                        sb.append(getString(metadata.online != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline));
                        sb.append(lineEnding);
                        sb.append(getString(R.string.metadata_current_listeners,
                                metadata.currentListeners, metadata.uniqueListeners));
                        sb.append(lineEnding);
                        sb.append(getString(R.string.metadata_peak_listeners,
                                metadata.peakListeners));
                        sb.append(lineEnding);
                        sb.append(getString(R.string.metadata_max_listeners,
                                metadata.maxListeners));
                        sb.append(lineEnding);
                        sb.append(getString(R.string.metadata_bitrate,
                                metadata.bitrate));

                        shoutcastString = sb.toString();
                    }

                    // Artist, album and year are blanked so onPrepareDialog hides their sections;
                    // the scroll position resets so the dialog opens at the top, and showDialog(2)
                    // leads to onPrepareDialog filling the views.
                    trackInfoShoutcast = shoutcastString;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = info.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentFromLastHtml(info.uri);
                }
            });
        }
    }

    /**
     * SEQUENTIAL shows the shuffle icon in the accent color; SHUFFLE keeps the current drawable
     * and uses the theme color; any other mode gets the sequential look and returns early.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL: {
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = accentColor;
                    break;
                }
                case SHUFFLE: {
                    color = themeColor;
                    break;
                }
                default: {
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }

            shuffle.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Updates both the shown list and the service's list, redraws the icon, stores the mode under
     * PLAYLIST_MODE and toasts when text is given. Switching to SHUFFLE reorders the shown list;
     * the service's list is shuffled only when there is no shown list or hasSameOrder reports a
     * different order from it.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        // update playlist mode for saving if playlist is reloaded
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (playlist.shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist serviceList = null;
        if (audioService != null) {
            // even if it is a different playlist, update its shuffle mode
            serviceList = audioService.getPlaylist();
        }

        if (serviceList != null) {
            serviceList.shuffleMode = mode;
            if (serviceList.shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || !serviceList.hasSameOrder(playlist)) {
                    serviceList.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);

        // commit writes synchronously, so the mode is stored before getShuffleMode next reads it.
        SharedPreferences preferences = getAppPreferences();
        if (preferences != null) {
            SharedPreferences.Editor ed = preferences.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * OFF uses the plain repeat icon in the accent color, ONE_TRACK the repeat-one icon and
     * ALL_TRACKS the plain icon, both in the theme color; unknown modes get the OFF look and
     * return early.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            int color;
            switch (mode) {
                case OFF: {
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = accentColor;
                    break;
                }
                case ONE_TRACK: {
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = themeColor;
                    break;
                }
                case ALL_TRACKS: {
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    int repeatAllColor = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
                    repeat.setColorFilter(repeatAllColor);
                    color = themeColor;
                    break;
                }
                default: {
                    int repeatOffColor = accentColor;
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(repeatOffColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }

            repeat.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Pushes the mode to the service first, then to the shown list, the icon and the REPEAT_MODE
     * preference that getRepeatMode reads first; a null or empty toastText shows nothing.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);

        SharedPreferences preferences = getAppPreferences();
        if (preferences != null) {
            SharedPreferences.Editor ed = preferences.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }


    /**
     * One listener serves both buttons and tells them apart by the button argument; back or a
     * touch outside goes to cancelListener instead.
     */
    private void showPermissionDialog(String description,
            DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(description)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * The pause button shows only when state is true and this activity's list is the one the
     * service plays; otherwise play shows. When both buttons exist, exactly one of them is
     * visible.
     */
    private void updatePlayPauseButtons(boolean state) {
        boolean playing = state && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One Toast is reused, so a new message replaces the text of one still showing instead of
     * queueing behind it.
     */
    private Toast toast = null;

    /**
     * Shows message as a Toast notification, reusing the same Toast.
     * @param message the text to show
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
     * Stores the request, then asks the user; the positive button opens the system write-settings
     * screen for this package with RINGTONE_WRITE_SETTINGS_PERMISSION_REQUEST, and
     * onActivityResult continues with the storage permission. Negative and cancel drop the
     * request.
     */
    private void handleWriteSettingsPermission(final int requestCode, final int itemIndex) {
        pendingPermissionType = requestCode;
        pendingRingtoneType = itemIndex;
        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener responseListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {

                switch (button) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev625086.app643414"));
                        startActivityForResult(intent, RINGTONE_WRITE_SETTINGS_PERMISSION_REQUEST);
                        break; // when we return to the app, the request continues in onActivityResult
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionType = -1;
                        pendingRingtoneType = -1;
                        break;
                }

            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pendingPermissionType = -1;
                pendingRingtoneType = -1;
            }
        };

        showPermissionDialog(message, responseListener, cancelListener);
    }

    /**
     * Brings the new playlist in line with the state of the playlist the service is playing.
     */
    private void syncWithServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service holds a list equal to the shown one, only its playback state is
                // copied. A different list that is not the same playlist makes the method return
                // without handing anything over. Otherwise the current index comes from the
                // service's list when its item there matches the playing item, and else from
                // searching the new list by item, then by uri.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // find the current track by index if it matches the one playing; otherwise look it up in the new list
                    int index = servicePlaylist.getCurrentIndex();
                    // Example: service index 4 holds the playing track, so 4 is kept; with index
                    // -1, or another item at 4, the new list is searched and a track found at 2
                    // gives index 2. An index the new list cannot hold leaves its current index
                    // unchanged.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();

                        if (currentTrack != null) {
                            index = newPlaylist.indexOf(currentTrack);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentTrack.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // keep the playback state of the playing list
                newPlaylist.playbackState = audioService.getState();
            }
            // Also reached when the service has no list yet; the new list becomes the service's
            // list and startIndex is reset to 0.
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * With -1 the color comes from the toolbar_theme attribute, and when that attribute is missing
     * themeColor keeps its value. accentColor starts as themeColor and is replaced by the themed
     * accent when the attribute exists. Play, pause, previous, next and the title and time text
     * take themeColor; the shuffle and repeat indicators take accentColor.
     */
    private void applyThemeColors(int toolbarColor) {
        // -1 means: take the color from the toolbar theme
        if (toolbarColor == -1) {
            int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                toolbarColor = ThemeUtils.getToolbarColor(
                        ThemeUtils.getThemedContext(this, toolbarTheme));
                themeColor = toolbarColor;
            }
        }
        else {
            themeColor = toolbarColor;
        }

        accentColor = themeColor;
        int toolbarThemeRes = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        // Without a toolbar theme the accent equals the theme color.
        if (toolbarThemeRes != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(
                    this, toolbarThemeRes), themeColor);
        }

        ImageView control = (ImageView) findViewById(R.id.play);
        if (control != null) {
            control.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        control = (ImageView) findViewById(R.id.pause);
        if (control != null) {
            control.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textControl = (TextView)findViewById(R.id.track_title);
        if (textControl != null) {
            textControl.setTextColor(themeColor);
        }


        textControl = (TextView)findViewById(R.id.time_current);
        if (textControl != null) {
            textControl.setTextColor(themeColor);
        }

        control = (ImageView) findViewById(R.id.prev);
        if (control != null) {
            control.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        control = (ImageView) findViewById(R.id.next);
        if (control != null) {
            control.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        control = (ImageView) findViewById(R.id.indicator_shuffle);
        if (control != null) {
            control.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        control = (ImageView) findViewById(R.id.indicator_repeat);
        if (control != null) {
            control.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        textControl = (TextView)findViewById(R.id.time_total);
        if (textControl != null) {
            textControl.setTextColor(themeColor);
        }
    }


    /**
     * Checks in order: storage mounted, a playlist, a valid item, not a live stream, and phone
     * support when the type is ringtone; the first failure shows a long toast and returns. Then
     * SetRingtoneService receives the item, the playlist folder and the type, and its result
     * broadcasts go to SetRingtoneReceiver.
     */
    private void setTrackAsRingtoneType(int index, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.source.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                    getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(
                this, SetRingtoneService.class);

        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    /**
     * Selects the index in the shown list, then hands that list to the service with auto start off
     * and sends the play action with TRACK_INDEX. Without a connection the same intent binds the
     * service and onServiceConnected updates the seek bar; otherwise it is updated now. Needs
     * recyclerView, which onCreate sets; an index with no adapter item changes only the selection.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        item = adapter != null ? (AudioItem) adapter.getItem(index) : null;

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoStart(false);

            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", index);
            startService(intent);
            // Forces setTrackTitleText to look the view up again.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    /**
     * Yields audio_event: "Audio" lowercased, then the suffix.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Only the three RingtoneManager types have labels; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type) {
        int labelResId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                labelResId = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                labelResId = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                labelResId = R.string.alarm_sound;
                break;
            }
            default:
                throw(new IllegalArgumentException("Invalid type: " + String.valueOf(type)));
        }
        return getString(labelResId);
    }

    /**
     * statusText is kept even when the view is not found, so saving and the no_track comparisons
     * still see the last text.
     */
    private void setTrackTitleText(String text) {
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Asks the playlist manager service to expand the playlist from the track resources.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1588498648_280174a6ee_PlaylistManager.class);

        // A shell list carrying the key, kind, saved modes and owner class is placed in the
        // manager's static slot before the EXPAND intent is sent.
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.key = "Audioplayer_1588498648_280174a6ee/playlist_33";

        builder.kind = Playlist.PlaylistKind.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClass = getClass().getName();
        Audioplayer_1588498648_280174a6ee_PlaylistManager.setCurrentPlaylist(builder.build());


        // The four array resources are passed by id, and SAVE_AFTER_EXPANDING asks for the result
        // to be saved; PLAYLIST_EXPANDED, or an ERROR broadcast with ERROR_EXPANDING, later hides
        // the progress shown below.
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1588498648_280174a6ee_track_files);

        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1588498648_280174a6ee_track_titles);

        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588498648_280174a6ee_track_descriptions);

        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1588498648_280174a6ee_track_types);

        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588498648_280174a6ee_playlist.json");
        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        showRefreshOption();
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its list, then restores the
     * saved scroll position. With a bound service it handles pending auto-play: the AutoPlayTrack
     * index, or else track 0, plays only when the service is stopped, or paused on another list.
     * Without anything pending the method returns early.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            // The activity serves as context, click listener and context menu listener, and rows
            // use this activity's own row layout.
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1588498648_280174a6ee);
            recyclerView.setAdapter(adapter);
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean playlistChanged = !playlist.isSamePlaylist(servicePlaylist);

                // This reads as isStopped() || (isPaused() && playlistChanged): a paused player is
                // taken over only when it holds a different list.
                if (audioService.isStopped() || audioService.isPaused() && playlistChanged) {
                    playTrackAt(autoPlayTrack);
                }

                // Cleared even when nothing played, so a later refresh does not start the track.
                autoPlayTrack = -1;
            }
            else if (playFirstTrackPending) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean playlistChanged = !playlist.isSamePlaylist(servicePlaylist);

                if (audioService.isStopped() || audioService.isPaused() && playlistChanged) {
                    playTrackAt(0);
                }
            }
            else {
                return;
            }

            playFirstTrackPending = false;
        }
    }

    /**
     * Named preferences file holding REPEAT_MODE and PLAYLIST_MODE; the list position lives apart,
     * in this activity's own getPreferences file.
     */
    private SharedPreferences getAppPreferences() {
        return this.getSharedPreferences("com.mivorio.dev625086.app643414.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The stored preference wins; getString defaults to OFF, so the playlist and service branches
     * run only if getAppPreferences returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode result = getSavedRepeatMode();
        if (result == null) {
            if (playlist != null) {
                result = playlist.repeatMode;
            }
            else {
                result = audioService != null
                        ? audioService.getRepeatMode()
                        : Playlist.RepeatMode.OFF;
            }
        }

        return result;
    }


    /**
     * Same order as getRepeatMode: the stored preference first with SEQUENTIAL as default, and the
     * playlist or service only without preferences.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode result = getSavedShuffleMode();
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            }
            else {
                result = audioService != null
                        ? audioService.getShuffleMode()
                        : Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return result;
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for a stored name that matches no RepeatMode
     * constant.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode result = null;
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            String text = prefs.getString("REPEAT_MODE",
                    Playlist.RepeatMode.OFF.name());
            result = Playlist.RepeatMode.valueOf(text);
        }

        return result;
    }

    /**
     * A missing PLAYLIST_MODE key reads as SEQUENTIAL.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode result = null;
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            String text = prefs.getString("PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name());
            result = Playlist.ShuffleMode.valueOf(text);
        }
        return result;
    }


    /**
     * Scrolls to the saved listIndex, 0 when none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first completely visible row, 0 when none is, plus the shown list's playback
     * state name and current index; does nothing before the layout manager exists.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            // remember the first completely visible item
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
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
     * On connect the service reference comes from the binder, the seek bar is updated and the
     * blink started if this list is paused. A service already playing the same list has its copy
     * adopted as the shown list so both share index and state; a service with no or an empty list
     * receives the shown one. Then pending auto-play runs and the mode icons are redrawn.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            audioService = (AudioService) binder.serviceReference.get();

            serviceBound = true;

            updateSeekBar();
            // The time label blinks while paused only when the paused list is this one.
            if (audioService != null && isPlayingPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkHelper != null) {
                    blinkHelper.start();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty service list counts as no list, so the shown one is handed over.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // the player is running our list: show its copy
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        // The adapter switches to the service's copy so rows reflect its index and
                        // state.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                }

                // Auto-play runs here when the connection arrives after the list;
                // refreshPlaylistView covers the list arriving after the connection.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    playFirstTrackPending = false;
                }
                else if (playFirstTrackPending) {
                    playTrackAt(0);
                    playFirstTrackPending = false;
                }
            }

            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag changes; audioService keeps its reference.
            serviceBound = false;
        }
    };

    /**
     * On connect the cache service selects its data file and prefetches this activity's cache
     * file, then a fresh CacheSyncTask reconciles the list; the activity reference is set before
     * execute because doInBackground reads it at once.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();

            cacheBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.prefetch("Audioplayer_1588498648_280174a6ee_cache.dat");
            cacheTask = new CacheSyncTask();
            cacheTask.activity = Audioplayer_1588498648_280174a6ee.this;
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing cacheBound makes the next onStart bind again and keeps onStop from
            // unbinding.
            cacheBound = false;
            cacheInfoTask = null;
        }
    };

    // blinks the current time label while playback is paused
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick flips visibility; timeLabelVisible starts false, so the first tick hides
            // the label and the next shows it.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeLabelVisible ? View.VISIBLE: View.INVISIBLE);
                timeLabelVisible = !timeLabelVisible;
            }
        }
    });

    /**
     * Asks for track 0 to play once the list and service are both there; onCreate clears it.
     */
    private boolean playFirstTrackPending;

    /**
     * Re-finds the seek bar on each call. When this list is playing it is enabled, its range and
     * position come from the service once prepared, the time labels follow, and the service's
     * title is used only while no title or no_track is shown. Otherwise it is disabled and reset
     * with 0:00 labels and the no_track title.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                // Before the player is prepared no duration is read, so only the progress resets.
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null
                            || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitleText(audioService.getNowPlayingText());
                    }

                    int pos = audioService.getPosition();
                    String text;
                    // A position of -1 means none is known and shows as 0 and 0:00.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        text = TimeFormatter.format(pos);
                    }
                    else {
                        seekBar.setProgress(0);
                        text = "0:00";
                    }
                    setCurrentTimeText(text);

                    int dur = audioService.getDuration();
                    text = dur != -1 ? TimeFormatter.format(dur) : "0:00";
                    setTotalTimeText(text);

                    // Starts the one-second progressRunnable loop only while audio plays.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                // User drags seek only while this list plays, and the label follows the thumb;
                // programmatic setProgress calls are ignored because fromUser is false.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar sBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar sBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar sBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }
                });

                // Button state follows the service's playing flag.
                boolean playing = audioService.isPlaying();
                updatePlayPauseButtons(playing);
            }
            else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);

                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitleText(getString(R.string.no_track));

                // Stops any pause blink so the reset label stays visible.
                showTimeLabel();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sends SAVE for this activity's JSON file; PlaylistManagerReceiver listens for
     * PLAYLIST_SAVED.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.action.SAVE", null,
                this, Audioplayer_1588498648_280174a6ee_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588498648_280174a6ee_playlist.json");

        // hand the playlist over through a static to avoid an async callback
        Audioplayer_1588498648_280174a6ee_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Refreshes the position and label once a second and reschedules itself only while the service
     * reports playing, so pausing or stopping ends the loop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    final int pos = audioService.getPosition();
                    String text;
                    if (pos != -1) {
                        text = TimeFormatter.format(pos);
                    }
                    else {
                        text = "0:00";
                    }
                    seekBar.setProgress(pos);
                    setCurrentTimeText(text);

                    boolean playing = audioService.isPlaying();

                    if (playing) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Index from the AutoPlayTrack intent extra, -1 when none; consumed once by
     * refreshPlaylistView or the service connection.
     */
    private int autoPlayTrack = -1;

    /**
     * Blink phase for the paused time label.
     */
    private boolean timeLabelVisible = false;


    /**
     * Stops blinking and forces the label visible; with either part missing nothing changes.
     */
    private void showTimeLabel() {
        if (blinkHelper != null && currentTimeView != null) {
            blinkHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Negative indexes are ignored; a click plays that track and logs an Audio Play event.
     */
    @Override
    public void onItemClick(int index) {
        if (index < 0) {
            return;
        }

        playTrackAt(index);
        getEventName();
        getActivityTitleForAnalytics();
        AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_280174a6ee");
    }

    /**
     * Builds the menu for one row: each entry's group id picks the action in
     * onContextItemSelected, and its item id carries the row index. Track info needs a non-null
     * item, ringtone also needs phone support, and the other entries follow the allowed flags.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu contextMenu, int itemIndex) {
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem item = playlist.getItem(itemIndex);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);

                // group 6: track info
                contextMenu.add(6, itemIndex, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasPhoneService()) {
                contextMenu.add(1, itemIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                contextMenu.add(2, itemIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                contextMenu.add(3, itemIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                contextMenu.add(4, itemIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1588498648_280174a6ee_activity_title);
    }


    /**
     * Fixed type label "Audio" for analytics.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }


    /**
     * Custom coloring is not needed.
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent activity class names come from the activity_000_classes array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    @Override
    protected boolean isDetailActivity() {
        return false;
    }


    /**
     * Reachable only when the ThemeChecker reports the theme "material".
     */
    @Override
    protected boolean isParentReachable() {
        return parentReachability.isTheme(
                this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Write-settings is granted first, then storage. This continues the chain with the request
        // stored before leaving for the system screen. Both pending fields must still be set; a
        // recreated activity gets them back from the saved state.
        if (requestCode == RINGTONE_WRITE_SETTINGS_PERMISSION_REQUEST) {
            if (canWriteSettings()) {
                // we have permission to write settings: continue to retrieve write storage permission
                if (pendingPermissionType != -1 && pendingRingtoneType != -1) {
                    handleStoragePermission(pendingPermissionType, pendingRingtoneType);
                }
            }
            else {
                // we do not have permission
                pendingPermissionType = -1;
                pendingRingtoneType = -1;
            }
        }
        // Every result, matched or not, still reaches the base activity.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Dispatches control clicks by view id. Play hands the shown list to the service and starts at
     * its current index, 0 with no list; pause and stop send service actions. Previous and next go
     * to the service when this list plays, and otherwise only move the selection in the shown
     * list. Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF, each with
     * a toast.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());

                // getCurrentIndex is passed unchanged, -1 included.
                int itemIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", itemIndex);

                intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                startService(intent);

                getEventName();
                getActivityTitleForAnalytics();
                AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_280174a6ee");
            }
        }
        else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.prev) {
            // isPlayingPlaylist has already checked audioService for null on this path.
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle) {
            Playlist.ShuffleMode mode = getShuffleMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat) {
            // Example: from ONE_TRACK a click sets ALL_TRACKS and toasts repeating_all_songs.
            Playlist.RepeatMode repeatMode = getRepeatMode();

            String description;
            switch (repeatMode) {
                case OFF: {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    description = getString(R.string.repeating_current_song);
                    setRepeatMode(repeatMode, description);
                    break;
                }
                case ONE_TRACK: {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    description = getString(R.string.repeating_all_songs);
                    setRepeatMode(repeatMode, description);
                    break;
                }
                case ALL_TRACKS: {
                    repeatMode = Playlist.RepeatMode.OFF;
                    description = getString(R.string.repeat_is_off);
                    setRepeatMode(repeatMode, description);
                    break;
                }
            }
        }
    }

    /**
     * True only with a bound service and a shown list that is the same playlist as the service's;
     * AudioServiceReceiver ignores every broadcast otherwise.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * False only when a TelephonyManager exists and reports PHONE_TYPE_NONE; a missing manager
     * counts as phone support.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            // devices without telephony cannot use ringtones
            return false;
        }

        return true;
    }

    /**
     * Only MEDIA_MOUNTED passes; a read-only mount fails.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * The item id carries the row index, and -1 goes straight to the superclass. Groups 1 to 3
     * start the ringtone chain, write-settings first when it is lacking, then storage; 6 shows
     * track info; 11 and 12 download; 13 cancels; 14 to 18 play, pause, stop or rewind; 19 deletes
     * the cached file; 4 shares. Unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true; // assume we will handle it
        int itemIndex = item.getItemId();
        if (itemIndex == -1) {
            handled = super.onContextItemSelected(item);
            return handled;
        }

        switch (item.getGroupId()) {
            case 6: { // track info
                // pendingTrack is read when dialog 3 is prepared, which starts the metadata
                // lookup.
                if (playlist != null) {
                    AudioItem trackInfo = playlist.getItem(itemIndex);
                    if (trackInfo != null) {
                        pendingTrack = trackInfo;
                        showDialog(3);
                    }
                }
                break;
            }
            case 1: { // set as phone ringtone
                if (ringtoneAllowed) {
                    // Below Build.VERSION_CODES.M canWriteSettings returns true, so the storage
                    // step starts at once.
                    boolean writeable = canWriteSettings();
                    if (writeable) {
                        handleStoragePermission(1, itemIndex);
                    }
                    else {
                        handleWriteSettingsPermission(1, itemIndex);
                    }
                }
                break;
            }
            case 2: { // set as notification sound
                if (notificationAllowed) {
                    boolean writeable = canWriteSettings();
                    if (writeable) {
                        handleStoragePermission(2, itemIndex);
                    }
                    else {
                        handleWriteSettingsPermission(2, itemIndex);
                    }
                }
                break;
            }
            case 3: { // set as alarm sound
                if (alarmAllowed) {
                    boolean writeable = canWriteSettings();
                    if (writeable) {
                        handleStoragePermission(3, itemIndex);
                    }
                    else {
                        handleWriteSettingsPermission(3, itemIndex);
                    }
                }
                break;
            }
            case 18: { // rewind the track to the beginning
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    // Only the current track of the list the service plays is seeked to 0; any
                    // other track just has its cached progress reset, which needs the cache
                    // service.
                    boolean current = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemIndex);

                    if (current) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        audioService.seekTo(0);

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
                        }
                        changed = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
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
            case 14:
            case 15: { // play

                playTrackAt(itemIndex);

                getEventName();
                getActivityTitleForAnalytics();
                AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_280174a6ee");
                break;
            }

            case 16: { // pause

                // Pause and stop act only on the current track of the list the service plays;
                // other rows are ignored.
                if (audioService != null && playlist != null) {
                    boolean current = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemIndex);
                    if (current) {
                        // pausing this should not autoplay the next
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }

            case 17: { // stop
                if (audioService != null && playlist != null) {
                    boolean current = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemIndex);
                    if (current) {
                        // stopping this should not autoplay the next
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        Intent intent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            case 19: { // delete from cache
                // Uses the bound cache service when present, else sends a DELETE intent to start
                // it.
                if (playlist != null) {
                    AudioItem trackInfo = playlist.getItem(itemIndex);
                    if (trackInfo != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(trackInfo.uri);
                        }
                        else {
                            Intent deleteIntent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", trackInfo.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            }
            case 11: { // download and play when ready
                // Remote, non-live tracks only. The PLAY intent carries index, player type, the
                // list's owner class, the manager prefix, an optional title and a PendingIntent
                // that reloads the playlist file; it is handed to the download as its autoplay
                // intent. Each PendingIntent gets a fresh IdGenerator request code, since the
                // system matches PendingIntents that differ only in extras.
                if (playlist != null) {
                    AudioItem trackInfo = playlist.getItem(itemIndex);
                    if (trackInfo != null && trackInfo.isRemote()
                            && !trackInfo.source.isLiveStream()) {
                        // Request code for the PLAY PendingIntent built below.
                        int notificationId = IdGenerator.next();

                        Playlist trackList = playlist;
                        String trackTitle = trackInfo.title;

                        Intent intent = new Intent("com.mivorio.dev625086.app643414.audio.action.PLAY", null,
                                this, AudioService.class);

                        intent.putExtra("com.mivorio.dev625086.app643414.extra.TRACK_INDEX", itemIndex);
                        intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                        if (trackList != null) {
                            intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_ID", trackList.ownerClass);
                        }

                        intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1588498648_280174a6ee_PlaylistManager.getActionPrefix());

                        // optional
                        if (trackTitle != null && !trackTitle.isEmpty()) {
                            intent.putExtra("com.mivorio.dev625086.app643414.extra.TITLE", trackTitle);
                        }

                        Intent loadIntent = Audioplayer_1588498648_280174a6ee_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1588498648_280174a6ee_playlist.json");
                        intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(),
                                        loadIntent, 0));

                        int flags = 0;
                        PendingIntent pendingIntent = PendingIntent.getService(this,
                                notificationId, intent, flags);
                        // A null PendingIntent stops here with a toast and no download.
                        if (pendingIntent == null) {
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                        else {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(trackInfo.uri,
                                        false, true, pendingIntent);
                            }
                            else {
                                // we don't wait for it to bind
                                Intent downloadIntent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", trackInfo.uri);
                                downloadIntent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY_INTENT",
                                        pendingIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                            AnalyticsHelper.logEvent("Audio", "Play", "Audioplayer_1588498648_280174a6ee");
                        }
                    }
                }
                break;
            }
            case 12: { // download
                if (playlist != null) {
                    AudioItem trackInfo = playlist.getItem(itemIndex);
                    if (trackInfo != null && trackInfo.isRemote()
                            && !trackInfo.source.isLiveStream()) {
                        // Queues through the bound service, or starts it with a DOWNLOAD intent
                        // and AUTOPLAY false.
                        if (audioCacheService != null) {
                            audioCacheService.queueDownload(trackInfo.uri);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev625086.app643414.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev625086.app643414.extra.FROM_URI", trackInfo.uri);
                            intent.putExtra("com.mivorio.dev625086.app643414.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            case 13: // cancel download
            {
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem trackInfo = playlist.getItem(itemIndex);
                    if (trackInfo != null) {
                        audioCacheService.cancelDownload(trackInfo.uri);
                    }
                }
                break;
            }
            case 4: { // share
                // Shares the describeNowPlaying text for the row, or listening_to with the app
                // name when that text is empty; a missing list or item shows an error toast
                // instead.
                if (shareAllowed) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem trackInfo = playlist.getItem(itemIndex);
                        if (trackInfo != null) {
                            String playing = describeNowPlaying(trackInfo);
                            if (playing.length() == 0) {
                                playing = getString(R.string.listening_to, AppIdentity
                                        .getAppName(this, listeningFallback));
                            }
                            sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, playing);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;
            }
            default: {
                handled = super.onContextItemSelected(item);
                break;
            }
        }

        return handled;
    }


    /**
     * Sets up the controls, the list and the saved state, then gets the playlist. When the manager
     * is idle, an expandable list is loaded in the background and a plain one is built from the
     * arrays and shown at once; when it is busy, only the flags and refresh progress are set and
     * its broadcasts deliver the list. Volume keys, the banner, the rotation and the colors
     * follow.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);


        setToolbarTitle(R.string.Audioplayer_1588498648_280174a6ee_activity_title);

        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            int layoutId = R.layout.music_controls;
            controls.setLayoutResource(layoutId);
            // With NO_ID the inflated root keeps the id from its own layout.
            controls.setInflatedId(View.NO_ID);
            View inflatedView = controls.inflate();
            // When nothing was inflated the stub is hidden.
            if (inflatedView == null) {
                controls.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton)findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }


        // The layout must contain this RecyclerView; several methods use it without checking.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // changes in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        boolean dialogShowing = false;
        // Restores the dialog, permission, status and refresh state that onSaveInstanceState wrote
        // under the same keys.
        if (savedInstanceState != null) {
            // retrieve track info dialog state
            dialogShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = dialogShowing;
            String lastBadUrl = savedInstanceState.getString("LastBad7Html");
            lastBadHtml = lastBadUrl;
            pendingPermissionType = savedInstanceState.getInt("PendingPermissionType", -1);
            pendingRingtoneType = savedInstanceState.getInt("PendingRingtoneType", -1);
            AudioItem pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            pendingTrack = pendingItem;
            // A saved lookup item also counts as a showing dialog, which makes the load below use
            // max age 0.
            dialogShowing = dialogShowing || pendingItem != null;
            String trackInfoContent = savedInstanceState.getString("TrackInfoTitle");
            trackInfoTitle = trackInfoContent;
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitleText(statusText);
            }


            progressStartPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the extra is absent, meaning no auto-play.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        playFirstTrackPending = false;
        // A load or expansion already running is not started again; its broadcast will deliver the
        // list.
        if (!Audioplayer_1588498648_280174a6ee_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588498648_280174a6ee_track_types, R.array.Audioplayer_1588498648_280174a6ee_track_files);
            if (playlistExpandable) {
                // show refresh button so user can update list
                this.needRefreshAction = true;

                // trigger an asynchronous (background) load
                long maxAgeMillis = this.showingTrackInfo || dialogShowing ? 0 : 24 * 60 * 60 * 1000;
                // 0 when a dialog was showing, else 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
                loadPlaylistFile(maxAgeMillis);
            }
            else {
                // Not expandable: the list is built synchronously from the four arrays with the
                // saved modes and shown at once, since no manager broadcast will follow.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1588498648_280174a6ee/playlist_33";
                expander = expander.withResources(this,
                        R.array.Audioplayer_1588498648_280174a6ee_track_files,
                        R.array.Audioplayer_1588498648_280174a6ee_track_titles,
                        R.array.Audioplayer_1588498648_280174a6ee_track_descriptions,
                        R.array.Audioplayer_1588498648_280174a6ee_track_types);

                expander.kind = Playlist.PlaylistKind.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.ownerClass = getClass().getName();
                this.playlist = expander.build();
                refreshPlaylistView();
            }
        }
        else {
            // A fresh start computes the flags here; a restored activity keeps the saved ones.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1588498648_280174a6ee_track_types, R.array.Audioplayer_1588498648_280174a6ee_track_files);
                this.needRefreshAction = playlistExpandable;
            }
            // showRefreshOption only marks progress as pending while the menu does not exist yet.
            if (Audioplayer_1588498648_280174a6ee_PlaylistManager.isExpanding(this)) {
                // show the refresh option in progress mode
                showRefreshOption();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads the banner into contentAdLayout; onDelayedAdLoad loads it again.
        AdHelper.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));


        // The rotation at creation is kept in lastRotation.
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        applyThemeColors(-1);
    }

    private int lastRotation = -1;

    /**
     * Dialog 2 wraps the track info layout, and its OK and cancel clear showingTrackInfo. Dialog 3
     * is an indeterminate wait whose cancel stops a running lookup and discards itself; other ids
     * go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {

            case 2: { // track info dialog
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);


                AlertDialog.Builder builder
                        = new AlertDialog.Builder(this);

                dialog = builder.setTitle(
                        R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        showingTrackInfo = false;
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();

                break;
            }
            case 3: { // waiting for track info
                ProgressDialog trackWaitDialog = new ProgressDialog(this);
                dialog = trackWaitDialog;
                trackWaitDialog.setMessage(getString(R.string.getting_track_info));
                trackWaitDialog.setIndeterminate(true);
                trackWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        // cancel retrieval
                        if (trackInfoTask != null) {
                            // cancel(true) allows the lookup thread to be interrupted; clearing
                            // pendingTrack keeps it out of saved state.
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrack = null;
                            removeDialog(3);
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
     * Share stays only with showShareAction, as an always-shown icon; refresh stays only with
     * needRefreshAction, and a progress request made before the menu existed is replayed here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);


        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressStartPending) {
                showRefreshOption();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * The banner is loaded again when the base class reports a delayed ad load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Stops a running lookup and drops the service reference.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrack = null;

        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Handles toolbar actions; each handled case leaves handled true, and unhandled ones go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {

            case R.id.goto_current_track: {
                // Scrolls to the current track, or toasts no_current_track when there is none.
                if (playlist != null && playlist.getCurrentIndex() != -1) {
                    layoutManager.scrollToPosition(playlist.getCurrentIndex());
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.refresh: {
                saveListPosition();                   // preserve current position and selection

                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();
                AnalyticsHelper.logEvent("Audio", "Refresh", "Audioplayer_1588498648_280174a6ee");
                break;
            }

            case R.id.share: {
                String playing = "";
                // A prepared service supplies the text: its now-playing text in listening_to
                // unless it is no_track, then a space and the uri for remote items. Otherwise the
                // shown list's current item is described; an empty result falls back to
                // listening_to with the app name.
                boolean serviceHasCurrentTrack = audioService != null
                        ? audioService.isPrepared()
                        : false;

                if (serviceHasCurrentTrack) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0
                            && !title.equals(getString(R.string.no_track))) {
                        playing = getString(R.string.listening_to, title);
                    }
                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.isRemote()) {
                        if (playing.length() > 0) {
                            playing += " ";
                        }
                        playing += item1.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    playing = describeNowPlaying(playlist.getCurrentItem());
                }

                if (playing.length() == 0) {
                    playing = getString(R.string.listening_to, AppIdentity.getAppName(this, listeningFallback));
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, playing);

                startActivity(sendIntent);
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

            // Repeat entries need a shown list; without one the item passes to the superclass.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                else {
                    handled = false;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                else {
                    handled = false;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                else {
                    handled = false;
                }
                break;
            }

            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            }

            default: {
                handled = false;
                break;
            }
        }

        // Unhandled items fall through to the superclass.
        return handled || super.onOptionsItemSelected(item);
    }


    /**
     * Saves the scroll position, playback state and current index each time the activity pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For dialog 2 each section is shown with its text only when non-empty, and hidden with its
     * heading and divider otherwise; the title falls back to track_has_no_title. Nothing changes
     * unless showingTrackInfo is set.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2: { // track info dialog
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (tv != null) {
                            tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                                    ? trackInfoTitle
                                    : getString(R.string.track_has_no_title));
                        }

                        View headingView = trackInfoView.findViewById(R.id.artist_heading);
                        View lineView = trackInfoView.findViewById(R.id.artist_line);
                        tv = (TextView) trackInfoView.findViewById(R.id.artist_text);

                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (tv != null) {
                                tv.setText(trackInfoArtist);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (tv != null) {
                                tv.setVisibility(View.GONE);
                            }
                        }

                        headingView = trackInfoView.findViewById(R.id.album_heading);
                        lineView = trackInfoView.findViewById(R.id.album_line);
                        tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (tv != null) {
                                tv.setText(trackInfoAlbum);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (tv != null) {
                                tv.setVisibility(View.GONE);
                            }
                        }

                        headingView = trackInfoView.findViewById(R.id.year_heading);
                        lineView = trackInfoView.findViewById(R.id.year_line);
                        tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (tv != null) {
                                tv.setText(trackInfoYear);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (tv != null) {
                                tv.setVisibility(View.GONE);
                            }
                        }

                        headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                        lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                        tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (tv != null) {
                                tv.setText(trackInfoShoutcast);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (tv != null) {
                                tv.setVisibility(View.GONE);
                            }
                        }

                        headingView = trackInfoView.findViewById(R.id.description_heading);
                        lineView = trackInfoView.findViewById(R.id.description_line);
                        tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (headingView != null) {
                                headingView.setVisibility(View.VISIBLE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.VISIBLE);
                            }
                            if (tv != null) {
                                tv.setText(trackInfoDescription);
                                tv.setVisibility(View.VISIBLE);
                                // Scrolling is posted so it runs after the new text is laid out;
                                // trackInfoScrollY comes from saved state or is 0.
                                final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scroll != null) {
                                    scroll.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scroll.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }

                            }
                        } else {
                            if (headingView != null) {
                                headingView.setVisibility(View.GONE);
                            }
                            if (lineView != null) {
                                lineView.setVisibility(View.GONE);
                            }
                            if (tv != null) {
                                tv.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            }
            case 3: { // waiting for track info
                // Showing dialog 3 starts the lookup. Streams query stream metadata, assets are
                // opened through the AssetManager, and other paths are read as device files. Every
                // path ends in prepareTrackInfo or in showDialog(2).
                if (this.pendingTrack != null) {
                    // pendingTrack stays set while the lookup runs, so it is saved if the activity
                    // is recreated.
                    final AudioItem pendingItem = this.pendingTrack;
                    final String url = pendingItem.uri;
                    if (pendingItem.source.isLiveStream()) {
                        // A uri that failed last time skips the network lookup and shows the
                        // dialog with empty metadata.
                        boolean newEntry = this.isDifferentFromLastHtml(url);
                        if (newEntry) {
                            // try to retrieve the stream metadata
                            pendingTrack = pendingItem;
                            StreamInfoTask task = new StreamInfoTask(new StreamInfoTask.Listener() {
                                @Override
                                public void onStreamInfo(StreamMetadata metadata) {
                                    if (metadata == null || metadata == StreamMetadata.empty()) {
                                        // An empty result records the uri so the next request for
                                        // it skips the lookup.
                                        lastBadHtml = pendingItem.uri;
                                    }
                                    prepareTrackInfo(pendingItem, metadata);
                                }
                            });
                            trackInfoTask = task;
                            task.execute(new String[]{url});
                        } else {
                            // this url already failed before, so don't bother
                            StreamMetadata metadata = StreamMetadata.empty();
                            prepareTrackInfo(pendingItem, metadata);
                        }
                        // Live streams end here; assets and device files are handled below.
                        return;
                    }

                    pendingTrack = pendingItem;
                    // TrackInfoShowCallback receives the result of either the asset task or the
                    // file task.
                    TrackInfoTask.Listener trackInfoHandler = new TrackInfoShowCallback(this, pendingItem);
                    if (pendingItem.isAsset()) {
                        AssetTrackInfoTask task = new AssetTrackInfoTask(trackInfoHandler);
                        trackInfoTask = task;
                        try {
                            String fileName = pendingItem.uri;
                            String relativeFolder = playlist != null ? playlist.folder : null;
                            // Assets resolve against the playlist folder; for example folder audio
                            // and file a.mp3 open audio/a.mp3, and an empty or missing folder
                            // opens a.mp3.
                            String filePath = (relativeFolder != null && !"".equals(relativeFolder))
                                    ? relativeFolder + "/" + fileName
                                    : fileName;
                            AssetFileDescriptor afd = getAssets().openFd(filePath);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrack = null;
                            if (this.handler != null) {
                                // no metadata is available for this track
                                this.handler.post(new TrackInfoFallbackRunnable(this, pendingItem));
                            }
                        }
                    } else {
                        // it is a file on the device, try to get track info
                        FileInfoTask task = new FileInfoTask(trackInfoHandler);
                        trackInfoTask = task;
                        task.execute(new String[]{url});
                    }
                } else {
                    // no pending audio item, so no url or metadata to display
                    if (this.handler != null) {
                        // Without a pending item the dialog is filled from an empty item and empty
                        // metadata.
                        this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                prepareTrackInfo(AudioItem.empty(), StreamMetadata.empty());
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes; unknown repeat
     * modes check the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
        if (shuffle != null) {
            SubMenu subMenu = shuffle.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                int menuItemId = mode == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem itemToCheck = subMenu.findItem(menuItemId);
                if (itemToCheck != null) {
                    itemToCheck.setChecked(true);
                }
            }
        }

        MenuItem repeat = menu.findItem(R.id.repeat_mode);
        if (repeat != null) {
            SubMenu subMenu = repeat.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int menuItemId;
                switch (mode) {
                    case OFF: {
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        menuItemId = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    }
                }

                MenuItem itemToCheck = subMenu.findItem(menuItemId);
                if (itemToCheck != null) {
                    itemToCheck.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1 to 3 are those handleStoragePermission passed; a grant sets the stored track with
     * the matching type, while a denial or empty result does nothing. The pending request is
     * cleared for every code, including those passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsRingtoneType(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsRingtoneType(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsRingtoneType(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        pendingPermissionType = -1;
        pendingRingtoneType = -1;
    }

    /**
     * For expandable lists only: resumes ads and reacts to the manager's status, where EXPANDED
     * expands again and SAVED reloads the file with a one-day age of 86,400,000 ms.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.resume();
            PlaylistStatus status = Audioplayer_1588498648_280174a6ee_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                // trigger an asynchronous (background) load
                loadPlaylistFile(24 * 60 * 60 * 1000L);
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
        // Marks the instance as retained across the configuration change; onPause clears the flag.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads back. The scroll position is read from the dialog only while
     * it shows; otherwise no TrackInfoScrollY is written and onCreate uses 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (pendingTrack != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putInt("PendingPermissionType", pendingPermissionType);
        savedInstanceState.putInt("PendingRingtoneType", pendingRingtoneType);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scroll = trackInfoView.findViewById(R.id.scrollview);
                if (scroll != null) {
                    trackInfoScrollY = scroll.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressStartPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the player with a START intent and binds the cache service, registers the three local
     * receivers once each, then syncs the seek bar; onStop undoes each step.
     */
    @Override
    public void onStart() {
        super.onStart();

        this.streamType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent("com.mivorio.dev625086.app643414.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // Holds the bindService result, so it is true before onServiceConnected runs and
            // onStop unbinds a pending binding too.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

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

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        updateSeekBar();
    }

    /**
     * Saves an expandable list unless the manager is saving or expanding, then cancels the cache
     * task, unbinds both services, unregisters the receivers, stops the blink, drops the cached
     * views and hides refresh progress.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1588498648_280174a6ee_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (bindRequested) {
            unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        showTimeLabel();

        trackTitleView = null;
        seekBar = null;

        hideRefreshOption();
    }

    /**
     * A toolbar color of -1 leaves the controls background alone; applyThemeColors gets the text
     * color, and -1 there means resolving it from the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int textColor) {
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;

            // The controls container is looked up as a LinearLayout and painted with the toolbar
            // color.
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.toolbarColor);
            }
        }

        applyThemeColors(textColor);
    }

    private int toolbarColor;

    @Override
    protected void onUserLeaveHint() {
    }



    /**
     * Below Build.VERSION_CODES.M there is no runtime check, so this returns true; from M on it
     * asks Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                return false;
            }
        }
        return true;
    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Expands the refresh item's action view as progress, or marks it pending when the menu has
     * not been created yet.
     */
    private void showRefreshOption() {
        boolean pending;
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        }
        else {
            // the menu is not ready yet; show it once it is created
            pending = true;
        }
        this.progressStartPending = pending;
    }

    /**
     * Collapses the progress view if the item exists and clears any pending request.
     */
    private void hideRefreshOption() {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressStartPending = false;
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev625086.app643414.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * A loaded or expanded list replaces the shown one, takes the current modes, is synced with
     * the service and, when playing, handed to it; NOT_LOADED starts an expansion, and ERROR with
     * ERROR_EXPANDING hides the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares against the old list; a
                // service without any list counts as playing it.
                boolean playlistIsPlaying = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist refreshedPlaylist = Audioplayer_1588498648_280174a6ee_PlaylistManager.getCurrentPlaylist();
                if (refreshedPlaylist != null) {
                    playlist = refreshedPlaylist;
                    playlist.repeatMode = repeatMode; // make sure it is the last one used
                    playlist.shuffleMode = shuffleMode;

                    syncWithServicePlaylist(playlist);

                    refreshPlaylistView();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // save the playlist so it is available immediately
                    savePlaylist();

                    if (playlistIsPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    updateSeekBar();
                    // Restarts the pause blink when the refreshed list is paused in the service.
                    if (audioService != null && isPlayingPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // there is no saved file: expand the list now
                expandPlaylist();
            }
            else if ("com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as the loaded case without the explicit save, since the expand
                // request already asked for saving.
                boolean playlistIsPlaying = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist expandedPlaylist = Audioplayer_1588498648_280174a6ee_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode; // make sure it is the last one used
                    playlist.shuffleMode = shuffleMode;

                    syncWithServicePlaylist(playlist);

                    refreshPlaylistView();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (playlistIsPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                // Progress is hidden whether or not a list came back.
                hideRefreshOption();
            }
            else if (!"com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev625086.app643414.Audioplayer_1588498648_280174a6ee.PlaylistManager.broadcast.ERROR".equals(action)) {
                // STATUS must name a PlaylistStatus constant, as valueOf throws otherwise; only
                // ERROR_EXPANDING changes anything.
                String statusName = intent.getStringExtra("com.mivorio.dev625086.app643414.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            hideRefreshOption();
                            break;
                        }
                        default: {
                            break;
                        }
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
     * Mirrors service state into the controls; broadcasts arrive only while registered between
     * onStart and onStop, and each is ignored unless this list is the one the service plays.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (!isPlayingPlaylist()) {
                return;
            }

            if ("com.mivorio.dev625086.app643414.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.STATE");
                intent.getIntExtra("com.mivorio.dev625086.app643414.extra.PLAYER_TYPE", 0);
                // STATE must name a PlaybackState constant; valueOf throws on a missing or unknown
                // name.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Preparing already shows pause, stops the blink and resets progress to 0:00.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitleText(audioService
                                    .getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        showTimeLabel();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Stopped resets progress and shows play; a real title is cleared to empty
                    // while no_track is left as is.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);

                        showTimeLabel();

                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitleText("");
                        }
                        break;
                    // Playing re-reads everything through updateSeekBar, which restarts the
                    // one-second progress loop.
                    case Playing:
                        updateSeekBar();

                        updatePlayPauseButtons(true);

                        showTimeLabel();

                        break;
                    case Paused:
                        updatePlayPauseButtons(false);

                        // blink the time label while paused
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                        break;
                    default:
                        break;
                }

                // Any state change redraws the rows so each shows the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            else if ("com.mivorio.dev625086.app643414.broadcast.POSITION_CHANGED".equals(action)) {
                // Progress follows the seek position extra, 0 when absent; nothing happens before
                // the seek bar is found.
                if (seekBar != null) {
                    int seekPos = intent.getIntExtra("com.mivorio.dev625086.app643414.extra.SEEK_POSITION",
                            0);
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText(TimeFormatter.format(seekPos));
                }
            }
            else if ("com.mivorio.dev625086.app643414.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev625086.app643414.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track; a non-empty one is blanked while the service is
                // stopped and a real title is shown, so stopped with Song shown gives an empty
                // title.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                }
                else {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }
                setTrackTitleText(nowPlaying);
            }
            else if ("com.mivorio.dev625086.app643414.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            }
            else if ("com.mivorio.dev625086.app643414.broadcast.ERROR".equals(action)) {
                String errorComment = intent
                        .getStringExtra("com.mivorio.dev625086.app643414.extra.ERROR_MESSAGE");
                // The error message replaces the title; a missing message leaves the title as is.
                if (errorComment != null) {
                    setTrackTitleText(errorComment);
                }
            }
        }
    }
}
