/*
 * Drives the audio player screen end to end under Robolectric through an AudioHost, which opens
 * the screen, plays rows, opens menus and dialogs, and returns the services the screen uses. Each
 * test opens a fresh screen, acts on its views or menu, and then checks both the views and the
 * state of AudioService or AudioCacheService. setUp clears the playlist manager's static current
 * playlist and marks external storage mounted before each test, and tearDown destroys the host, so
 * no playlist or screen carries over between tests. Tests that need permissions, app-ops or a
 * local HTTP server set them up before opening the screen.
 */
package com.mivorio.dev625086.app643414;

import static com.mivorio.dev625086.app643414.AudioHost.row;
import static com.mivorio.dev625086.app643414.AudioHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The first audio player screen, opened from the launcher, on the host's services (AudioHost).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioplayerTest {
    /**
     * Created anew in setUp for each test; the tests reach the application, the activity
     * controller and the running services through it.
     */
    private AudioHost host;

    @Before
    public void setUp() throws Exception {
        // The current playlist is static, so it is reset here; otherwise a playlist expanded or
        // loaded in an earlier test would carry into the next screen.
        Audioplayer_1588498648_280174a6ee_PlaylistManager.setCurrentPlaylist(null);
        host = new AudioHost();
        // Set before any screen opens, so storage reads as available from the first check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // Runs after every test, including one that fails partway.
        host.destroy();
    }

    @Test
    public void tappedTrackPlaysThroughTheServiceAndTheControlsFollow() throws Exception {
        // Opened as the launcher entry labelled "Tone player" opens it, not with a bare intent.
        Audioplayer_1588498648_280174a6ee screen = host.openFromLauncher("Tone player");
        RecyclerView list = screen.recyclerView;
        // Three rows are laid out, the same count the expanded playlist has in
        // PlaylistManagerTest.
        assertEquals(3, list.getChildCount());
        assertEquals("Tone B", text(row(screen, 1), R.id.row_title));

        // From here on, the service is checked for the playing state as well as the screen's
        // views.
        host.play(screen, 0);
        AudioService service = host.service(AudioService.class);
        assertTrue(service.isPlaying());
        assertEquals("Tone A", service.getCurrentItem().title);
        assertEquals("Tone A", text(screen, R.id.track_title));
        assertEquals("0:01", text(screen, R.id.time_current));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        // The bar's maximum for Tone A is 1500, and a progress value reaches the service
        // unchanged, as the seek to 200 below shows.
        assertEquals(1500, seekBar.getMax());
        // Calls the listener with fromUser set to true, as a drag by the user would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 200, true);
        host.settle();
        // Progress 200 on the bar becomes position 200 in the service.
        assertEquals(200, service.getPosition());

        // Pausing swaps the pause button for the play button, checked on both views below.
        screen.findViewById(R.id.pause).performClick();
        host.settle();
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void optionsMenuModesReachTheServiceAndRefreshKeepsTheCurrentTrack() throws Exception {
        Audioplayer_1588498648_280174a6ee screen = host.openFromLauncher("Tone player");
        host.play(screen, 0);
        ImageView shuffle = screen.findViewById(R.id.indicator_shuffle);
        ImageView repeat = screen.findViewById(R.id.indicator_repeat);
        // The shuffle indicator's filter while in sequential mode, kept so the switch to shuffle
        // can be seen as a different filter.
        Object sequential = shuffle.getColorFilter();

        // Each mode item sets the mode on the service itself, read back through the host.
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, host.service(AudioService.class).getShuffleMode());
        assertNotEquals(sequential, shuffle.getColorFilter());

        shadowOf(screen).clickMenuItem(R.id.repeat_mode_single);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, host.service(AudioService.class).getRepeatMode());
        // The repeat indicator's drawable follows the repeat mode.
        assertEquals(R.drawable.ic_repeat_one_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());

        // The indicator itself cycles on: ONE_TRACK, then ALL_TRACKS with its toast.
        repeat.performClick();
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, host.service(AudioService.class).getRepeatMode());
        assertEquals("Repeating all tracks", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_repeat_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());

        // The expanded copy replaces the service's list, and the playing track stays current.
        Playlist before = host.service(AudioService.class).getPlaylist();
        // Refresh expands the playlist again; the new list reaches the service only after the host
        // settles.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        host.settle();
        Playlist after = host.service(AudioService.class).getPlaylist();
        // A different object with the same tracks shows the list was replaced rather than kept.
        assertTrue(after != before && after.isSamePlaylist(before));
        // Index 0 is Tone A, the track played above.
        assertEquals(0, after.getCurrentIndex());
        assertTrue(host.service(AudioService.class).isPlaying());
    }

    /**
     * On a screen too short for the whole list, opened as the launcher opens it, "Go to current
     * track" brings the playing row back; with nothing played it says there is none.
     */
    @Test
    @Config(qualifiers = "h300dp")
    public void goToCurrentTrackScrollsToThePlayingTrack() throws Exception {
        Audioplayer_1588498648_280174a6ee screen = host.open(new Intent(host.app, Audioplayer_1588498648_280174a6ee.class));
        // With nothing played yet, the item only shows a toast.
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());

        host.play(screen, 0);
        // On the 300dp screen, showing row 2 pushes Tone A out of view, so Example becomes the top
        // row.
        screen.recyclerView.scrollToPosition(2);
        host.settle();
        assertEquals("Example", text(row(screen, 0), R.id.row_title));
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        host.settle();
        // The jump puts the playing track back at the top row.
        assertEquals("Tone A", text(row(screen, 0), R.id.row_title));
        // Only the earlier "No current track" toast was shown, so a successful jump shows none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void trackInfoShowsTheFileTagsAndTheItemText() throws Exception {
        Audioplayer_1588498648_280174a6ee screen = host.openFromLauncher("Tone player");
        // Artist, album and year come from the file's tags; the description comes from the item's
        // own text.
        AlertDialog info = host.trackInfo(screen, 0);
        assertTrue(info.isShowing());
        assertEquals("Tone A", text(info, R.id.title_text));
        assertEquals("Mivorio Samples", text(info, R.id.artist_text));
        assertEquals("Test Tones", text(info, R.id.album_text));
        assertEquals("2020", text(info, R.id.year_text));
        assertEquals("A short 440 Hz tone shipped with the app.", text(info, R.id.description_text));
        // The stream status section stays hidden for a track that is not a stream.
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_heading).getVisibility());
    }

    /**
     * Sets the WRITE_SETTINGS app-op for this app's uid and package in the shadow AppOpsManager,
     * which is how these tests deny or grant the right to change system settings.
     */
    private void setWriteSettings(int mode) {
        shadowOf((AppOpsManager) host.app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), host.app.getPackageName(), mode);
    }

    @Test
    public void setAsRingtoneAsksForBothPermissionsThenHandsTheTrackToTheService() throws Exception {
        // Denied at first, so the screen has to send the user to the system's settings screen.
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        Audioplayer_1588498648_280174a6ee screen = host.openFromLauncher("Tone player");
        // Row 1 is Tone B, the track the sent intent must carry.
        host.contextMenu(screen, 1, "Set as ringtone");

        // First the system's write-settings screen, then the storage permission.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // The settings screen was started for a result, so the answer comes back through the
        // activity result.
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // Granted before the result is delivered, as a user switching the setting on would.
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        // The storage permission is asked for only after write settings is granted.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer a permission request by itself, so the grant is delivered by
        // hand.
        screen.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});

        // Peeked, not taken, so the started service intent stays queued while its extras are
        // checked.
        Intent sent = shadowOf(host.app).peekNextStartedService();
        assertEquals(SetRingtoneService.class.getName(), sent.getComponent().getClassName());
        assertEquals("Tone B", ((AudioItem) sent.getParcelableExtra("com.mivorio.dev625086.app643414.SetRingtoneService.AUDIO_ITEM")).title);
        assertEquals(RingtoneManager.TYPE_RINGTONE, sent.getIntExtra("com.mivorio.dev625086.app643414.SetRingtoneService.RINGTONE_TYPE", 0));
        host.settle();
        // A default ringtone uri now exists, so the service ran and set it.
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE) != null);
    }

    /** The screen may be recreated while the system's write-settings screen is up. */
    @Test
    public void setAsRingtoneGoesOnInTheRecreatedScreen() throws Exception {
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        // Storage is granted up front, so only the write-settings step remains across the
        // recreation.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Audioplayer_1588498648_280174a6ee screen = host.openFromLauncher("Tone player");
        host.contextMenu(screen, 1, "Set as ringtone");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // The request code is kept because the recreated screen must get the result under the same
        // code.
        int request = shadowOf(screen).getNextStartedActivityForResult().requestCode;
        host.controller.recreate();
        host.settle();
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Delivered to the new activity instance, so the pending ringtone request has to survive
        // recreation for the ringtone to be set.
        shadowOf(host.controller.get()).callOnActivityResult(request, Activity.RESULT_OK, null);
        host.settle();
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE) != null);
    }

    @Test
    public void rotationAndReturnFromTheNotificationKeepThePlayingTrack() throws Exception {
        Audioplayer_1588498648_280174a6ee screen = host.openFromLauncher("Tone player");
        // Row 1 is Tone B.
        host.play(screen, 1);
        AudioService service = host.service(AudioService.class);

        host.controller.recreate();
        host.settle();
        // recreate builds a new activity instance; the old reference no longer shows the screen.
        screen = (Audioplayer_1588498648_280174a6ee) host.controller.get();
        assertEquals("Tone B", text(screen, R.id.track_title));
        assertEquals(3, screen.recyclerView.getChildCount());
        // The service kept playing through the recreation.
        assertTrue(service.isPlaying());

        // A playing track is not started again by the notification's AutoPlayTrack.
        host.close();
        // Reopens the screen with the intent saved inside the foreground notification's content
        // PendingIntent.
        screen = host.open(shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent());
        assertEquals("Tone B", text(screen, R.id.track_title));
        // A position of at least 1000 shows the track went on playing instead of starting over.
        assertTrue(service.isPlaying() && service.getPosition() >= 1000);
    }

    @Test
    public void trackInfoOfAnUnreadableFileFallsBackToTheTrackText() throws Exception {
        Audioplayer_1588498648_280174a6ee screen = host.openFromLauncher("Tone player");
        // Row 2 is Example, the remote track whose file yields no tags.
        AlertDialog info = host.trackInfo(screen, 2);
        assertEquals("Example", text(info, R.id.title_text));
        // With no tags the artist section is hidden, and the title is the item's own.
        assertEquals(View.GONE, info.findViewById(R.id.artist_heading).getVisibility());
        assertEquals("A sample recording downloaded from the web.", text(info, R.id.description_text));
    }

    /**
     * A live stream from the saved playlist: its server's status page, then none.
     */
    @Test
    public void liveStreamShowsItsServerStatusAndCannotBeASound() throws Exception {
        // Binds a local HTTP server on loopback; port 0 takes any free port, read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The screen asks the stream's server for /7.html to get its status line.
        server.createContext("/7.html", exchange -> {
            // Read by the screen as the assertions show: 12 listeners, 40 peak, 100 max, 9 unique,
            // 128 kbps, and the rest after the sixth comma as the song, commas included.
            byte[] body = "<html><body>12,1,40,100,9,128,Song, with a comma</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Saves a one-item stream playlist named playlist_33 that points at this server, so row 0
        // of the screen is that stream.
        host.saveStream(AudioHost.FOLDER, "playlist_33", "http://127.0.0.1:" + server.getAddress().getPort() + "/;");
        Audioplayer_1588498648_280174a6ee screen = host.openFromLauncher("Tone player");

        AlertDialog info = host.trackInfo(screen, 0);
        // The current song from the status page is added to the title after a blank line.
        assertEquals("Radio\n\nSong, with a comma", text(info, R.id.title_text));
        assertEquals("Stream is online\nListeners: 12 (9 unique)\nPeak listeners: 40\nMax listeners: 100\nBitrate: 128 kbps",
                text(info, R.id.shoutcast_text));

        // With the page gone, the dialog falls back to the plain title and hides the status
        // section.
        server.removeContext("/7.html");
        info = host.trackInfo(screen, 0);
        assertEquals("Radio", text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_heading).getVisibility());

        // Granted first, so the refusal below comes from the stream check and not from a missing
        // permission.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.contextMenu(screen, 0, "Set as alarm sound");
        assertEquals("A live stream cannot be set as alarm sound", ShadowToast.getTextOfLatestToast());
        // The refusal starts no service.
        assertEquals(null, shadowOf(host.app).peekNextStartedService());
        server.stop(0);
    }

    /**
     * Back on the screen, the cache pass merges a downloaded track whose file is on disk.
     */
    @Test
    public void returningToTheScreenMergesADownloadedTrackWhoseFileIsThere() throws Exception {
        host.openFromLauncher("Tone player");
        // The cache service the screen started when it opened.
        AudioCacheService cache = host.service(AudioCacheService.class);
        // Marks the remote item downloaded and creates an empty file at its cache path, so both
        // hold when the screen comes back.
        cache.setStatus(AudioHost.REMOTE, CacheItem.CacheState.DOWNLOADED);
        File file = new File(cache.getFilePath(AudioHost.REMOTE));
        file.getParentFile().mkdirs();
        file.createNewFile();

        // Takes the activity through pause, stop, restart and resume, as leaving and returning to
        // the screen would.
        host.controller.pause().stop().restart().resume();
        host.settle();
        // The item is flagged merged once the cache pass has run.
        assertTrue(cache.getItem(AudioHost.REMOTE).merged);
    }
}
