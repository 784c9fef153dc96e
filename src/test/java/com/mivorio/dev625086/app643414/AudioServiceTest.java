/*
 * Drives AudioService with startCommand intents and checks the broadcasts it sends, its playback
 * state and its foreground notification. setUp registers the two asset tones with
 * ShadowMediaPlayer at 1500 ms, builds the playlist from resource arrays, records every broadcast
 * as "ACTION:extras", and creates the service with that playlist. The third, remote track has no
 * media info unless a test adds some, so by default it cannot be played. Each send idles the main
 * looper, so broadcasts and player callbacks have arrived before the assertions run.
 */
package com.mivorio.dev625086.app643414;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * AudioService driven by the intents the screens and the interstitial ads send, over the
 * 280174a6ee playlist: two 1.5 s asset tones and a remote file.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Names the asset folder, the screen class suffix and the playlist key prefix.
     */
    private static final String ID = "Audioplayer_1588498648_280174a6ee";
    private static final String ACTION = "com.mivorio.dev625086.app643414.audio.action.";
    private static final String EXTRA = "com.mivorio.dev625086.app643414.extra.";

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> received = new ArrayList<>();
    private ServiceController<AudioService> controller;
    private AudioService service;
    private Playlist playlist;
    /**
     * The URI of track 2.
     */
    private String remote;
    private int startId;

    @Before
    public void setUp() throws Exception {
        // Clears the static playlist so that a list left by an earlier test is not picked up.
        AudioService.playlist = null;
        for (String name : new String[] {"tone_a.ogg", "tone_b.ogg"}) {
            try (AssetFileDescriptor asset = context.getAssets().openFd(ID + "/" + name)) {
                // Duration 1500 ms with no preparation delay, so prepare completes as soon as the
                // looper runs.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(asset), new ShadowMediaPlayer.MediaInfo(1500, 0));
            }
        }
        playlist = build();
        // Read back from the built playlist.
        remote = playlist.getUri(2);
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "TRACK_CHANGED", "ERROR"}) {
            filter.addAction("com.mivorio.dev625086.app643414.broadcast." + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String action = intent.getAction();
                String extra = intent.getStringExtra(EXTRA + "STATE") + intent.getStringExtra(EXTRA + "NOW_PLAYING_TEXT")
                        + intent.getStringExtra(EXTRA + "ERROR_MESSAGE");
                // Extras that are absent come out as "null" and are dropped, so a state broadcast
                // carrying "Playing" is recorded as "STATE_CHANGED:Playing".
                received.add(action.substring(action.lastIndexOf('.') + 1) + ":" + extra.replace("null", ""));
            }
        }, filter);
        controller = Robolectric.buildService(AudioService.class).create();
        service = controller.get();
        service.setPlaylist(playlist);
    }

    // As a screen builds it from its track arrays.
    private Playlist build() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(context).withResources(context,
                R.array.Audioplayer_1588498648_280174a6ee_track_files, R.array.Audioplayer_1588498648_280174a6ee_track_titles,
                R.array.Audioplayer_1588498648_280174a6ee_track_descriptions, R.array.Audioplayer_1588498648_280174a6ee_track_types);
        // The playlist key is the folder plus "/playlist_33".
        expander.key = ID + "/playlist_33";
        return expander.build();
    }

    private void send(Intent intent) {
        controller.withIntent(intent).startCommand(0, ++startId);
        // Runs the main looper, so the broadcasts and player callbacks caused by the intent are
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String action) {
        send(new Intent(ACTION + action, null, context, AudioService.class));
    }

    private void play(int index) {
        send(new Intent(ACTION + "PLAY", null, context, AudioService.class).putExtra(EXTRA + "TRACK_INDEX", index));
    }

    @Test
    public void playsAnAssetAndItsNotificationReopensTheScreen() {
        play(0);
        assertEquals(Arrays.asList("TRACK_CHANGED:", "NOW_PLAYING_TEXT_CHANGED:Tone A", "STATE_CHANGED:Preparing",
                "STATE_CHANGED:Playing"), received);
        assertTrue(service.isPlaying() && service.isPrepared() && !service.isStreaming());
        assertEquals(1500, service.getDuration());
        assertSame(playlist.getItem(0), service.getCurrentItem());

        PendingIntent tap = shadowOf(service).getLastForegroundNotification().contentIntent;
        Intent open = shadowOf(tap).getSavedIntent();
        // Tapping the notification reopens the screen named by ID and asks it to autoplay track 0.
        assertEquals("com.mivorio.dev625086.app643414." + ID, open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("AutoPlayTrack", -1));
        assertTrue(open.getBooleanExtra("fromNotification", false));
    }

    @Test
    public void pauseNextPreviousAndStopFollowTheListsModes() {
        play(1);
        send("PAUSE");
        assertTrue(service.isPaused());
        received.clear();
        play(1);
        // Playing the paused track again resumes it: only Playing is broadcast, with no track
        // change or Preparing.
        assertEquals(Arrays.asList("STATE_CHANGED:Playing"), received);

        // In shuffle order the current track comes first, so previous stays on it.
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.shuffle();
        received.clear();
        send("PREVIOUS");
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(received.isEmpty());

        playlist.shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        send("PREVIOUS");
        // Sequential previous from track 1 moves to track 0, "Tone A".
        assertEquals("Tone A", service.getNowPlayingText());
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        send("PREVIOUS");
        // With ALL_TRACKS, previous from track 0 wraps around to the last index, 2; next from 2
        // wraps back to 0.
        assertEquals(2, playlist.getCurrentIndex());
        send("NEXT");
        assertEquals(0, playlist.getCurrentIndex());

        send("STOP");
        assertTrue(service.isStopped() && !service.isPrepared());
        // A stopped service reports position -1.
        assertEquals(-1, service.getPosition());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /**
     * A finished track repeats under ONE_TRACK; at the end of the list with repeat off the service
     * stops, and then stops itself once nothing is bound.
     */
    @Test
    public void finishedTracksRepeatOrAdvanceThenTheIdleServiceStopsItself() {
        // Stays bound, so that stopping playback does not yet let the service stop itself.
        controller.bind();
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        play(1);
        received.clear();
        // 1500 ms is the track's length, so the track completes and repeats under ONE_TRACK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(Arrays.asList("TRACK_CHANGED:", "NOW_PLAYING_TEXT_CHANGED:Tone B", "STATE_CHANGED:Preparing",
                "STATE_CHANGED:Playing"), received);

        service.setRepeatMode(Playlist.RepeatMode.OFF);
        // Makes the remote track playable before tone B finishes; with repeat OFF, the list then
        // moves on to it as a stream.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(remote), new ShadowMediaPlayer.MediaInfo(1500, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(service.isPlaying() && service.isStreaming());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The remote track ends the list, so the service stops.
        assertTrue(service.isStopped());
        assertFalse(shadowOf(service).isStoppedBySelf());
        controller.unbind();
        // Once unbound, the idle service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void anUnplayableSourceStopsThenReportsTheError() {
        play(2);
        assertEquals(Arrays.asList("TRACK_CHANGED:", "NOW_PLAYING_TEXT_CHANGED:Example", "STATE_CHANGED:Stopped",
                "ERROR:Unable to play Example"), received);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aRemoteTrackPlaysItsCachedCopy() throws Exception {
        // Capacity 10 with no eviction listener, registered under the name the service looks up.
        AudioCacheMap cache = new AudioCacheMap(10, null);
        AudioCacheService.registerCacheMap("audio_cache.dat", cache);
        File copy = new File(cache.getFilePath(remote));
        copy.getParentFile().mkdirs();
        assertTrue(copy.createNewFile());
        // Media info is added for the local copy only, so it is the copy that plays rather than a
        // stream.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.getPath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        play(2);
        assertTrue(service.isPlaying() && !service.isStreaming());
        // Unregisters the map so it does not reach later tests.
        AudioCacheService.registerCacheMap("audio_cache.dat", null);
    }

    /**
     * A play from a finished download names a playlist the service does not hold: it sends the
     * playlist's load intent and plays once a manager reports the list loaded.
     */
    @Test
    public void aPlayForAnotherPlaylistWaitsForItsLoad() throws Exception {
        // The service holds no playlist, so the play request names a list it does not have.
        service.setPlaylist(null);
        Intent load = Audioplayer_1588498648_280174a6ee_PlaylistManager.createLoadIntent(context, ID + "_playlist.json");
        send(new Intent(ACTION + "PLAY", null, context, AudioService.class)
                .putExtra(EXTRA + "TRACK_INDEX", 1)
                .putExtra(EXTRA + "PLAYLIST_ID", playlist.ownerClass)
                .putExtra(EXTRA + "PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, 1, load, 0)));
        // The service has fired the pending load intent.
        assertEquals(load.getAction(), shadowOf(context).getNextStartedService().getAction());
        // It waits stopped rather than stopping itself.
        assertTrue(service.isStopped() && !shadowOf(service).isStoppedBySelf());

        // The load is reported from another thread, as a playlist manager does; the main looper is
        // idled afterwards so the service can act on it.
        Thread manager = new Thread(() -> AudioService.onPlaylistLoaded(playlist));
        manager.start();
        manager.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(playlist, service.getPlaylist());
        assertTrue(service.isPlaying());
        assertEquals("Tone B", service.getNowPlayingText());
    }

    /**
     * Without a track index, the loaded list plays from its current track, else its first.
     */
    @Test
    public void aPlayWithoutATrackForAnotherPlaylistStartsItsFirstTrack() throws Exception {
        service.setPlaylist(null);
        Intent load = Audioplayer_1588498648_280174a6ee_PlaylistManager.createLoadIntent(context, ID + "_playlist.json");
        send(new Intent(ACTION + "PLAY", null, context, AudioService.class)
                .putExtra(EXTRA + "PLAYLIST_ID", playlist.ownerClass)
                .putExtra(EXTRA + "PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, 1, load, 0)));
        // Reported on the test thread this time; with no index given, playback starts at track 0,
        // "Tone A".
        AudioService.onPlaylistLoaded(playlist);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        assertEquals("Tone A", service.getNowPlayingText());
    }

    /**
     * Leaving a screen shows its interstitial: the ad pauses the playing track and resumes it when
     * it closes. A track the user had paused stays paused.
     */
    @Test
    public void anInterstitialPausesAndResumesPlayback() {
        ActivityController<Website_1588498651_1a39e76b1a> screen =
                Robolectric.buildActivity(Website_1588498651_1a39e76b1a.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        play(0);
        // Leaving the screen shows its interstitial, which asks for a service start; send delivers
        // it, and the track pauses.
        screen.userLeaving();
        send(shadowOf(context).getNextStartedService());
        assertTrue(service.isPaused());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second the next start resumes playback.
        send(shadowOf(context).getNextStartedService());
        assertTrue(service.isPlaying());

        send("PAUSE");
        // Loads another ad so the screen can show an interstitial again.
        screen.get().onDelayedAdLoad();
        shadowOf(Looper.getMainLooper()).idle();
        screen.userLeaving();
        send(shadowOf(context).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The user had paused the track, so no resume is asked for after the ad.
        assertNull(shadowOf(context).getNextStartedService());
        assertTrue(service.isPaused());
    }
}
