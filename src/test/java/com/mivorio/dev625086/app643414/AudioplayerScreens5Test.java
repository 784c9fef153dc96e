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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The Morning chimes (b6709be93b) and Evening bells (c8e65db271) screens, opened from the
 * launcher, on the host's services (AudioHost).
 */
@RunWith(RobolectricTestRunner.class)
// A screen tall enough to lay out every launcher entry.
@Config(qualifiers = "h2000dp")
public class AudioplayerScreens5Test {
    private static final String REMOTE = "https://upload.wikimedia.org/wikipedia/commons/c/c8/Example.ogg";
    // Launcher title, asset folder, playlist key, the two packaged tracks' titles, their album.
    private static final String[][] SCREENS = {
        {"Morning chimes", "Audioplayer_1588498648_b6709be93b", "playlist_34", "Chime D", "Chime F", "Morning Chimes"},
        {"Evening bells", "Audioplayer_1588498648_c8e65db271", "playlist_29", "Bell B", "Bell D", "Evening Bells"},
    };

    private AudioHost host;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AudioService.playlist = null;
        Audioplayer_1588498648_b6709be93b_PlaylistManager.setCurrentPlaylist(null);
        Audioplayer_1588498648_c8e65db271_PlaylistManager.setCurrentPlaylist(null);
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

    private Activity openFromLauncher(String title) throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (int i = 0; i < launcher.recycler.getChildCount(); i++) {
            if (title.contentEquals(((TextView) launcher.recycler.getChildAt(i)).getText())) {
                launcher.recycler.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        host.settle();
        return controller.get();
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
     * Long-presses a row and picks "Track info"; returns the latest dialog.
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
    public void eachScreenPlaysTheTappedTrackAndItsControlsMenuAndTrackInfoWork() throws Exception {
        for (String[] s : SCREENS) {
            Activity screen = openFromLauncher(s[0]);
            assertEquals(3, ((RecyclerView) screen.findViewById(R.id.recycler)).getChildCount());
            row(screen, 0).performClick();
            host.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AudioService service = host.service(AudioService.class);
            assertTrue(s[0], service.isPlaying());
            assertEquals(s[3], service.getCurrentItem().title);
            assertEquals(s[3], text(screen, R.id.track_title));
            assertEquals("0:01", text(screen, R.id.time_current));

            screen.findViewById(R.id.next).performClick();
            host.settle();
            assertEquals(s[4], text(screen, R.id.track_title));
            screen.findViewById(R.id.pause).performClick();
            host.settle();
            assertTrue(service.isPaused());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

            shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
            assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
            shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);

            AlertDialog info = trackInfo(screen, 1);
            assertEquals(s[4], text(info, R.id.title_text));
            assertEquals("Mivorio Samples", text(info, R.id.artist_text));
            assertEquals(s[5], text(info, R.id.album_text));
            assertEquals("2020", text(info, R.id.year_text));
        }
    }

    /**
     * The stream lookups of both screens go through StreamInfoTask.Listener: the server's status
     * is shown, and a stream whose server then gives none is remembered and not asked again.
     */
    @Test
    public void streamStatusIsShownAndAStreamWithoutStatusIsAskedOnlyOnce() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] body = "<html><body>12,1,40,100,9,128,Song, with a comma</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(asked.getAndIncrement() == 0 ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        for (String[] s : SCREENS) {
            String saved = "{\"timestamp\":" + System.currentTimeMillis() + ",\"playlist\":{\"id\":\"" + s[1] + "/" + s[2]
                    + "\",\"folder\":\"" + s[1] + "\",\"shuffleMode\":\"SEQUENTIAL\",\"repeatMode\":\"OFF\",\"currentIndex\":-1,"
                    + "\"order\":[0],\"tracks\":[{\"title\":\"Radio\",\"description\":\"Live\",\"uri\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/" + s[2] + "\",\"source\":\"STREAM\"}]}}";
            Files.write(new File(host.app.getFilesDir(), s[1] + "_playlist.json").toPath(), saved.getBytes("UTF-8"));
            Activity screen = openFromLauncher(s[0]);
            asked.set(0);
            AlertDialog info = trackInfo(screen, 0);
            assertEquals("Radio\n\nSong, with a comma", text(info, R.id.title_text));
            assertEquals("Stream is online\nListeners: 12 (9 unique)\nPeak listeners: 40\nMax listeners: 100\nBitrate: 128 kbps",
                    text(info, R.id.shoutcast_text));
            for (int i = 0; i < 2; i++) {
                info = trackInfo(screen, 0);
                assertEquals("Radio", text(info, R.id.title_text));
                assertEquals(View.GONE, info.findViewById(R.id.shoutcast_heading).getVisibility());
            }
            assertEquals(s[0], 2, asked.get());
        }
        server.stop(0);
    }

    /**
     * Evening bells reports a track file it cannot read, where the others show the track's text.
     */
    @Test
    public void eveningBellsReportsAnUnreadableTrackFile() throws Exception {
        Activity screen = openFromLauncher("Evening bells");
        row(screen, 2).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        menu.clickOnItem(0);
        host.settle();
        assertEquals("Unable to get track info " + REMOTE, ShadowToast.getTextOfLatestToast());
    }
}
