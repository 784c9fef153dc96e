package com.mivorio.dev625086.app643414;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * The playing service. It plays the current track of its playlist with a MediaPlayer: an asset
 * under the playlist's folder, the cached copy of a remote file when the audio cache holds one,
 * or else the remote file or live stream itself. The screens bind to it, hand it their list with
 * setPlaylist and send it the PLAY, PAUSE, STOP, NEXT and PREVIOUS actions; the interstitial ads
 * send PAUSE_IF_PLAYING and PLAY_IF_PAUSED. It reports through local broadcasts (category
 * DEFAULT) and always holds the new state before it sends one, with Stopped sent before ERROR.
 * While a track is loaded it shows a notification with the controls, whose tap opens the
 * playlist's screen. It stops itself when it is stopped, nothing is bound and no play waits.
 *
 * The managers' names for the hooks (playlistLoaded, notifyPlaylistLoaded, a static setPlaylist,
 * activateItems; playlistExpanded, notifyPlaylistExpanded, updatePlaylist) point at
 * onPlaylistLoaded and onPlaylistExpanded. The static setPlaylist cannot stay: the screens call an
 * instance setPlaylist with the same signature.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public enum PlaybackState {
        Stopped, Preparing, Playing, Paused
    }

    private static final String ACTION = "com.mivorio.dev625086.app643414.audio.action.";
    private static final String EXTRA = "com.mivorio.dev625086.app643414.extra.";
    private static final String BROADCAST = "com.mivorio.dev625086.app643414.broadcast.";
    private static final String CHANNEL = "audio_player";
    /**
     * The shared cache file every screen selects; a remote track's cached copy is looked up there.
     */
    private static final String CACHE_FILE = "audio_cache.dat";

    /**
     * The service's playlist. The managers' hooks run on their worker threads, so every access
     * holds the class lock.
     */
    static Playlist playlist;
    /**
     * The playlist (its id or owner class) that a play request waits for, or null. Guarded by the
     * class lock.
     */
    private static String awaitedPlaylist;
    // The running service, for the hooks; set and read on the main thread.
    private static AudioService running;

    /**
     * The index a play request that waits for its playlist's load starts from.
     */
    public int startIndex;
    private boolean autoStart;

    private MediaPlayer player;
    private PlaybackState state = PlaybackState.Stopped;
    private boolean prepared;
    private boolean streaming;
    private AudioItem currentItem;
    private int playerType;
    private int bindings;

    /**
     * A manager has read a fresh playlist from its saved file. A play request waiting for this
     * playlist gets it and starts. Otherwise a service without tracks takes it, and a service that
     * already has a list keeps it: the screen hands a reloaded copy over itself, carrying the
     * current track across.
     */
    public static synchronized void onPlaylistLoaded(Playlist loaded) {
        if (loaded != null && awaitedPlaylist != null
                && (awaitedPlaylist.equals(loaded.id) || awaitedPlaylist.equals(loaded.ownerClass))) {
            playlist = loaded;
            awaitedPlaylist = null;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AudioService service = running;
                    if (service != null && service.autoStart) {
                        service.autoStart = false;
                        Playlist p = service.getPlaylist();
                        int index = service.startIndex;
                        if (p != null && !p.isValidIndex(index)
                                && (p.isValidIndex(p.getCurrentIndex()) || p.next(Playlist.AdvanceReason.MANUAL))) {
                            index = p.getCurrentIndex();
                        }
                        service.play(index);
                        service.stopIfIdle();
                    }
                }
            });
        } else {
            keepInStep(loaded);
        }
    }

    /**
     * A manager has expanded a playlist and passes the expanded list. As with a load, only a
     * service without tracks takes the list it is given.
     */
    public static synchronized void onPlaylistExpanded(Playlist expanded) {
        keepInStep(expanded);
    }

    private static void keepInStep(Playlist p) {
        if (p != null && (playlist == null || playlist.size() == 0)) {
            playlist = p;
        }
    }

    /**
     * Null when the service has no list.
     */
    public Playlist getPlaylist() {
        synchronized (AudioService.class) {
            return playlist;
        }
    }

    /**
     * Hands a list over. The loaded track plays on; the list's current index says where next and
     * previous go from.
     */
    public void setPlaylist(Playlist p) {
        synchronized (AudioService.class) {
            playlist = p;
        }
    }

    /**
     * The track last given to the player; null before the first play.
     */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /**
     * True once the loaded track is prepared, so its duration and position are known.
     */
    public boolean isPrepared() {
        return prepared;
    }

    /**
     * True while the track loaded is played from the network rather than from an asset or a file.
     */
    public boolean isStreaming() {
        return streaming && state != PlaybackState.Stopped;
    }

    /**
     * In ms; -1 while not known.
     */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    /**
     * In ms; -1 while not known.
     */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    /**
     * Moves within the prepared track without starting or pausing it.
     */
    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
            send(broadcast("POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", ms));
        }
    }

    /**
     * The title of the track last given to the player, or "".
     */
    public String getNowPlayingText() {
        return currentItem != null ? currentItem.title : "";
    }

    /**
     * Whether a play request that waits for its playlist's load starts when the list arrives.
     * Screens turn it off when they hand a list over themselves.
     */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * Repeat and shuffle are the playlist's own; without a list they are off.
     */
    public Playlist.RepeatMode getRepeatMode() {
        Playlist p = getPlaylist();
        return p != null ? p.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        Playlist p = getPlaylist();
        if (p != null) {
            p.repeatMode = mode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        Playlist p = getPlaylist();
        return p != null ? p.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getNextAction() {
        return ACTION + "NEXT";
    }

    public String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL,
                    getString(R.string.playback_notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        bindings++;
        return new LocalBinder<>(this);
    }

    @Override
    public void onRebind(Intent intent) {
        bindings++;
    }

    /**
     * True, so that the next bind with the same intent counts through onRebind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        bindings--;
        stopIfIdle();
        return true;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        running = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null && intent.getAction() != null ? intent.getAction() : "";
        if (action.equals(getPlayAction())) {
            playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", 0);
            play(intent);
        } else if (action.equals(getPauseAction()) || action.equals(ACTION + "PAUSE_IF_PLAYING")) {
            pause();
        } else if (action.equals(ACTION + "PLAY_IF_PAUSED") && state == PlaybackState.Paused) {
            resume();
        } else if (action.equals(getStopAction())) {
            stop();
        } else if (action.equals(getNextAction()) || action.equals(getPreviousAction())) {
            Playlist p = getPlaylist();
            if (p != null && (action.equals(getNextAction()) ? p.next(Playlist.AdvanceReason.MANUAL) : p.previous())) {
                play(p.getCurrentIndex());
            }
        }
        stopIfIdle();
        return START_NOT_STICKY;
    }

    /**
     * PLAY with TRACK_INDEX plays that track of the list, unless it is the track loaded, which a
     * pause resumes and which otherwise goes on. Without an index the paused track resumes, or
     * the current (else the first) track plays. A request from a download names its playlist;
     * when the service holds another list, the request sends the playlist's load intent and waits
     * for the loaded list.
     */
    private void play(Intent intent) {
        int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
        String id = intent.getStringExtra(EXTRA + "PLAYLIST_ID");
        PendingIntent load = intent.getParcelableExtra(EXTRA + "PLAYLIST_LOAD_INTENT");
        Playlist p;
        boolean wait;
        synchronized (AudioService.class) {
            p = playlist;
            wait = id != null && load != null && (p == null || !id.equals(p.id) && !id.equals(p.ownerClass));
            if (wait) {
                awaitedPlaylist = id;
            }
        }
        if (wait) {
            startIndex = index;
            autoStart = true;
            try {
                load.send();
            } catch (PendingIntent.CanceledException e) {
                autoStart = false;
            }
        } else if (p == null) {
            return;
        } else if (!p.isValidIndex(index)) {
            if (state == PlaybackState.Paused) {
                resume();
            } else if (state == PlaybackState.Stopped && (p.isValidIndex(p.getCurrentIndex()) || p.next(Playlist.AdvanceReason.MANUAL))) {
                play(p.getCurrentIndex());
            }
        } else if (state != PlaybackState.Stopped && AudioItem.areSame(currentItem, p.getItem(index))) {
            p.setCurrentIndex(index);
            if (state == PlaybackState.Paused) {
                resume();
            }
        } else {
            play(index);
        }
    }

    /**
     * Loads track index of the list and starts it once it is prepared.
     */
    private void play(int index) {
        Playlist p = getPlaylist();
        if (p == null || !p.isValidIndex(index)) {
            return;
        }
        p.setCurrentIndex(index);
        currentItem = p.getItem(index);
        releasePlayer();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        send(broadcast("TRACK_CHANGED"));
        send(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
        try {
            if (currentItem.isAsset()) {
                streaming = false;
                AssetFileDescriptor asset = getAssets().openFd(p.folder != null && !p.folder.isEmpty()
                        ? p.folder + "/" + currentItem.uri : currentItem.uri);
                try {
                    if (Build.VERSION.SDK_INT >= 24) {
                        player.setDataSource(asset);
                    } else {
                        player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                    }
                } finally {
                    asset.close();
                }
            } else {
                File copy = cachedCopy(currentItem);
                streaming = copy == null;
                player.setDataSource(streaming ? currentItem.uri : copy.getPath());
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail();
            return;
        }
        setState(PlaybackState.Preparing);
    }

    /**
     * The complete file the audio cache keeps for a remote track, or null. A live stream has none.
     */
    static File cachedCopy(AudioItem item) {
        AudioCacheMap cache = AudioCacheService.getCacheMap(CACHE_FILE);
        File file = new File((cache != null ? cache : AudioCacheMap.EMPTY).getFilePath(item.uri));
        return item.isRemote() && !item.source.isLiveStream() && file.isFile() ? file : null;
    }

    private void pause() {
        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
            if (prepared) {
                player.pause();
            }
            setState(PlaybackState.Paused);
        }
    }

    /**
     * A track paused while it was still preparing goes back to preparing, and starts when ready.
     */
    private void resume() {
        if (prepared) {
            player.start();
        }
        setState(prepared ? PlaybackState.Playing : PlaybackState.Preparing);
    }

    private void stop() {
        if (state != PlaybackState.Stopped) {
            releasePlayer();
            setState(PlaybackState.Stopped);
        }
    }

    /**
     * Stops, then reports that the track cannot be played.
     */
    private void fail() {
        releasePlayer();
        setState(PlaybackState.Stopped);
        send(broadcast("ERROR").putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.unable_to_play, getNowPlayingText())));
    }

    private void releasePlayer() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void stopIfIdle() {
        if (state == PlaybackState.Stopped && bindings == 0 && !autoStart) {
            stopSelf();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (state == PlaybackState.Preparing) {
            resume();
        }
    }

    /**
     * A finished track moves on by the list's shuffle and repeat modes; at the end of the order
     * playback stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Playlist p = getPlaylist();
        if (p != null && p.next(Playlist.AdvanceReason.COMPLETED)) {
            play(p.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        return true;
    }

    private void setState(PlaybackState newState) {
        state = newState;
        send(broadcast("STATE_CHANGED").putExtra(EXTRA + "STATE", state.name())
                .putExtra(EXTRA + "PLAYER_TYPE", playerType));
        showNotification();
        stopIfIdle();
    }

    /**
     * In the foreground while a track plays or prepares; a paused track keeps its notification
     * without the foreground, and a stopped one has none.
     */
    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (state == PlaybackState.Stopped) {
            stopForeground(true);
            manager.cancel(R.id.audio_player_notification);
            return;
        }
        Playlist p = getPlaylist();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(state == PlaybackState.Paused ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play)
                .setContentTitle(getNowPlayingText())
                .setContentText(p != null ? p.title : null)
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.control_prev), control(getPreviousAction()))
                .addAction(state == PlaybackState.Paused ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause,
                        getString(state == PlaybackState.Paused ? R.string.control_play : R.string.control_pause),
                        control(state == PlaybackState.Paused ? getPlayAction() : getPauseAction()))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.control_next), control(getNextAction()))
                .addAction(android.R.drawable.ic_delete, getString(R.string.menu_stop), control(getStopAction()));
        if (p != null && p.ownerClass != null) {
            Intent open = new Intent().setClassName(this, p.ownerClass)
                    .putExtra("AutoPlayTrack", p.getCurrentIndex())
                    .putExtra("fromNotification", true);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        Notification notification = builder.build();
        if (state == PlaybackState.Paused) {
            stopForeground(false);
            manager.notify(R.id.audio_player_notification, notification);
        } else {
            startForeground(R.id.audio_player_notification, notification);
        }
    }

    private PendingIntent control(String action) {
        return PendingIntent.getService(this, 0, new Intent(action, null, this, AudioService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Intent broadcast(String action) {
        return new Intent(BROADCAST + action).addCategory(Intent.CATEGORY_DEFAULT);
    }

    private void send(Intent broadcast) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
