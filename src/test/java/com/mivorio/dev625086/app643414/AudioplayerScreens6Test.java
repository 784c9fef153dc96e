package com.mivorio.dev625086.app643414;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The Harbour Radio (11d4917d36) and Night Owl Show (aed27300cd) screens, opened from the
 * launcher, on the host's services (AudioHost).
 */
@RunWith(RobolectricTestRunner.class)
// A screen tall enough to lay out every launcher entry.
@Config(qualifiers = "h2000dp")
public class AudioplayerScreens6Test {
    private static final String REMOTE = "https://upload.wikimedia.org/wikipedia/commons/c/c8/Example.ogg";
    // Launcher title, first track's tags (title, artist, album, year), remote track's title.
    private static final String[][] SCREENS = {
        {"Harbour Radio", "Chime C", "Harbour Radio", "Harbour Chimes", "2019", "Harbour recording"},
        {"Night Owl Show", "Bell G", "Night Owl", "Midnight Bells", "2021", "Night recording"},
    };

    private AudioHost host;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AudioService.playlist = null;
        Audioplayer_1588498651_11d4917d36_PlaylistManager.setCurrentPlaylist(null);
        Audioplayer_1588498651_aed27300cd_PlaylistManager.setCurrentPlaylist(null);
        host = new AudioHost();
        // No network: the remote track cannot be read.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(REMOTE, new HashMap<String, String>()),
                new IllegalArgumentException("unreadable"));
    }

    /**
     * LocalBroadcastManager outlives a test, so every screen is stopped and destroyed.
     */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        host.destroy();
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        host.settle();
        return controller.get();
    }

    private Activity openFromLauncher(String title) throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (int i = 0; i < launcher.recycler.getChildCount(); i++) {
            if (title.contentEquals(((TextView) launcher.recycler.getChildAt(i)).getText())) {
                launcher.recycler.getChildAt(i).performClick();
            }
        }
        return open(shadowOf(launcher).getNextStartedActivityForResult().intent);
    }

    private static View row(Activity screen, int index) {
        return ((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(index);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Long-presses a row, picks "Track info" and returns the dialog that shows the result.
     */
    private AlertDialog trackInfo(Activity screen, int index) throws Exception {
        row(screen, index).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("Track info".contentEquals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.clickOnItem(i);
            }
        }
        host.settle();
        // Robolectric prepares a managed dialog only when it creates it.
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        screen.removeDialog(2);
        return info;
    }

    @Test
    public void eachScreenPlaysTheTappedTrackAndItsControlsAndMenuReachTheService() throws Exception {
        for (String[] s : SCREENS) {
            Activity screen = openFromLauncher(s[0]);
            assertEquals(3, ((RecyclerView) screen.findViewById(R.id.recycler)).getChildCount());
            row(screen, 0).performClick();
            host.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AudioService service = host.service(AudioService.class);
            assertTrue(s[0], service.isPlaying());
            assertEquals(s[1], service.getCurrentItem().title);
            assertEquals(s[1], text(screen, R.id.track_title));

            Intent fromNotification = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();

            shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
            assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
            screen.findViewById(R.id.pause).performClick();
            host.settle();
            assertTrue(service.isPaused());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
            shadowOf(screen).clickMenuItem(R.id.stop);
            host.settle();
            assertTrue(service.isStopped());

            // The notification's track plays again once the player has stopped.
            screen = open(fromNotification);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(s[0], service.isPlaying());
            assertEquals(s[1], text(screen, R.id.track_title));
        }
    }

    @Test
    public void trackInfoShowsTheFileTagsOrElseTheTrackTitle() throws Exception {
        for (String[] s : SCREENS) {
            Activity screen = openFromLauncher(s[0]);
            AlertDialog info = trackInfo(screen, 0);
            assertEquals(s[1], text(info, R.id.title_text));
            assertEquals(s[2], text(info, R.id.artist_text));
            assertEquals(s[3], text(info, R.id.album_text));
            assertEquals(s[4], text(info, R.id.year_text));

            info = trackInfo(screen, 2);
            assertEquals(s[5], text(info, R.id.title_text));
            assertEquals(View.GONE, info.findViewById(R.id.artist_heading).getVisibility());
        }
    }

    /**
     * A stream whose server gives no status is remembered, and not asked again.
     */
    @Test
    public void nightOwlAsksAStreamWithoutStatusOnlyOnce() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String folder = "Audioplayer_1588498651_aed27300cd";
        String saved = "{\"timestamp\":" + System.currentTimeMillis() + ",\"playlist\":{\"id\":\"" + folder
                + "/playlist_44\",\"folder\":\"" + folder + "\",\"shuffleMode\":\"SEQUENTIAL\",\"repeatMode\":\"OFF\","
                + "\"currentIndex\":-1,\"order\":[0],\"tracks\":[{\"title\":\"Radio\",\"description\":\"Live\",\"uri\":"
                + "\"http://127.0.0.1:" + server.getAddress().getPort() + "/;\",\"source\":\"STREAM\"}]}}";
        Files.write(new File(host.app.getFilesDir(), folder + "_playlist.json").toPath(), saved.getBytes("UTF-8"));
        Activity screen = openFromLauncher("Night Owl Show");

        for (int i = 0; i < 2; i++) {
            AlertDialog info = trackInfo(screen, 0);
            assertEquals("Radio", text(info, R.id.title_text));
            assertEquals(View.GONE, info.findViewById(R.id.shoutcast_heading).getVisibility());
        }
        assertEquals(1, asked.get());
        server.stop(0);
    }
}
